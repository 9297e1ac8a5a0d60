/*
 * Computes MACD from closing prices in a single pass: 12- and 26-period exponential averages of
 * close, DIF as their difference, DEA as an average of DIF, and the MACD bar as DIF minus DEA.
 * Each list gets one value per record.
 */
package com.jaldafen.chart.indicator;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MacdIndicator {
  private List<Float> deaValues = new ArrayList<>();
  private List<Float> difValues = new ArrayList<>();
  private List<Float> macdValues = new ArrayList<>();

  public MacdIndicator(List<KlineRecord> records) {
    List<Float> deaList = new ArrayList<>();
    List<Float> difList = new ArrayList<>();
    List<Float> macdList = new ArrayList<>();

    if (records != null && records.size() > 0) {
      float dif, dea, macd, ema12, ema26;

      ema12 = 0;
      ema26 = 0;
      dif = 0;
      dea = 0;

      for (int i = 0; i < records.size(); ++i) {
        KlineRecord record = records.get(i);
        float value = record.close;

        if (i == 0) {
          ema12 = value;
          ema26 = value;
        } else {
          // Both averages start at the first close, so DIF is 0 on the first record.
          ema12 = ema12 * 11 / 13 + value * 2 / 13;
          ema26 = ema26 * 25 / 27 + value * 2 / 27;
        }

        dif = ema12 - ema26;
        // DEA starts at 0 and weights each new DIF by 2/10.
        dea = dea * 8 / 10 + dif * 2 / 10;
        macd = dif - dea;

        deaList.add(dea);
        difList.add(dif);
        macdList.add(macd);
      }

      for (int i = 0; i < deaList.size(); ++i) {
          deaValues.add(deaList.get(i));
          difValues.add(difList.get(i));
          macdValues.add(macdList.get(i));
      }

      Log.d("", "");
    }
  }

  public List<Float> getDeaValues() {
    return deaValues;
  }

  public List<Float> getDifValues() {
    return difValues;
  }

  public List<Float> getMacdValues() {
    return macdValues;
  }
}
