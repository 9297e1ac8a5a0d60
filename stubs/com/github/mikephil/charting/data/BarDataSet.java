/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a bar series.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    List<Integer> colors;
    int highlightAlpha = 120;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Highlight alpha. */
    public void setHighLightAlpha(int alpha) {
        highlightAlpha = alpha;
    }

    /** One colour per bar, repeated when there are fewer colours than bars. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    int colorAt(int index) {
        return colors == null || colors.isEmpty() ? color : colors.get(index % colors.size());
    }
}
