package com.renvitec.app.view;

import android.view.View;

/**
 * A tap on the K-line chart hides a crosshair that was showing when the finger went down, and
 * the chart follows the latest bar again.
 */
class ClickListener implements View.OnClickListener {
    private final KLineView view;

    ClickListener(KLineView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Decided by the state at finger down, not the current flag; a tap while already following
        // the latest bar does nothing.
        if (!view.followLatestOnDown) {
            view.hideCrosshair();
            view.followLatest = true;
        }
    }
}
