/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a bar data set as the
 * bar buffer reads it (a = IBarDataSet in the app's shrunk names).
 */
package com.github.mikephil.charting.f.b;

import com.github.mikephil.charting.data.BarEntry;

public interface a extends e {
    /** The entry at index, or null. */
    BarEntry i(int index);
}
