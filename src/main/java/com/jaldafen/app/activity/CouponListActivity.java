package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.fragment.CouponListFragment;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons in three tabs: to receive (type 0), mine (1) and used (2).
 */
public class CouponListActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * Kept so pages can be reached by index; the same list is also passed to the adapter.
     */
    private final List<BaseFragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);

        // The loop index is the type, so page index and type match: switchTab(1) shows and reloads
        // type 1.
        for (int type = 0; type < 3; type++) {
            CouponListFragment page = new CouponListFragment();
            page.setType(type);
            pages.add(page);
        }
        pager = (ViewPager) findViewById(R.id.coupon_list_pager);
        // All three stay alive, so switchTab can reload any of them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pages));
        ((PagerSlidingTabStrip) findViewById(R.id.coupon_list_tabs)).setViewPager(pager);
    }

    /**
     * Shows a tab and reloads it, since a coupon received or exchanged elsewhere moves into it.
     */
    public void switchTab(int index) {
        // index must be 0 to 2; pages.get throws on anything else.
        pager.setCurrentItem(index);
        ((CouponListFragment) pages.get(index)).refresh();
    }
}
