package com.renvitec.app.activity;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The page's own title becomes the screen's, unless the screen was opened with one; the spinner
 * stops once the page has loaded.
 */
class PageChromeClient extends WebChromeClient {
    private final WebViewActivity activity;

    PageChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Checked on every title the page reports, so a title passed in always wins.
        if (TextUtils.isEmpty(activity.getIntent().getStringExtra("webActivityTitle"))) {
            activity.setTitle(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the page has loaded. onPageFinished may stop the spinner too, which does no harm.
        if (newProgress == 100) {
            activity.refreshLayout.setRefreshing(false);
        }
    }
}
