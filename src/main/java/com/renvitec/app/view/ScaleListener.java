package com.renvitec.app.view;

import android.view.ScaleGestureDetector;

/**
 * A pinch on the K-line frame zooms the candles around the fingers; while it lasts the frame
 * keeps the touch events to itself.
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    private final KLineContainerLayout layout;

    ScaleListener(KLineContainerLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Held for the whole pinch, so the frame does not hand the fingers' moves to a scroll.
        layout.interceptLocked = true;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        layout.scaleFactor = detector.getScaleFactor();
        // The factor is the change since the last event, so 1.1 is passed as 0.1, a tenth larger
        // around the focus x.
        layout.klineView.onScale(layout.scaleFactor - 1, detector.getFocusX());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Hands touch events back once the pinch ends.
        layout.interceptLocked = false;
    }
}
