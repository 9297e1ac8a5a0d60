/*
 * Computes Bollinger bands in the constructor: for each record from index 20 on, the mean of the
 * 20 closes before it gives the middle band, and two population standard deviations of those
 * closes either side of it give the upper and lower bands.
 */
package com.jaldafen.chart.indicator;

import java.util.ArrayList;

public class BollingerIndicator {
  private ArrayList<Float> lowerBand = new ArrayList<>();
  private ArrayList<Float> middleBand = new ArrayList<>();
  private ArrayList<Float> upperBand = new ArrayList<>();

  public BollingerIndicator(ArrayList<KlineRecord> records) {
    if (records != null && records.size() > 0) {

      for (int i = 20; i < records.size(); ++i) {

        // The window runs from i - 20 to i - 1, so record i itself is excluded; 25 records give 5
        // band values, the first built from records 0 to 19.
        double boll = sumClose(i - 20, i - 1, records) / 20;
        double delta = 0;

        for (int j = i - 1; j >= i - 20; --j) {
          delta += Math.pow((records.get(j).close - boll), 2.0D);
        }

        delta = Math.sqrt(delta / 20);

        lowerBand.add((float) (boll - 2 * delta));
        middleBand.add((float) boll);
        upperBand.add((float) (boll + 2 * delta));
      }
    }
  }

  private Float sumClose(Integer start, Integer end, ArrayList<KlineRecord> records) {
    if (start < 0) start = 0;
    float sum = 0;
    for (int i = start; i <= end; ++i) {
      sum += records.get(i).close;
    }
    return sum;
  }

  public ArrayList<Float> getLowerBand() {
    return lowerBand;
  }

  public ArrayList<Float> getMiddleBand() {
    return middleBand;
  }

  public ArrayList<Float> getUpperBand() {
    return upperBand;
  }
}
