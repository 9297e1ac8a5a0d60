/*
 * One candle: date label, open, close, high, low and volume.
 */
package com.jaldafen.chart.indicator;

public class KlineRecord {
	public String date;

	public float open;
	public float close;
	public float high;
	public float low;
	public float volume;
}
