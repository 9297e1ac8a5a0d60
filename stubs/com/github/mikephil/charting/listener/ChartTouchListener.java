/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: ChartTouchListener,
 * the chart's touch listener type, and ChartGesture, the gesture kinds.
 */
package com.github.mikephil.charting.listener;

import android.view.View;

/**
 * Fewer gesture kinds than MPAndroidChart's enum.
 */
public abstract class ChartTouchListener implements View.OnTouchListener {
    public enum ChartGesture { NONE, DRAG, X_ZOOM, FLING }
}
