/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the chart's touch
 * listener type (b = ChartTouchListener, its a = the gesture kinds, in the app's shrunk names).
 */
package com.github.mikephil.charting.h;

import android.view.View;

public abstract class b implements View.OnTouchListener {
    public enum a { NONE, DRAG, X_ZOOM, FLING }
}
