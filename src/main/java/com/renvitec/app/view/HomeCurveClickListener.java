package com.renvitec.app.view;

import android.view.View;

/** A tap on the curve hides the cross-hair that a long press showed. */
class HomeCurveClickListener implements View.OnClickListener {
    private final HomeCurveView view;

    HomeCurveClickListener(HomeCurveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Decided by the state at finger down, not the current flag; with no cross-hair showing
        // then, a tap does nothing.
        if (view.crosshairShownOnDown) {
            view.crosshairShown = false;
            view.invalidate();
        }
    }
}
