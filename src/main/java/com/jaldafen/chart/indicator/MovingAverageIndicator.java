/*
 * Computes a simple moving average of close over n records, one value per record, with nanValue
 * (NaN by default) where fewer than n records are available.
 */
package com.jaldafen.chart.indicator;

import java.util.ArrayList;

public class MovingAverageIndicator {
	private ArrayList<Float> values = new ArrayList<>();

	public MovingAverageIndicator(ArrayList<KlineRecord> records, int n) {
		this(records, n, Float.NaN);
	}
	
	public MovingAverageIndicator(ArrayList<KlineRecord> records, int n, float nanValue) {
		int lookBack = n - 1;
		
		if (records != null && records.size() > 0) {
			for (int i = 0; i < records.size(); ++i) {
				// With n of 5, index 4 averages closes 0 to 4, and indexes 0 to 3 get nanValue.
				float ma = i >= lookBack ? sumClose(i - lookBack, i, records) / n : nanValue;
				values.add(ma);
			}
		}
	}
	
	private static float sumClose(int start, int end, ArrayList<KlineRecord> records) {
		float sum = 0;
		for(int i = start; i <= end; ++i) {
			sum += records.get(i).close;
		}
		return sum;
	}

	public ArrayList<Float> getValues() {
		return values;
	}
}
