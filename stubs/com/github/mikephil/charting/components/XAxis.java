/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the x axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public XAxisPosition position = XAxisPosition.TOP;
    public boolean avoidFirstLastClipping = false;

    /** Label text size in dp. */
    public void setTextSize(float size) {
        textSizeDp = size;
    }

    /** Keep the first and last labels inside the chart. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
