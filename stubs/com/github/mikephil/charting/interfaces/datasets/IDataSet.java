/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: IDataSet, a data set as
 * the app sees it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {
    /** Number of entries. */
    int getEntryCount();

    /** Index of the entry, -1 when absent or null. */
    int getEntryIndex(Entry entry);
}
