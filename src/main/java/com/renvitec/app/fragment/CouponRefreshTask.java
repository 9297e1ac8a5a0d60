package com.renvitec.app.fragment;

/**
 * Shows the coupon list's refresh spinner while a page loads.
 */
class CouponRefreshTask implements Runnable {
    private final CouponListFragment fragment;

    CouponRefreshTask(CouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This only shows the spinner. The list's callback hides it on every reply.
        fragment.refreshLayout.setRefreshing(true);
    }
}
