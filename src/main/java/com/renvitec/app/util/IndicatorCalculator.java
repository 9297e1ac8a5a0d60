/*
 * Each public method fills one indicator's fields in place on the given list. It walks the bars in
 * order so that smoothed values carry forward from earlier bars. The methods read only closes,
 * highs and lows, so they can run in any order. SMA, BOLL and RSI use fixed windows that end at
 * each bar. EMA, KDJ and MACD keep a running value.
 */
package com.renvitec.app.util;

import com.renvitec.app.model.KLineItem;

import java.util.List;

/**
 * The K-line indicators, computed over the closes into each bar: SMA 5/10/20, EMA 20, BOLL 20
 * with two deviations, KDJ 9/3/3, RSI 6/12/24 and MACD 12/26/9. A value that needs more bars
 * than there are before it stays 0.
 */
public class IndicatorCalculator {

    /**
     * With only 3 bars, ma5, ma10 and ma20 all stay 0, because average returns 0 until its window
     * fits.
     */
    public static void calculateSma(List<KLineItem> items) {
        for (int i = 0; i < items.size(); i++) {
            KLineItem item = items.get(i);
            item.ma5 = average(items, i, 5);
            item.ma10 = average(items, i, 10);
            item.ma20 = average(items, i, 20);
        }
    }

    public static void calculateEma(List<KLineItem> items) {
        for (int i = 0; i < items.size(); i++) {
            KLineItem item = items.get(i);
            // Weight 2/21 for a 20-bar EMA. For example, a prior ema of 10 and a close of 12.1
            // give (24.2 + 190) / 21 = 10.2.
            item.ema = i == 0 ? item.close : (2 * item.close + 19 * items.get(i - 1).ema) / 21;
        }
    }

    public static void calculateBoll(List<KLineItem> items) {
        // Starts at bar 19, the first one with 20 closes. Earlier bars keep whatever BOLL values
        // they already held.
        for (int i = 19; i < items.size(); i++) {
            KLineItem item = items.get(i);
            double middle = average(items, i, 20);
            double sum = 0;
            for (int j = i - 19; j <= i; j++) {
                sum += (items.get(j).close - middle) * (items.get(j).close - middle);
            }
            // Population deviation: the squared gaps are divided by 20, not 19.
            double deviation = Math.sqrt(sum / 20);
            item.bollMiddle = middle;
            item.bollTop = middle + 2 * deviation;
            item.bollBottom = middle - 2 * deviation;
        }
    }

    /** RSV over 9 bars, then K and D smoothed by thirds from 50, J = 3K - 2D. */
    public static void calculateKdj(List<KLineItem> items) {
        double k = 50;
        double d = 50;
        for (int i = 8; i < items.size(); i++) {
            double high = items.get(i).max;
            double low = items.get(i).min;
            // The window is bars i-8 to i. The current bar seeds high and low, so the loop stops
            // before i.
            for (int j = i - 8; j < i; j++) {
                high = Math.max(high, items.get(j).max);
                low = Math.min(low, items.get(j).min);
            }
            // A flat window would divide by zero, so RSV is 50 there. For example, with close 110,
            // low 100 and high 110, RSV is 100. Starting from 50, K becomes 66.67, D becomes 55.56
            // and J becomes 88.89.
            double rsv = high == low ? 50 : (items.get(i).close - low) / (high - low) * 100;
            k = (2 * k + rsv) / 3;
            d = (2 * d + k) / 3;
            items.get(i).kValue = k;
            items.get(i).dValue = d;
            items.get(i).jValue = 3 * k - 2 * d;
        }
    }

    public static void calculateRsi(List<KLineItem> items) {
        for (int i = 0; i < items.size(); i++) {
            KLineItem item = items.get(i);
            item.rsi6 = rsi(items, i, 6);
            item.rsi12 = rsi(items, i, 12);
            item.rsi24 = rsi(items, i, 24);
        }
    }

    public static void calculateMacd(List<KLineItem> items) {
        double ema12 = 0;
        double ema26 = 0;
        double dea = 0;
        for (int i = 0; i < items.size(); i++) {
            KLineItem item = items.get(i);
            // Weights 2/13 and 2/27 for periods 12 and 26. The first bar seeds both with its own
            // close, so its dif is 0.
            ema12 = i == 0 ? item.close : (2 * item.close + 11 * ema12) / 13;
            ema26 = i == 0 ? item.close : (2 * item.close + 25 * ema26) / 27;
            item.dif = ema12 - ema26;
            // DEA smooths dif with weight 2/10 for period 9, and macd is twice the gap between dif
            // and DEA.
            dea = i == 0 ? item.dif : (2 * item.dif + 8 * dea) / 10;
            item.dea = dea;
            item.macd = 2 * (item.dif - item.dea);
        }
    }

    private static double average(List<KLineItem> items, int end, int count) {
        if (end < count - 1) {
            return 0;
        }
        double sum = 0;
        for (int j = end - count + 1; j <= end; j++) {
            sum += items.get(j).close;
        }
        return sum / count;
    }

    /** Share of the rises among the moves of the last `count` bars, in percent; 50 when flat. */
    private static double rsi(List<KLineItem> items, int end, int count) {
        // Each move needs the bar before it, so a window of count moves needs count+1 bars. rsi6
        // first appears at index 6.
        if (end < count) {
            return 0;
        }
        double rise = 0;
        double fall = 0;
        for (int j = end - count + 1; j <= end; j++) {
            double move = items.get(j).close - items.get(j - 1).close;
            if (move > 0) {
                rise += move;
            } else {
                // A zero move also takes this branch but adds nothing.
                fall -= move;
            }
        }
        return rise + fall == 0 ? 50 : rise / (rise + fall) * 100;
    }
}
