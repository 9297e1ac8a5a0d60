/*
 * Computes an RSI-style series from close prices. For each record it sums the gains and losses
 * over the window of the last n closes and stores gains divided by total movement, times 100. The
 * first n - 1 positions get a fill value, 100 by default. getValues returns the list in record
 * order, and it is empty for a null or empty input.
 */
package com.jaldafen.chart.indicator;

import java.util.ArrayList;

public class RsiIndicator {

    private ArrayList<Float> ratios = new ArrayList<>();

    public RsiIndicator(ArrayList<KlineRecord> klineRecordList, int n) {
        this(klineRecordList, n, 100f);
    }

    public RsiIndicator(ArrayList<KlineRecord> klineRecordList, int n, float fillWithValue) {
        float gains = 0;
        float losses = 0;
        float ratio = 0;
        int init = n - 1;
        if (klineRecordList != null && klineRecordList.size() > 0) {
            for (int i = 0; i < klineRecordList.size(); i ++) {
                if (n == 0) {
                    gains = 0;
                    losses = 0;
                } else {
                    Float[] sums = sumGainsAndLosses(i - n + 1, i, klineRecordList);
                    gains = sums[0];
                    losses = sums[1];
                }
                // When losses are 0 the ratio is 100 even if gains are 0 too. With n 3 and closes
                // 10, 12, 11, index 2 gives gains 2, losses 1 and a ratio of 66.67.
                ratio = losses != 0 ? gains / (gains + losses) * 100
                        : 100;
                if (i < init) {
                    ratio = fillWithValue;
                }
                ratios.add(ratio);
            }
        }
    }

    private Float[] sumGainsAndLosses(Integer startIndex, Integer lastIndex, ArrayList<KlineRecord> klineRecordList) {
        Float[] results = new Float[2];
        float gains = 0f;
        float losses = 0f;
        // Early windows are clamped to index 0; the first index of a window only serves as the
        // base for the next change.
        if (startIndex < 0 ) {
            startIndex = 0;
        }
        for (int i = startIndex; i <= lastIndex; i++) {
            if (i > startIndex) {
                float change = klineRecordList.get(i).close - klineRecordList.get(i - 1).close;
                // A change of zero falls into the loss branch and adds nothing; a fall adds its
                // absolute size to losses.
                if (change > 0) {
                    gains += change;
                } else {
                    losses -= change;
                }

                losses = Math.abs(losses);
            }
        }
        results[0] = gains;
        results[1] = losses;
        return results;
    }

    public ArrayList<Float> getValues() {
        return ratios;
    }
}
