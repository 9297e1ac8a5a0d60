package com.renvitec.app.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on a news list: loads its first page again.
 */
class NewsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final NewsListFragment fragment;

    NewsRefreshListener(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Resetting page makes the reply replace the list, and resetting finished lets paging
        // resume.
        fragment.page = 0;
        fragment.finished = false;
        fragment.loadPage();
    }
}
