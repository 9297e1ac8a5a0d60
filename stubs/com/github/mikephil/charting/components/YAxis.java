/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a y axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    public boolean drawZeroLine = false;
    public float spaceTopPercent = 10f;

    /** Draw a line at zero. */
    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    /** Space above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTopPercent = percent;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }
}
