/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a line series.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    float lineWidthDp = 1f;
    boolean drawCircles = true;
    boolean drawHorizontalHighlight = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /** Line width. */
    public void setLineWidth(float width) {
        lineWidthDp = width;
    }

    /** Draw a circle on each point. */
    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    /** Draw the horizontal highlight line. */
    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }
}
