package com.renvitec.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.renvitec.app.activity.MainActivity;

/**
 * Each polling tick asks for the product's price, and for its ticks while the curve has none,
 * as long as the trading tab is the one shown.
 */
class HomeMessageHandler extends Handler {
    private final Tab1Sub1Fragment fragment;

    HomeMessageHandler(Tab1Sub1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Nothing is requested while the fragment is detached or another main tab is shown. The
        // cast needs a MainActivity host.
        if (fragment.getActivity() == null || ((MainActivity) fragment.getActivity()).getCurrentTab() != 0) {
            return;
        }
        fragment.requestRealtime();
        // Ticks are asked for only while the curve has none and tickPending is false.
        if (fragment.tickData.isEmpty() && !fragment.tickPending) {
            fragment.requestTickChart();
        }
    }
}
