package com.renvitec.app.view;

import android.view.View;

/**
 * A long press on the indicator panel puts its cursor, and the K-line crosshair, on the bar under
 * the finger.
 */
class KlineLongClickListener implements View.OnLongClickListener {
    private final KlineBottomView view;

    KlineLongClickListener(KlineBottomView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        view.followLatest = false;
        // The panel must have a parent here; keeping the drag from it lets the cursor follow the
        // finger.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Uses the x where the finger went down, not where it is when the press fires.
        view.showCursorAt(view.downX);
        return true;
    }
}
