/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the bar part of a
 * combined chart's data.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    final List<BarDataSet> sets = new ArrayList<>();

    public BarData() {
    }

    public BarData(BarDataSet set) {
        sets.add(set);
    }

    /** Adds a data set. */
    public void addDataSet(BarDataSet set) {
        sets.add(set);
    }
}
