package com.renvitec.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The article page: the refresh spinner stops once it has been drawn.
 */
class NewsWebViewClient extends WebViewClient {
    private final WebViewForNewsActivity activity;

    NewsWebViewClient(WebViewForNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Stops the spinner again once the HTML has rendered; the reply has already stopped it on
        // any other outcome.
        activity.refreshLayout.setRefreshing(false);
    }
}
