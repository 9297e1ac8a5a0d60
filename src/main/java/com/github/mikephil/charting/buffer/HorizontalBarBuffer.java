/*
 * Does the same conversion as BarBuffer for horizontal bar charts, with the axes swapped: an
 * entry's x sets the bar's vertical band and its y sets the horizontal extent. Rectangles are
 * still written as left, top, right, bottom, with top set to x plus half the width. The buffer is
 * reset after each feed.
 */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Buffer holding the bars that get rendered in a horizontal bar chart.
 *
 */
public class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size, dataSetCount, containsStacks);
    }

    @Override
    public void feed(IBarDataSet dataSet) {

        // As in the vertical buffer, a fractional phase rounds up: 4 entries at phaseX 0.3 give
        // 1.2 and bars for indices 0 and 1.
        float size = dataSet.getEntryCount() * phaseX;

        float barWidthHalf = this.mBarWidth / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = dataSet.getEntryForIndex(i);

            if (e == null)
                continue;

            float x = e.getX();
            float y = e.getY();

            float[] vals = e.getYVals();

            if (!this.mContainsStacks || vals == null) {

                // Left and right span from 0 to y, and inversion swaps them. Only the edge away
                // from 0 is scaled: y = 6, not inverted, at phaseY 0.5 gives left 0 and right 3.
                float bottom = x - barWidthHalf;
                float top = x + barWidthHalf;
                float left, right;

                if (mInverted) {
                    left = y >= 0 ? y : 0;
                    right = y <= 0 ? y : 0;
                } else {
                    right = y >= 0 ? y : 0;
                    left = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (right > 0)
                    right *= phaseY;
                else
                    left *= phaseY;

                addBar(left, top, right, bottom);

            } else {

                float posY = 0f;
                // Negative segments start at minus the negative sum and move right toward 0, while
                // positive ones extend right from 0.
                float negY = -e.getNegativeSum();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];

                    // A zero value takes this branch and becomes an empty segment at the current
                    // positive end. Values {2, 0, -1} with negative sum 1 give 0..2, 2..2 and
                    // -1..0.
                    if (value >= 0.0f) {
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float bottom = x - barWidthHalf;
                    float top = x + barWidthHalf;
                    float left, right;

                    if (mInverted) {
                        left = y >= yStart ? y : yStart;
                        right = y <= yStart ? y : yStart;
                    } else {
                        right = y >= yStart ? y : yStart;
                        left = y <= yStart ? y : yStart;
                    }

                    // multiply the height of the rect with the phase
                    right *= phaseY;
                    // Scaling both edges makes the whole stack grow out of 0 while phaseY
                    // animates.
                    left *= phaseY;

                    addBar(left, top, right, bottom);
                }
            }
        }

        reset();
    }
}
