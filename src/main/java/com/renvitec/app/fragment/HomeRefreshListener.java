/*
 * Reloads the trading home page configuration when the page is pulled down. HomeCallback stops the
 * spinner when the reply or failure arrives while the fragment is still attached.
 */
package com.renvitec.app.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/** Pulling the trading home page reloads its configuration. */
class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final Tab1Sub1Fragment fragment;

    HomeRefreshListener(Tab1Sub1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadHomeConfig();
    }
}
