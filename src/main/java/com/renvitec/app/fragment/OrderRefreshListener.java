package com.renvitec.app.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pulling the trade records refreshes the whole funds page through its callback (balance
 * included), or just reloads the first page of the records when there is no host to tell.
 */
class OrderRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final OrderHistoryFragment fragment;

    OrderRefreshListener(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // With a host callback, the host decides what to reload, balance included. Otherwise
        // paging restarts here.
        if (fragment.callback != null) {
            fragment.callback.onFragmentCallback(fragment, "refresh", null);
        } else {
            fragment.pageIndex = -1;
            fragment.finished = false;
            fragment.loadOrders();
        }
    }
}
