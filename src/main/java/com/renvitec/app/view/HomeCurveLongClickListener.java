package com.renvitec.app.view;

import android.view.View;

/** A long press on the curve shows the cross-hair, and the curve keeps the touch while it moves. */
class HomeCurveLongClickListener implements View.OnLongClickListener {
    private final HomeCurveView view;

    HomeCurveLongClickListener(HomeCurveView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        view.crosshairShown = true;
        // The parent may be null; keeping its interception off lets the move drive the cross-hair
        // instead of scrolling the parent.
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        view.invalidate();
        // True consumes the press, so no click follows it.
        return true;
    }
}
