/*
 * Computes KDJ values, one K, D and J per record, from each record's close against the highest
 * high and lowest low of a recent window. The constructor runs the whole calculation, using
 * findHighLow for the window, and the getters return the filled lists. K and D both start from 50
 * and are smoothed from their previous values, so each value depends on every earlier record.
 */
package com.jaldafen.chart.indicator;

import java.util.ArrayList;
import java.util.List;

public class KdjIndicator {
  private ArrayList<Float> kValues = new ArrayList<>();
  private ArrayList<Float> dValues = new ArrayList<>();
  private ArrayList<Float> jValues = new ArrayList<>();

  public KdjIndicator(List<KlineRecord> records, int n) {
    List<Float> kList = new ArrayList<>();
    List<Float> dList = new ArrayList<>();
    List<Float> jList = new ArrayList<>();

    if (records != null && records.size() > 0) {
      float high, low, k, d, rsv, j;

      k = 50.0F;
      d = 50.0F;

      KlineRecord record = records.get(0);
      high = record.high;
      low = record.low;

      for (int i = 0; i < records.size(); ++i) {
        record = records.get(i);
        if (i > 0) {
          // An n of 0 widens the window to every record so far, keeping a running high and low.
          if (n == 0) {
            if (!(high > record.high)) high = record.high;
            if (!(low < record.low)) low = record.low;
          } else {
            // The window covers the n records ending at i, clamped at record 0.
            Float[] arr = findHighLow(i - n + 1, i, records);
            high = arr[0];
            low = arr[1];
          }
        }

        // Example: high 12, low 8 and close 11 on the first record give RSV 75, K 58.33, D 52.78
        // and J 69.44; a flat window gives RSV 0.
        rsv = high == low ? 0.0F : (record.close - low) / (high - low) * 100;
        k = (kList.size() > 0 ? kList.get(kList.size() - 1) : k) * 2 / 3 + rsv / 3;
        d = (dList.size() > 0 ? dList.get(dList.size() - 1) : d) * 2 / 3 + k / 3;
        j = 3 * k - 2 * d;
        if (j < 0) j = 0;
        if (j > 100) j = 100;

        kList.add(k);
        dList.add(d);
        jList.add(j);
      }

      for (int i = 0; i < kList.size(); ++i) {
        kValues.add(kList.get(i));
        dValues.add(dList.get(i));
        jValues.add(jList.get(i));
      }
    }


  }

  private Float[] findHighLow(Integer start, Integer end, List<KlineRecord> records) {
    if (start < 0) start = 0;

    KlineRecord record = records.get((int) start);
    float high = record.high;
    float low = record.low;

    for (int j = start; j <= end; ++j) {
      record = records.get(j);
      if (!(high > record.high)) high = record.high;
      if (!(low < record.low)) low = record.low;
    }

    Float[] arr = new Float[2];
    arr[0] = high;
    arr[1] = low;

    return arr;
  }

  public ArrayList<Float> getKValues() {
    return kValues;
  }

  public ArrayList<Float> getDValues() {
    return dValues;
  }

  public ArrayList<Float> getJValues() {
    return jValues;
  }
}
