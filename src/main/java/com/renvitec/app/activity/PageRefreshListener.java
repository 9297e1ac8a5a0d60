package com.renvitec.app.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

/**
 * Pull to refresh: the error view gives way to the page, which loads again.
 */
class PageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final WebViewActivity activity;

    PageRefreshListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Swapped before the reload so a successful load is visible. A new failure brings the
        // error view back.
        activity.placeholderView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.loadPageFromIntent();
    }
}
