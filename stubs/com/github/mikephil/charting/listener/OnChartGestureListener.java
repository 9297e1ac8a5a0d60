/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: OnChartGestureListener,
 * the callbacks of a chart's gestures.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {
    /** A gesture starts (finger down). */
    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /** A gesture ends (finger up or cancel). */
    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /** Long press. */
    void onChartLongPressed(MotionEvent me);

    /** Double tap. */
    void onChartDoubleTapped(MotionEvent me);

    /** Single tap. */
    void onChartSingleTapped(MotionEvent me);

    /** Fling. */
    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** The chart was zoomed by scaleX, scaleY. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** The chart was moved by dX, dY. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
