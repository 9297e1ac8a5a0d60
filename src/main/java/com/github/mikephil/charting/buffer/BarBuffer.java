/*
 * Converts the entries of one bar data set into a flat float array of rectangles for a vertical
 * bar chart, four values per bar in the order left, top, right, bottom. The setters configure bar
 * width and inversion before feed runs. feed walks the entries up to the animation's phaseX and
 * writes one rectangle per plain bar or one per stack segment. It scales heights by phaseY and
 * then calls reset.
 */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer extends AbstractBuffer<IBarDataSet> {

    protected int mDataSetIndex = 0;
    protected boolean mContainsStacks = false;
    protected int mDataSetCount = 1;
    protected boolean mInverted = false;
    /**
     * Full bar width in x units; feed subtracts and adds half of it around each entry's x, so
     * width 0.8 at x 3 spans 2.6 to 3.4.
     */
    protected float mBarWidth = 1f;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size);
        this.mDataSetCount = dataSetCount;
        this.mContainsStacks = containsStacks;
    }

    public void setBarWidth(float barWidth) {
        this.mBarWidth = barWidth;
    }

    public void setDataSet(int dataSetIndex) {
        this.mDataSetIndex = dataSetIndex;
    }

    public void setInverted(boolean inverted) {
        this.mInverted = inverted;
    }

    /**
     * Each call advances index by four, so the buffer must hold four floats for every bar or
     * segment written in one feed.
     */
    protected void addBar(float left, float top, float right, float bottom) {

        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    public void feed(IBarDataSet dataSet) {

        // size is a float and the loop runs while i < size, so a partial phase rounds up: 10
        // entries at phaseX 0.55 give 5.5 and bars for indices 0 to 5.
        float size = dataSet.getEntryCount() * phaseX;

        float barWidthHalf = this.mBarWidth / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = dataSet.getEntryForIndex(i);

            if (e == null)
                continue;

            float x = e.getX();
            float y = e.getY();

            float[] vals = e.getYVals();

            // When stacks are off, every entry becomes one bar from 0 to y; when they are on, so
            // does each entry without stack values.
            if (!this.mContainsStacks || vals == null) {

                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;

                // Inversion swaps which edge holds y, but the rectangle always spans 0 to y. Only
                // the edge that is above zero gets scaled by phaseY, and when no edge is above
                // zero the bottom is scaled instead: with y = -4, not inverted and phaseY 0.5, top
                // stays 0 and bottom becomes -2.
                if (mInverted) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (top > 0)
                    top *= phaseY;
                else
                    bottom *= phaseY;

                addBar(left, top, right, bottom);

            } else {

                // Positive segments stack up from 0, and negative ones start at minus the entry's
                // negative sum and climb toward 0. For values {3, -2, 4, -1} the segments are
                // 0..3, -3..-1, 3..7 and -1..0.
                float posY = 0f;
                float negY = -e.getNegativeSum();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];

                    // A zero value while either running end is still at 0 yields an empty segment
                    // at 0; otherwise a zero goes through the positive branch as an empty segment
                    // at posY.
                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                        // Take care of the situation of a 0.0 value, which overlaps a non-zero bar
                        y = value;
                        yStart = y;
                    } else if (value >= 0.0f) {
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float bottom, top;

                    if (mInverted) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    // multiply the height of the rect with the phase
                    top *= phaseY;
                    bottom *= phaseY;

                    // Both edges were scaled by phaseY, so during animation every segment shrinks
                    // toward 0 and the whole stack grows out of the baseline.
                    addBar(left, top, right, bottom);
                }
            }
        }

        // reset from AbstractBuffer rewinds the write index, so the next feed overwrites from the
        // start instead of appending.
        reset();
    }
}
