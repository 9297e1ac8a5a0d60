package com.renvitec.app.view;

import android.view.View;

/**
 * A tap on the indicator panel hides a cursor that was showing when the finger went down, and
 * both charts follow the latest bar again.
 */
class KlineClickListener implements View.OnClickListener {
    private final KlineBottomView view;

    KlineClickListener(KlineBottomView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // wasFollowing is the state at finger down; a tap on a panel already following changes
        // nothing.
        if (!view.wasFollowing) {
            view.hideCursor();
            view.followLatest = true;
        }
    }
}
