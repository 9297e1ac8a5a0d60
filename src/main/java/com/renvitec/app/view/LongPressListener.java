package com.renvitec.app.view;

import android.view.View;

/**
 * A long press on the K-line chart shows the crosshair where the finger went down, and keeps the
 * parent from taking the following drag.
 */
class LongPressListener implements View.OnLongClickListener {
    private final KLineView view;

    LongPressListener(KLineView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        // Stops following the latest bar so the chart stays on the pressed bar.
        view.followLatest = false;
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Uses the coordinates of finger down.
        view.showCrosshairAt(view.downX, view.downY);
        // True consumes the press, so no click follows it.
        return true;
    }
}
