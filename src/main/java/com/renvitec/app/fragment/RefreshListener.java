package com.renvitec.app.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/** Pulling the money records reloads them from the first page. */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ChargeListFragment fragment;

    RefreshListener(ChargeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Reset before loading, so the reload starts over from the first page.
        fragment.pageIndex = -1;
        fragment.finished = false;
        fragment.loadRecords();
    }
}
