/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the chart that draws
 * candles, bars and lines together (all of it is in Chart).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class CombinedChart extends Chart {

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
