/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a data set as the app
 * sees it (e = IDataSet in the app's shrunk names).
 */
package com.github.mikephil.charting.f.b;

import com.github.mikephil.charting.data.Entry;

public interface e {
    /** Number of entries. */
    int E();

    /** Index of the entry, -1 when absent or null. */
    int d(Entry entry);
}
