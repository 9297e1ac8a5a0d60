/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: IBarDataSet, a bar data
 * set as the bar buffer reads it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet {
    /** The entry at index, or null. */
    BarEntry getEntryForIndex(int index);
}
