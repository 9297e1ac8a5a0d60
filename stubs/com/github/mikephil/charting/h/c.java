/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the callbacks of a
 * chart's gestures (c = OnChartGestureListener in the app's shrunk names).
 */
package com.github.mikephil.charting.h;

import android.view.MotionEvent;

public interface c {
    /** A gesture starts (finger down). */
    void a(MotionEvent me, b.a lastPerformedGesture);

    /** A gesture ends (finger up or cancel). */
    void b(MotionEvent me, b.a lastPerformedGesture);

    /** Long press. */
    void a(MotionEvent me);

    /** Double tap. */
    void b(MotionEvent me);

    /** Single tap. */
    void c(MotionEvent me);

    /** Fling. */
    void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** The chart was zoomed by scaleX, scaleY. */
    void a(MotionEvent me, float scaleX, float scaleY);

    /** The chart was moved by dX, dY. */
    void b(MotionEvent me, float dX, float dY);
}
