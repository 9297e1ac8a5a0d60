package com.renvitec.app.fragment;

/** Shows the home page's spinner while its configuration loads. */
class DelayedRefreshRunnable implements Runnable {
    private final Tab1Sub1Fragment fragment;

    DelayedRefreshRunnable(Tab1Sub1Fragment fragment, boolean now) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This only shows the spinner. It starts no load and hides nothing.
        fragment.refreshLayout.setRefreshing(true);
    }
}
