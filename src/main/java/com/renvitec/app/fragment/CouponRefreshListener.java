package com.renvitec.app.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on the coupon list: loads its first page again.
 */
class CouponRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final CouponListFragment fragment;

    CouponRefreshListener(CouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // -1 makes the next reply replace the list instead of adding to it.
        fragment.pageIndex = -1;
        fragment.loadCoupons();
    }
}
