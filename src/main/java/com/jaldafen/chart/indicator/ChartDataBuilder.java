/*
 * Turns a kline JSON response into MPAndroidChart data for a price chart and its indicator panes.
 * parseRecords appends parsed candles to the shared records list, and every create method reads
 * that list, so parsing must come first. The indicator create methods also store their entry lists
 * in fields, which getMarkerText later reads by record index to build coloured HTML labels.
 * getMarkerText for a type therefore needs the matching create method to have run, or the list it
 * reads is still null. Types 0 to 4 select MA, BOLL, MACD, RSI and KDJ.
 */
package com.jaldafen.chart.indicator;

import android.graphics.Color;
import android.graphics.Paint;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.util.AppUtils;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartDataBuilder {
  /**
   * colorBlue, colorYellow and colorMagenta colour the first, second and third line of each
   * indicator; getMarkerText repeats these hex values in its font tags, so a change must be made
   * in both places.
   */
  private final static int colorBlue = Color.parseColor("#227DFA");
  private final static int colorYellow = Color.parseColor("#FCAE05");
  private final static int colorMagenta = Color.parseColor("#ff00cc");
  /**
   * Colours for MACD bars at or above zero and below zero; the marker text repeats these two
   * values as well.
   */
  private final static int colorRed = Color.parseColor("#e23335");
  private final static int colorGreen = Color.parseColor("#5bc56f");

  /**
   * Accumulates candles across parseRecords calls and is never cleared here, so a second response
   * is appended after the first; each record's list index is its x value in every chart this class
   * builds.
   */
  private ArrayList<KlineRecord> records = new ArrayList<>();

  /**
   * Filled by the create methods and read by getMarkerText; MA entries start at x 5, 10 and 20 and
   * BOLL entries at x 20, so their list index is x minus that offset, while MACD, RSI and KDJ
   * lists start at x 0.
   */
  private ArrayList<Entry> difEntries, deaEntries, ma5Entries, ma10Entries, ma20Entries, bollLowerEntries, bollMiddleEntries, bollUpperEntries;
  private List<BarEntry> macdBarEntries;
  private List<Entry> rsi6Entries, rsi12Entries, rsi24Entries;
  private List<Entry> kEntries, dEntries, jEntries;

  /**
   * Expects responseObj to hold a "data" object; a missing "records" array adds nothing. The array
   * is read from last to first, so records are appended in reverse of the array order.
   */
  public void parseRecords(JSONObject responseObj, int timescale) {
    ArrayList<KlineRecord> newRecords = new ArrayList<>();

    JSONObject entry;
    JSONObject dataObj = responseObj.optJSONObject("data");
    JSONArray recordsArray = dataObj.optJSONArray("records");
    try {
      if (recordsArray != null) {
        for (int i = recordsArray.length() - 1; i >= 0; --i) {
          entry = recordsArray.getJSONObject(i);

          KlineRecord record = new KlineRecord();

          // The "time" value is multiplied by 1000 before formatting, turning seconds into
          // milliseconds; a missing field gives 0.
          long timestamp = entry.optLong("time") * 1000L;
          // A timescale below 1440 labels the record with formatMonthMinute, 1440 or more with
          // formatMonthDay.
          record.date = timescale < 1440 ? AppUtils.formatMonthMinute(timestamp) : AppUtils.formatMonthDay(timestamp);

          // optDouble yields NaN for a missing field, and the cast keeps it as a float NaN.
          record.open = (float) entry.optDouble("open_price");
          record.close = (float) entry.optDouble("close");
          record.high = (float) entry.optDouble("high");
          record.low = (float) entry.optDouble("low");
          record.volume = (float) entry.optDouble("vol");

          newRecords.add(record);
        }
      }

      // Appending only after the loop means a JSONException thrown part way through adds none of
      // this response's records.
      records.addAll(newRecords);
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds one candle per record, with x equal to the record's index and values passed as high,
   * low, open, close, the order CandleEntry takes them.
   */
  public CandleData createCandleData() {
    List<CandleEntry> entries = new ArrayList<CandleEntry>();
    List<String> labels = new ArrayList<String>();

    int recordSz = records.size();

    for(int i = 0; i < recordSz; ++i) {
      KlineRecord record = records.get(i);
      CandleEntry entry = new CandleEntry(i, record.high, record.low, record.open, record.close);
      labels.add(record.date);
      entries.add(entry);
    }

    CandleDataSet dataSet = new CandleDataSet(entries, "");
    dataSet.setDrawHighlightIndicators(false);
    dataSet.setDrawValues(false);
    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    dataSet.setShadowColorSameAsCandle(true);
    dataSet.setShadowWidth(0.5f);
    // Falling candles use R.color.green and rising ones R.color.tab_seleted, both filled; candles
    // whose open equals close get the neutral grey.
    dataSet.setDecreasingColor(DolphinApplication.getInstance().getResources().getColor(R.color.green));
    dataSet.setDecreasingPaintStyle(Paint.Style.FILL);
    dataSet.setIncreasingColor(DolphinApplication.getInstance().getResources().getColor(R.color.tab_seleted));
    dataSet.setIncreasingPaintStyle(Paint.Style.FILL);
    dataSet.setNeutralColor(0xFF888888);
    dataSet.setHighLightColor(Color.parseColor("#888888"));
    dataSet.setBarSpace(0.35f);

    return new CandleData(dataSet);
  }

  /**
   * Draws simple moving averages of close over 5, 10 and 20 records; each MovingAverageIndicator
   * returns one value per record, with NaN before its window fills.
   */
  public LineData createMaData() {

    ma5Entries = new ArrayList<>();
    ma10Entries = new ArrayList<>();
    ma20Entries = new ArrayList<>();
    
    MovingAverageIndicator indicator5 = new MovingAverageIndicator(records, 5);
    MovingAverageIndicator indicator10 = new MovingAverageIndicator(records, 10);
    MovingAverageIndicator indicator20 = new MovingAverageIndicator(records, 20);

    // All three value lists hold one value per record, so indicator5's size bounds the loop for
    // all of them.
    int sz = indicator5.getValues().size();
    for(int i = 0; i < sz; ++i) {
      // Entries start at x = n, past every NaN slot; with 30 records ma5Entries holds 25 entries
      // for x 5 to 29 and ma20Entries 10 for x 20 to 29, which is why getMarkerText subtracts 5,
      // 10 and 20.
      if (i >= 5) ma5Entries.add(new Entry(i, indicator5.getValues().get(i)));
      if (i >= 10) ma10Entries.add(new Entry(i, indicator10.getValues().get(i)));
      if (i >= 20) ma20Entries.add(new Entry(i, indicator20.getValues().get(i)));
    }

    LineDataSet ds5, ds10, ds20;

    ds5 = new LineDataSet(ma5Entries, "");
    ds10 = new LineDataSet(ma10Entries, "");
    ds20 = new LineDataSet(ma20Entries, "");

    ds5.setHighlightEnabled(true);
    ds5.setDrawHorizontalHighlightIndicator(false);
    ds5.setHighLightColor(0xFF888888);
    ds5.setDrawValues(false);
    ds5.setColor(colorBlue);
    ds5.setLineWidth(1.0f);
    ds5.setDrawCircles(false);
    ds5.setAxisDependency(YAxis.AxisDependency.LEFT);
    ds5.setHighlightEnabled(false);

    {
      ds10.setHighlightEnabled(false);
      ds10.setDrawValues(false);
      ds10.setColor(colorYellow);
      ds10.setLineWidth(1.0f);
      ds10.setDrawCircles(false);
      ds10.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds10.setHighlightEnabled(false);

      ds20.setHighlightEnabled(false);
      ds20.setDrawValues(false);
      ds20.setColor(colorMagenta);
      ds20.setLineWidth(1.0f);
      ds20.setDrawCircles(false);
      ds20.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds20.setHighlightEnabled(false);
    }

    LineData lineData = new LineData();

    lineData.addDataSet(ds5);
    lineData.addDataSet(ds10);
    lineData.addDataSet(ds20);

    return lineData;
  }

  /**
   * BollingerIndicator yields bands only from the 21st record on, since each needs the 20 closes
   * before it; fewer than 21 records give three empty sets.
   */
  public LineData createBollData() {
    BollingerIndicator indicator = new BollingerIndicator(records);

    bollLowerEntries = new ArrayList<>();
    bollMiddleEntries = new ArrayList<>();
    bollUpperEntries = new ArrayList<>();

    int sz = indicator.getLowerBand().size();
    for(int i = 0; i < sz; ++i) {
      // Band index i belongs to record i + 20, so shifting x by 20 lines the bands up with their
      // candles; getMarkerText undoes the same shift.
      bollLowerEntries.add(new Entry(i + 20, indicator.getLowerBand().get(i)));
      bollMiddleEntries.add(new Entry(i + 20, indicator.getMiddleBand().get(i)));
      bollUpperEntries.add(new Entry(i + 20, indicator.getUpperBand().get(i)));
    }

    LineDataSet ds1, ds2, ds3;

    ds1 = new LineDataSet(bollLowerEntries, "");
    ds2 = new LineDataSet(bollMiddleEntries, "");
    ds3 = new LineDataSet(bollUpperEntries, "");

    ds1.setHighlightEnabled(true);
    ds1.setDrawHorizontalHighlightIndicator(false);
    ds1.setHighLightColor(0xFF888888);
    ds1.setDrawValues(false);
    // Lower band blue, middle yellow, upper magenta, matching the colours of LOWER, MID and UPPER
    // in the marker text.
    ds1.setColor(colorBlue);
    ds1.setLineWidth(1.0f);
    ds1.setDrawCircles(false);
    ds1.setAxisDependency(YAxis.AxisDependency.LEFT);
    ds1.setHighlightEnabled(false);

    {
      ds2.setHighlightEnabled(false);
      ds2.setDrawValues(false);
      ds2.setColor(colorYellow);
      ds2.setLineWidth(1.0f);
      ds2.setDrawCircles(false);
      ds2.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds2.setHighlightEnabled(false);

      ds3.setHighlightEnabled(false);
      ds3.setDrawValues(false);
      ds3.setColor(colorMagenta);
      ds3.setLineWidth(1.0f);
      ds3.setDrawCircles(false);
      ds3.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds3.setHighlightEnabled(false);
    }

    LineData lineData = new LineData();

    lineData.addDataSet(ds1);
    lineData.addDataSet(ds2);
    lineData.addDataSet(ds3);

    return lineData;
  }

  /**
   * The MACD pane holds a transparent candle layer, coloured histogram bars and the DIF and DEA
   * lines, one point per record with x equal to the record index.
   */
  public CombinedData createMacdData() {
    MacdIndicator indicator = new MacdIndicator(records);

    macdBarEntries = new ArrayList<>();
    List<Integer> colors = new ArrayList<>();
    deaEntries = new ArrayList<>();
    difEntries = new ArrayList<>();
    int color;

    List<CandleEntry> entries = new ArrayList<>();

    for(int i = 0; i < indicator.getMacdValues().size(); ++i) {
      float macdValue = indicator.getMacdValues().get(i);
      macdBarEntries.add(new BarEntry(i, macdValue));
      // Bars at zero or above are red, bars below zero green.
      color = macdValue >= 0.0F ? colorRed : colorGreen;
      colors.add(color);

      deaEntries.add(new Entry(i, indicator.getDeaValues().get(i)));
      difEntries.add(new Entry(i, indicator.getDifValues().get(i)));
      // Zero-valued candles give this pane a candle layer over the same x indices as the price
      // chart; with open equal to close they take the neutral colour 0, which is fully
      // transparent.
      entries.add(new CandleEntry(i, 0, 0, 0, 0));
    }

    CombinedData combinedData = new CombinedData();

    CandleDataSet dataSet = new CandleDataSet(entries, "");
    dataSet.setDrawHighlightIndicators(false);
    dataSet.setDrawValues(false);
    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

    // Colour 0 is transparent ARGB, so shadows and falling or neutral candles draw nothing.
    dataSet.setShadowColor(0);
    dataSet.setShadowWidth(0.5f);
    dataSet.setDecreasingColor(0);
    dataSet.setDecreasingPaintStyle(Paint.Style.FILL);
    dataSet.setIncreasingColor(Color.rgb(122, 242, 84));
    dataSet.setIncreasingPaintStyle(Paint.Style.FILL);
    dataSet.setNeutralColor(0);
    dataSet.setHighLightColor(Color.parseColor("#888888"));
    dataSet.setBarSpace(0.35f);
    combinedData.setData(new CandleData(dataSet));

    BarDataSet barDataSet = new BarDataSet(macdBarEntries, "");
    barDataSet.setHighlightEnabled(false);
    barDataSet.setHighLightAlpha(255);
    barDataSet.setHighLightColor(0xFF888888);
    barDataSet.setDrawValues(false);
    barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    barDataSet.setColors(colors);

    BarData barData = new BarData(barDataSet);
    combinedData.setData(barData);

    LineDataSet ds1, ds2;

    ds1 = new LineDataSet(difEntries, "");
    ds1.setHighlightEnabled(false);
    ds1.setDrawValues(false);
    ds1.setColor(colorBlue);
    ds1.setLineWidth(1.0f);
    ds1.setDrawCircles(false);
    ds1.setAxisDependency(YAxis.AxisDependency.LEFT);
    ds1.setHighlightEnabled(false);

    ds2 = new LineDataSet(deaEntries, "");
    ds2.setHighlightEnabled(false);
    ds2.setDrawValues(false);
    ds2.setColor(colorYellow);
    ds2.setLineWidth(1.0f);
    ds2.setDrawCircles(false);
    ds2.setAxisDependency(YAxis.AxisDependency.LEFT);
    ds2.setHighlightEnabled(false);

    LineData lineData = new LineData();

    lineData.addDataSet(ds1);
    lineData.addDataSet(ds2);

    combinedData.setData(lineData);

    return combinedData;
  }

  /**
   * RSI pane over 6, 12 and 24 periods; the period-6 value count bounds the loop, so the 12 and 24
   * lists must hold at least as many values.
   */
  public CombinedData createRsiData() {
    final  RsiIndicator indicator6 = new RsiIndicator(records, 6);
    final RsiIndicator indicator12 = new RsiIndicator(records, 12);
    final RsiIndicator indicator24 = new RsiIndicator(records, 24);

    List<BarEntry> emptyBarEntries = new ArrayList<>();
    rsi6Entries = new ArrayList<>();
    rsi12Entries = new ArrayList<>();
    rsi24Entries = new ArrayList<>();
    List<CandleEntry> candleEntries = new ArrayList<>();

    for(int i = 0; i < indicator6.getValues().size(); ++i) {
      // Bars are all zero and coloured 0, and each candle collapses to the RSI6 value with open
      // equal to close, so both layers stay invisible while covering each x index of the loop.
      emptyBarEntries.add(new BarEntry(i, 0));
      rsi6Entries.add(new Entry(i, indicator6.getValues().get(i)));
      rsi12Entries.add(new Entry(i, indicator12.getValues().get(i)));
      rsi24Entries.add(new Entry(i, indicator24.getValues().get(i)));

      float val = indicator6.getValues().get(i);
      candleEntries.add(new CandleEntry(i, val, val, val, val));
    }

    CandleDataSet dataSet = new CandleDataSet(candleEntries, "");
    dataSet.setDrawHighlightIndicators(false);
    dataSet.setDrawValues(false);
    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

    dataSet.setShadowColor(0);
    dataSet.setShadowWidth(0.5f);
    dataSet.setDecreasingColor(0);
    dataSet.setDecreasingPaintStyle(Paint.Style.FILL);
    dataSet.setIncreasingColor(Color.rgb(122, 242, 84));
    dataSet.setIncreasingPaintStyle(Paint.Style.FILL);
    dataSet.setNeutralColor(0);
    dataSet.setHighLightColor(Color.parseColor("#888888"));
    dataSet.setBarSpace(0.35f);

    CandleData candleData = new CandleData(dataSet);

    BarDataSet barDataSet = new BarDataSet(emptyBarEntries, "");
    barDataSet.setHighlightEnabled(false);
    barDataSet.setDrawValues(false);
    barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    barDataSet.setColor(0);

    BarData barData = new BarData();
    barData.addDataSet(barDataSet);

    LineDataSet ds6, ds12, ds24;

    ds6 = new LineDataSet(rsi6Entries, "");
    ds12 = new LineDataSet(rsi12Entries, "");
    ds24 = new LineDataSet(rsi24Entries, "");

    ds6.setHighlightEnabled(true);
    ds6.setDrawHorizontalHighlightIndicator(false);
    ds6.setHighLightColor(0xFF888888);
    ds6.setDrawValues(false);
    ds6.setColor(colorBlue);
    ds6.setLineWidth(1.0f);
    ds6.setDrawCircles(false);
    ds6.setAxisDependency(YAxis.AxisDependency.LEFT);
    ds6.setHighlightEnabled(false);

    {
      ds12.setHighlightEnabled(false);
      ds12.setDrawValues(false);
      ds12.setColor(colorYellow);
      ds12.setLineWidth(1.0f);
      ds12.setDrawCircles(false);
      ds12.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds12.setHighlightEnabled(false);

      ds24.setHighlightEnabled(false);
      ds24.setDrawValues(false);
      ds24.setColor(colorMagenta);
      ds24.setLineWidth(1.0f);
      ds24.setDrawCircles(false);
      ds24.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds24.setHighlightEnabled(false);
    }

    LineData lineData = new LineData();

    lineData.addDataSet(ds6);
    lineData.addDataSet(ds12);
    lineData.addDataSet(ds24);

    CombinedData combinedData = new CombinedData();

    combinedData.setData(candleData);
    combinedData.setData(lineData);
    combinedData.setData(barData);

    return combinedData;
  }

  /**
   * KDJ pane with a 9-record high/low window; KdjIndicator returns one K, D and J per record, so
   * entries run from x 0.
   */
  public CombinedData createKdjData() {
    final KdjIndicator indicator = new KdjIndicator(records, 9);

    List<BarEntry> emptyBarEntries = new ArrayList<>();
    kEntries = new ArrayList<>();
    dEntries = new ArrayList<>();
    jEntries = new ArrayList<>();
    List<CandleEntry> candleEntries = new ArrayList<>();

    float val;

    for(int i = 0; i < indicator.getDValues().size(); ++i) {
      emptyBarEntries.add(new BarEntry(i, 0));
      kEntries.add(new Entry(i, indicator.getKValues().get(i)));
      dEntries.add(new Entry(i, indicator.getDValues().get(i)));
      jEntries.add(new Entry(i, indicator.getJValues().get(i)));

      val = indicator.getKValues().get(i);
      // The candle sits at the K value with high, low, open and close equal, so it takes the
      // transparent neutral colour.
      candleEntries.add(new CandleEntry(i, val, val, val, val));
    }

    CandleDataSet dataSet = new CandleDataSet(candleEntries, "");
    dataSet.setDrawHighlightIndicators(false);
    dataSet.setDrawValues(false);
    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

    dataSet.setShadowColor(0);
    dataSet.setShadowWidth(0.5f);
    dataSet.setDecreasingColor(0);
    dataSet.setDecreasingPaintStyle(Paint.Style.FILL);
    dataSet.setIncreasingColor(Color.rgb(122, 242, 84));
    dataSet.setIncreasingPaintStyle(Paint.Style.FILL);
    dataSet.setNeutralColor(0);
    dataSet.setHighLightColor(Color.parseColor("#888888"));
    dataSet.setBarSpace(0.35f);

    CandleData candleData = new CandleData(dataSet);

    BarDataSet barDataSet = new BarDataSet(emptyBarEntries, "");
    // Unlike the RSI pane, this transparent bar set keeps highlighting enabled, with a fully
    // opaque grey highlight.
    barDataSet.setHighlightEnabled(true);
    barDataSet.setHighLightAlpha(255);
    barDataSet.setHighLightColor(0xFF888888);
    barDataSet.setDrawValues(false);
    barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    barDataSet.setColor(0);

    BarData barData = new BarData();
    barData.addDataSet(barDataSet);

    LineDataSet ds1, ds2, ds3;

    ds1 = new LineDataSet(kEntries, "");
    ds2 = new LineDataSet(dEntries, "");
    ds3 = new LineDataSet(jEntries, "");

    ds1.setHighlightEnabled(true);
    ds1.setDrawHorizontalHighlightIndicator(false);
    ds1.setHighLightColor(0xFF888888);
    ds1.setDrawValues(false);
    ds1.setColor(colorBlue);
    ds1.setLineWidth(1.0f);
    ds1.setDrawCircles(false);
    ds1.setAxisDependency(YAxis.AxisDependency.LEFT);
    ds1.setHighlightEnabled(false);

    {
      ds2.setHighlightEnabled(false);
      ds2.setDrawValues(false);
      ds2.setColor(colorYellow);
      ds2.setLineWidth(1.0f);
      ds2.setDrawCircles(false);
      ds2.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds2.setHighlightEnabled(false);

      ds3.setHighlightEnabled(false);
      ds3.setDrawValues(false);
      ds3.setColor(colorMagenta);
      ds3.setLineWidth(1.0f);
      ds3.setDrawCircles(false);
      ds3.setAxisDependency(YAxis.AxisDependency.LEFT);
      ds3.setHighlightEnabled(false);
    }

    LineData lineData = new LineData();

    lineData.addDataSet(ds1);
    lineData.addDataSet(ds2);
    lineData.addDataSet(ds3);

    CombinedData combinedData = new CombinedData();

    combinedData.setData(lineData);
    combinedData.setData(barData);
    combinedData.setData(candleData);

    return combinedData;
  }

  public int getRecordCount() {
    return records.size();
  }

  /**
   * Returns the live list, so changes made by a caller reach every later create call.
   */
  public ArrayList<KlineRecord> getRecords() {
    return records;
  }

  /**
   * index must lie between 0 and getRecordCount() - 1, or ArrayList throws
   * IndexOutOfBoundsException.
   */
  public KlineRecord getRecord(int index) {
    return records.get(index);
  }

  /**
   * Builds an HTML label of the values at a record index for the indicator chosen by indicatorType
   * (0 MA, 1 BOLL, 2 MACD, 3 RSI, 4 KDJ); any other type returns an empty string. Each value goes
   * through AppUtils.formatPriceBySymbol with market.
   */
  public String getMarkerText(String market, int indicatorType, int index) {
    String text = "";
    String color;

    switch (indicatorType) {
      case 0:
        // The MA lists start at x 5, 10 and 20, so index is shifted by each offset and a line
        // appears only once index reaches it; at index 12 the text holds MA5 and MA10 only.
        if (index >= 5) {
          text = "<font color='#227DFA'>MA5 " + AppUtils.formatPriceBySymbol(ma5Entries.get(index - 5).getY(), market) + "</font>";
        }
        if (index >= 10) {
          text += "<font color='#FCAE05'> MA10 " + AppUtils.formatPriceBySymbol(ma10Entries.get(index - 10).getY(), market) + "</font>";
        }
        if (index >= 20) {
          text += "<font color='#ff00cc'> MA20 " + AppUtils.formatPriceBySymbol(ma20Entries.get(index - 20).getY(), market) + "</font>";
        }
        break;

      case 1:
        // Before index 20 no band exists and the text stays empty; at index 20 the first band
        // entry, list index 0, is shown.
        if(index >= 20) {
          text = "<font color='#ff00cc'>UPPER " + AppUtils.formatPriceBySymbol(bollUpperEntries.get(index - 20).getY(), market) + "</font>" +
              "<font color='#FCAE05'>   MID " + AppUtils.formatPriceBySymbol(bollMiddleEntries.get(index - 20).getY(), market) + "</font>" +
              "<font color='#227DFA'>   LOWER " + AppUtils.formatPriceBySymbol(bollLowerEntries.get(index - 20).getY(), market) + "</font>";
        }
        break;

      case 2:
        // MACD, RSI and KDJ lists start at x 0, so index reads them directly and must be below the
        // record count.
        color = macdBarEntries.get(index).getY() > 0 ? "#e23335" : "#5bc56f";
        text = "<font color='#227DFA'>DIFF " + AppUtils.formatPriceBySymbol(difEntries.get(index).getY(), market) + "</font>" +
            "<font color='#FCAE05'>   DEA " + AppUtils.formatPriceBySymbol(deaEntries.get(index).getY(), market) + "</font>" +
            "<font color='" + color + "'>   MACD " + AppUtils.formatPriceBySymbol(macdBarEntries.get(index).getY(), market) + "</font>";
        break;

      case 3:
        text = "<font color='#227DFA'>RSI6 " + AppUtils.formatPriceBySymbol(rsi6Entries.get(index).getY(), market) + "</font>" +
            "<font color='#FCAE05'>   RSI12 " + AppUtils.formatPriceBySymbol(rsi12Entries.get(index).getY(), market) + "</font>" +
            "<font color='#ff00cc'>   RSI24 " + AppUtils.formatPriceBySymbol(rsi24Entries.get(index).getY(), market) + "</font>";
        break;

      case 4:
        text = "<font color='#227DFA'>K: " + AppUtils.formatPriceBySymbol(kEntries.get(index).getY(), market) + "</font>" +
            "<font color='#FCAE05'>   D: " + AppUtils.formatPriceBySymbol(dEntries.get(index).getY(), market) + "</font>" +
            "<font color='#ff00cc'>   J: " + AppUtils.formatPriceBySymbol(jEntries.get(index).getY(), market) + "</font>";
        break;
    }

    return text;
  }
}
