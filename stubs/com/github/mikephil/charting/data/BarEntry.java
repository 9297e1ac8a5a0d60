/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: one bar.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    /** Stacked values: none, these bars are simple. */
    public float[] getYVals() {
        return null;
    }

    /** Negative sum of the stack. */
    public float getNegativeSum() {
        return 0f;
    }
}
