/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: one candle.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    final float high, low, open, close;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }
}
