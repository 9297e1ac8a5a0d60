/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: what the candle, line
 * and bar data sets share.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet {
    final List<T> values;
    final String label;
    int color = 0xFF8CEAFF;
    /**
     * The library's default highlight colour is Color.rgb(255, 187, 115), not this value.
     */
    int highlightColor = 0xFFBBBBBB;
    boolean highlightEnabled = true;
    boolean drawValues = true;
    YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    /** Index of the entry, -1 when absent or null. */
    @Override
    public int getEntryIndex(Entry entry) {
        return values.indexOf(entry);
    }

    public T getEntryForIndex(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    /** The entry whose x is nearest to x, or null when empty. */
    T entryForX(float x) {
        T best = null;
        for (T entry : values) {
            if (best == null || Math.abs(entry.x - x) < Math.abs(best.x - x)) best = entry;
        }
        return best;
    }

    /** Highlight enabled. */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /** Draw values as text. */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /** Highlight colour. */
    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    /** Colour. */
    public void setColor(int color) {
        this.color = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }
}
