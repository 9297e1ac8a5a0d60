package com.renvitec.app.activity;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on an article: loads it again.
 */
class NewsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final WebViewForNewsActivity activity;

    NewsRefreshListener(WebViewForNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The layout already shows the spinner. The reply or the finished page stops it.
        activity.loadNewsContent();
    }
}
