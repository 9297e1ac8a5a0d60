/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: candles, bars and
 * lines drawn in one chart. Data sets are numbered candles first, then bars, then lines.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData {
    private CandleData candleData;
    private BarData barData;
    private LineData lineData;

    public void setData(CandleData data) {
        candleData = data;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public void setData(LineData data) {
        lineData = data;
    }

    /** All data sets: candles, bars, lines. */
    public List<DataSet<?>> sets() {
        // Sets are numbered candles, then bars, then lines. The library's CombinedData orders its
        // data differently: lines first, then bars, scatter, candles and bubbles.
        List<DataSet<?>> sets = new ArrayList<>();
        if (candleData != null) sets.add(candleData.set);
        if (barData != null) sets.addAll(barData.sets);
        if (lineData != null) sets.addAll(lineData.sets);
        return sets;
    }

    /** Smallest x of all entries. */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (DataSet<?> set : sets()) for (Entry entry : set.values) min = Math.min(min, entry.x);
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** Largest x of all entries. */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (DataSet<?> set : sets()) for (Entry entry : set.values) max = Math.max(max, entry.x);
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    /** The data set at index. */
    public IDataSet getDataSetByIndex(int index) {
        List<DataSet<?>> sets = sets();
        return index >= 0 && index < sets.size() ? sets.get(index) : null;
    }

    /** The entry a highlight points at. */
    public Entry getEntryForHighlight(Highlight highlight) {
        // This stub uses one index over all sets and takes the entry with the nearest x. The
        // library first picks the data by the highlight's data index. It then needs an entry at
        // exactly that x whose y matches the highlight's, and gives null otherwise.
        List<DataSet<?>> sets = sets();
        int index = highlight.getDataSetIndex();
        return index >= 0 && index < sets.size() ? sets.get(index).entryForX(highlight.getX()) : null;
    }

    /** Lowest and highest value of the entries whose x lies in [from, to], NaN skipped. */
    public void yRange(float from, float to, float[] out) {
        out[0] = Float.MAX_VALUE;
        out[1] = -Float.MAX_VALUE;
        if (candleData != null) {
            for (CandleEntry entry : candleData.set.values) {
                if (entry.x >= from && entry.x <= to) {
                    include(out, entry.low);
                    include(out, entry.high);
                }
            }
        }
        if (barData != null) {
            for (BarDataSet set : barData.sets) {
                for (BarEntry entry : set.values) {
                    if (entry.x >= from && entry.x <= to) {
                        include(out, entry.y);
                        include(out, 0f);
                    }
                }
            }
        }
        if (lineData != null) {
            for (LineDataSet set : lineData.sets) {
                for (Entry entry : set.values) {
                    if (entry.x >= from && entry.x <= to) include(out, entry.y);
                }
            }
        }
    }

    private static void include(float[] range, float value) {
        if (Float.isNaN(value)) return;
        range[0] = Math.min(range[0], value);
        range[1] = Math.max(range[1], value);
    }

    /** Draws bars, lines, then candles; values go to pixels through the matrix. */
    public void draw(Canvas canvas, Matrix valueToPixel, float density) {
        // In the library, CombinedData draws nothing; its renderers do. Here bars, lines and
        // candles are painted straight from the data in that order, and any colour with zero alpha
        // is skipped.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (barData != null) {
            for (BarDataSet set : barData.sets) {
                BarBuffer buffer = new BarBuffer(set.getEntryCount() * 4, 1, false);
                buffer.setBarWidth(0.85f);
                buffer.feed(set);
                float[] rects = buffer.buffer.clone();
                valueToPixel.mapPoints(rects);
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i + 3 < rects.length; i += 4) {
                    int color = set.colorAt(i / 4);
                    if (Color.alpha(color) == 0) continue;
                    paint.setColor(color);
                    canvas.drawRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3], paint);
                }
            }
        }
        if (lineData != null) {
            paint.setStyle(Paint.Style.STROKE);
            float[] point = new float[2];
            for (LineDataSet set : lineData.sets) {
                Path path = new Path();
                boolean open = false;
                for (Entry entry : set.values) {
                    if (Float.isNaN(entry.y)) {
                        open = false;
                        continue;
                    }
                    point[0] = entry.x;
                    point[1] = entry.y;
                    valueToPixel.mapPoints(point);
                    if (open) path.lineTo(point[0], point[1]);
                    else path.moveTo(point[0], point[1]);
                    open = true;
                }
                paint.setColor(set.color);
                paint.setStrokeWidth(set.lineWidthDp * density);
                canvas.drawPath(path, paint);
            }
        }
        if (candleData != null) {
            CandleDataSet set = candleData.set;
            float half = 0.5f - set.barSpace;
            float[] points = new float[8];
            for (CandleEntry entry : set.values) {
                int color = entry.close > entry.open ? set.increasingColor
                        : entry.close < entry.open ? set.decreasingColor : set.neutralColor;
                int shadow = set.shadowColorSameAsCandle ? color : set.shadowColor;
                points[0] = entry.x;
                points[1] = entry.high;
                points[2] = entry.x;
                points[3] = entry.low;
                points[4] = entry.x - half;
                points[5] = Math.max(entry.open, entry.close);
                points[6] = entry.x + half;
                points[7] = Math.min(entry.open, entry.close);
                valueToPixel.mapPoints(points);
                if (Color.alpha(shadow) != 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(shadow);
                    paint.setStrokeWidth(set.shadowWidthDp * density);
                    canvas.drawLine(points[0], points[1], points[2], points[3], paint);
                }
                if (Color.alpha(color) != 0) {
                    paint.setStyle(entry.close > entry.open ? set.increasingStyle : set.decreasingStyle);
                    paint.setColor(color);
                    paint.setStrokeWidth(density);
                    canvas.drawRect(points[4], points[5], points[6], Math.max(points[7], points[5] + 1), paint);
                }
            }
        }
    }

    /** The highlight colour of data set index. */
    public int highlightColor(int index) {
        List<DataSet<?>> sets = sets();
        // Color.GRAY for an index out of range is a fallback of this stub, which has no
        // counterpart in the library.
        return index >= 0 && index < sets.size() ? sets.get(index).highlightColor : Color.GRAY;
    }
}
