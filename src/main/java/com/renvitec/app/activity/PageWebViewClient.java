package com.renvitec.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The page's links: requireShareBoardByH5 shares, closeCurrentPage closes the screen, any other
 * link opens in the same view. A finished page stops the spinner; a page that fails to load
 * gives way to the error view.
 */
class PageWebViewClient extends WebViewClient {
    private final WebViewActivity activity;

    PageWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matched anywhere in the URL, and share is checked first, so a URL holding both markers
        // shares.
        if (url.contains("requireShareBoardByH5")) {
            activity.shareFromUrl(url);
        } else if (url.contains("closeCurrentPage")) {
            activity.closeIfRequested(url);
        } else {
            view.loadUrl(url);
        }
        // Always true: the view never follows a link on its own; ordinary links are loaded
        // explicitly above.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.refreshLayout.setRefreshing(false);
        // Set on every finished page, including ones loaded later through links.
        activity.finished = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.showErrorPage();
    }
}
