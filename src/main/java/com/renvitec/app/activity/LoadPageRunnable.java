package com.renvitec.app.activity;

/**
 * Starts loading the page once the screen is laid out, with the refresh spinner showing.
 */
class LoadPageRunnable implements Runnable {
    private final WebViewActivity activity;

    LoadPageRunnable(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // setRefreshing(true) does not call the refresh listener, so the load starts here.
        activity.refreshLayout.setRefreshing(true);
        activity.loadPageFromIntent();
    }
}
