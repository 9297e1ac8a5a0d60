/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a candle series.
 */
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {
    boolean drawHighlightIndicators = true;
    boolean shadowColorSameAsCandle = false;
    int shadowColor = 0;
    float shadowWidthDp = 3f;
    float barSpace = 0.1f;
    int increasingColor = 0, decreasingColor = 0, neutralColor = 0;
    Paint.Style increasingStyle = Paint.Style.STROKE, decreasingStyle = Paint.Style.FILL;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    /** Draw the highlight lines. */
    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    /** The shadow takes the body's colour. */
    public void setShadowColorSameAsCandle(boolean sameAsCandle) {
        shadowColorSameAsCandle = sameAsCandle;
    }

    /** Shadow width. */
    public void setShadowWidth(float width) {
        shadowWidthDp = width;
    }

    /** Space on each side of a body, in x units. */
    public void setBarSpace(float space) {
        barSpace = space;
    }

    /** Colour of a falling candle. */
    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    /** Colour of a rising candle. */
    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    /** Colour of an unchanged candle. */
    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    /** Shadow colour. */
    public void setShadowColor(int color) {
        shadowColor = color;
    }

    /** Paint style of a rising candle. */
    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingStyle = style;
    }

    /** Paint style of a falling candle. */
    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingStyle = style;
    }
}
