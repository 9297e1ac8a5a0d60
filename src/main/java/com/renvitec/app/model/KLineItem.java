package com.renvitec.app.model;

/** One candle (time in milliseconds) and the indicator values computed over the candles. */
public class KLineItem {
    public String date;
    public long time;
    public double open;
    public double close;
    /**
     * max and min are the candle's high and low, as KDJ reads them.
     */
    public double max;
    public double min;
    public double vol;
    /**
     * Indicator fields default to 0, which also marks too few earlier bars.
     */
    public double ma5;
    public double ma10;
    public double ma20;
    public double ema;
    public double bollTop;
    public double bollMiddle;
    public double bollBottom;
    public double kValue;
    public double dValue;
    public double jValue;
    public double rsi6;
    public double rsi12;
    public double rsi24;
    public double dif;
    public double dea;
    public double macd;
}
