/*
 * Holds one static bar list that every instance shares and that setItems replaces whole. Each
 * getter passes a chart number to range. range collects values from the bars whose time lies
 * within startTime to endTime inclusive, and adds an indicator only from the index where
 * IndicatorCalculator starts computing it. It then returns the float minimum and maximum of what
 * it collected. Bars are checked by their index, so the start checks hold only for the list the
 * indicators were computed over.
 */
package com.renvitec.app.util;

import android.content.Context;

import com.renvitec.app.model.KLineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The value range of the K-line bars between two times, for each chart: the candles with their
 * SMA, EMA or BOLL lines, and the KDJ, RSI, MACD or volume panel. A value counts from the bar
 * where its indicator starts. The bars are the ones the detail screen loaded last (setItems).
 */
public class KLineRangeProvider {
    /**
     * Static, so a setItems call through any path changes what every instance reads. It holds the
     * caller's list itself.
     */
    private static List<KLineItem> items = new ArrayList<KLineItem>();

    /**
     * The context is not used.
     */
    public KLineRangeProvider(Context context) {
    }

    public static void setItems(List<KLineItem> loaded) {
        items = loaded;
    }

    public PriceRange getSmaRange(long startTime, long endTime) {
        return range(startTime, endTime, 0);
    }

    public PriceRange getEmaRange(long startTime, long endTime) {
        return range(startTime, endTime, 1);
    }

    public PriceRange getBollRange(long startTime, long endTime) {
        return range(startTime, endTime, 2);
    }

    public PriceRange getKdjRange(long startTime, long endTime) {
        return range(startTime, endTime, 3);
    }

    public PriceRange getRsiRange(long startTime, long endTime) {
        return range(startTime, endTime, 4);
    }

    public PriceRange getMacdRange(long startTime, long endTime) {
        return range(startTime, endTime, 5);
    }

    public PriceRange getVolRange(long startTime, long endTime) {
        return range(startTime, endTime, 6);
    }

    private PriceRange range(long startTime, long endTime, int chart) {
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i < items.size(); i++) {
            KLineItem item = items.get(i);
            if (item.time < startTime || item.time > endTime) {
                continue;
            }
            // Charts 0 to 2 are drawn over candles, so each in-range bar's high and low always
            // count.
            if (chart <= 2) {
                values.add(item.max);
                values.add(item.min);
            }
            if (chart == 0) {
                add(values, i >= 4, item.ma5);
                add(values, i >= 9, item.ma10);
                add(values, i >= 19, item.ma20);
            } else if (chart == 1) {
                // EMA has a value from bar 0, so it needs no start check.
                values.add(item.ema);
            } else if (chart == 2) {
                add(values, i >= 19, item.bollTop);
                add(values, i >= 19, item.bollBottom);
            } else if (chart == 3 && i >= 8) {
                values.add(item.kValue);
                values.add(item.dValue);
                values.add(item.jValue);
            } else if (chart == 4) {
                // RSI values start at their period's index, matching rsi's end < count check; for
                // example, rsi12 first counts at index 12.
                add(values, i >= 6, item.rsi6);
                add(values, i >= 12, item.rsi12);
                add(values, i >= 24, item.rsi24);
            } else if (chart == 5) {
                // MACD and volume ranges always contain 0, so they span the zero line.
                values.add(0d);
                values.add(item.dif);
                values.add(item.dea);
                values.add(item.macd);
            } else if (chart == 6) {
                values.add(0d);
                values.add(item.vol);
            }
        }
        PriceRange range = new PriceRange();
        // With no bar in the window, the range stays 0 to 0. Otherwise the extremes start at
        // opposite ends, so values 3.5, -1 and 2 give a max of 3.5 and a min of -1.
        if (!values.isEmpty()) {
            range.max = -Float.MAX_VALUE;
            range.min = Float.MAX_VALUE;
            for (double value : values) {
                range.max = Math.max(range.max, (float) value);
                range.min = Math.min(range.min, (float) value);
            }
        }
        return range;
    }

    private static void add(List<Double> values, boolean started, double value) {
        if (started) {
            values.add(value);
        }
    }
}
