package com.renvitec.app.activity;

/**
 * Starts loading the article once the page is laid out, with the refresh spinner showing.
 */
class LoadNewsRunnable implements Runnable {
    private final WebViewForNewsActivity activity;

    LoadNewsRunnable(WebViewForNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // setRefreshing(true) does not call the refresh listener, so the load is started
        // explicitly.
        activity.refreshLayout.setRefreshing(true);
        activity.loadNewsContent();
    }
}
