/*
 * Loads the avatar and builds three pages for the master in extraUserCode:
 * MasterStatisticFragment, then MasterOrderFragment with order types 0 and 1. The header text
 * stays as laid out until updateUserInfo writes the figures and title.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.fragment.MasterOrderFragment;
import com.jaldafen.app.fragment.MasterStatisticFragment;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.ImageLoader;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * One master (extra extraUserCode): a header that MasterStatisticFragment fills through
 * updateUserInfo, and tabs for the statistics, the current trades and the past trades.
 */
public class MasterDetailActivity extends AppCompatActivity {

    private TextView nameText, profitRateText, maxRetractText, closeCountText, closeProfitRateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One user code drives the avatar URL and all three pages.
        String userCode = getIntent().getStringExtra("extraUserCode");
        nameText = (TextView) findViewById(R.id.master_detail_name);
        profitRateText = (TextView) findViewById(R.id.master_detail_profit_rate);
        maxRetractText = (TextView) findViewById(R.id.master_detail_max_retract);
        closeCountText = (TextView) findViewById(R.id.master_detail_close_count);
        closeProfitRateText = (TextView) findViewById(R.id.master_detail_close_profit_rate);
        // The avatar is loaded with the fixed id 0L.
        ImageLoader.loadWithId("https://www.avatar.example/avatar/" + userCode + "_80.jpg",
                (ImageView) findViewById(R.id.master_detail_head), 0L);

        MasterStatisticFragment statistic = new MasterStatisticFragment();
        statistic.setUserCode(userCode);
        List<BaseFragment> pages = new ArrayList<>();
        pages.add(statistic);
        // Order type 0 fills tab two and 1 fills tab three, after the statistics tab at index 0.
        for (int orderType = 0; orderType <= 1; orderType++) {
            MasterOrderFragment orders = new MasterOrderFragment();
            orders.setUserCode(userCode);
            orders.setOrderType(orderType);
            pages.add(orders);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.master_detail_viewpager);
        pager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pages));
        ((PagerSlidingTabStrip) findViewById(R.id.master_detail_tabs)).setViewPager(pager);
    }

    /**
     * Needs onCreate to have run, since it writes the views found there; the name also becomes the
     * activity title.
     */
    public void updateUserInfo(String username, double totalProfitRate, double maxRetract, int lastTotalClose,
                               double lastProfitCloseRate) {
        setTitle(username);
        nameText.setText(username);
        // Rates arrive as plain numbers and get two decimals and a percent sign, so 12.3 shows as
        // "12.30%".
        profitRateText.setText(AppUtils.formatPriceTwoDecimals(totalProfitRate) + "%");
        maxRetractText.setText(AppUtils.formatPriceTwoDecimals(maxRetract) + "%");
        // The close count is an integer followed by 笔, e.g. "5笔".
        closeCountText.setText(lastTotalClose + "笔");
        closeProfitRateText.setText(AppUtils.formatPriceTwoDecimals(lastProfitCloseRate) + "%");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow finishes directly; there is nothing to save.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
