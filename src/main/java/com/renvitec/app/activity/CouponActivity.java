/*
 * Builds the coupon screen's pages for one pager. A non-empty extraCouponId gives one
 * CouponListFragment holding that id, and the tab strip is hidden. Otherwise there are two
 * fragments for coupon types 0 and 1. Both cases use the same adapter, and the strip is bound to
 * the pager either way.
 */
package com.renvitec.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.jaldafen.app.widget.PagerSlidingTabStrip;
import com.renvitec.app.R;
import com.renvitec.app.adapter.Touzi51FragmentAdapter;
import com.renvitec.app.fragment.BaseFragment;
import com.renvitec.app.fragment.CouponListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons: unused and expired ones on two pages, or, opened from the order form with the
 * product item's id (extraCouponId), the coupons for that item to pick from.
 */
public class CouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.coupon_toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        setTitle("代金券");

        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        String couponId = getIntent().getStringExtra("extraCouponId");
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.coupon_tab_strip);
        // isEmpty treats a missing extra (null) and "" alike, so both lead to the two-page layout.
        if (!TextUtils.isEmpty(couponId)) {
            CouponListFragment fragment = new CouponListFragment();
            fragment.setCouponId(couponId);
            fragments.add(fragment);
            tabStrip.setVisibility(View.GONE);
        } else {
            // The type is the page index: page 0 gets type 0 and page 1 gets type 1.
            for (int type = 0; type < 2; type++) {
                CouponListFragment fragment = new CouponListFragment();
                fragment.setCouponType(type);
                fragments.add(fragment);
            }
        }
        ViewPager pager = (ViewPager) findViewById(R.id.coupon_pager);
        pager.setAdapter(new Touzi51FragmentAdapter(getSupportFragmentManager(), fragments));
        // Bound in both branches, including when the strip is hidden and there is only one page.
        tabStrip.setViewPager(pager);
    }
}
