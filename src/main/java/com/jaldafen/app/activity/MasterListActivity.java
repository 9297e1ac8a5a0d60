/*
 * Builds one MasterFragment per ranking and links them to the tab strip; nothing is loaded by the
 * activity itself.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.fragment.MasterFragment;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy-trading masters ranked three ways, one tab each: profit (1), steadiness (2), win rate (3).
 */
public class MasterListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<BaseFragment> pages = new ArrayList<>();
        // sortType runs 1 to 3, so tab index i gets sort i + 1.
        for (int sortType = 1; sortType <= 3; sortType++) {
            MasterFragment page = new MasterFragment();
            page.setSortType(sortType);
            pages.add(page);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.master_viewpager);
        pager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pages));
        ((PagerSlidingTabStrip) findViewById(R.id.master_tabs)).setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the screen the same way back does.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
