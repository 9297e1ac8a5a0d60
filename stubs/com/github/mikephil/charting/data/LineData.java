/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the line part of a
 * combined chart's data.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    final List<LineDataSet> sets = new ArrayList<>();

    /** Adds a data set. */
    public void addDataSet(LineDataSet set) {
        sets.add(set);
    }
}
