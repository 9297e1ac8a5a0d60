/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the candle part of a
 * combined chart's data.
 */
package com.github.mikephil.charting.data;

public class CandleData {
    final CandleDataSet set;

    public CandleData(CandleDataSet set) {
        this.set = set;
    }
}
