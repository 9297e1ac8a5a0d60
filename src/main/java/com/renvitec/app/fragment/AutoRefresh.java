package com.renvitec.app.fragment;

/**
 * Shows the news list's refresh spinner once the list is laid out, while its first page loads.
 */
class AutoRefresh implements Runnable {
    private final NewsListFragment fragment;

    AutoRefresh(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This only shows the spinner. It starts no load and hides nothing.
        fragment.refreshLayout.setRefreshing(true);
    }
}
