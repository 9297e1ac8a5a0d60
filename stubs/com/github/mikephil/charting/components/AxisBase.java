/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: what the x and y axes
 * share.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public boolean drawLabels = true;
    public int textColor = 0xFF000000;
    public float textSizeDp = 10f;
    public int labelCount = 6;
    public IAxisValueFormatter formatter;
    public DashPathEffect gridDash;
    public float min = Float.NaN;
    public float max = Float.NaN;

    /** Draw grid lines. */
    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** Draw the axis line. */
    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** Draw the labels. */
    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /** Label text colour. */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** Axis minimum. */
    public void setAxisMinimum(float min) {
        this.min = min;
    }

    /** Axis maximum. */
    public void setAxisMaximum(float max) {
        this.max = max;
    }

    /** Dashed grid lines: dash length, space, phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /**
     * The force flag is ignored and count is not clamped here; the library keeps count within 2 to
     * 25 and honours force.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public String format(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
