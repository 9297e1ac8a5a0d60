/*
 * Puts the two account-opening pages in a DisabledViewPager; showPage is this screen's way to move
 * between them.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.fragment.OpenAccountFragment1;
import com.jaldafen.app.fragment.OpenAccountFragment2;
import com.jaldafen.app.widget.DisabledViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening a trading account: the agreement page, then the page that leads to the web form.
 */
public class OpenAccountActivity extends AppCompatActivity {

    private DisabledViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account);
        List<BaseFragment> pages = new ArrayList<>();
        pages.add(new OpenAccountFragment1());
        pages.add(new OpenAccountFragment2());
        pager = (DisabledViewPager) findViewById(R.id.open_account_viewpager);
        pager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pages));
    }

    /**
     * Index 0 is OpenAccountFragment1 and 1 is OpenAccountFragment2, so showPage(1) moves to the
     * second page.
     */
    public void showPage(int index) {
        pager.setCurrentItem(index);
    }
}
