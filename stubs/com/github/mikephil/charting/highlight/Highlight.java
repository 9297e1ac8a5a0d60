/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: Highlight, a highlighted
 * value: its x, its data set and where it is drawn.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int dataSetIndex;
    private float drawX, drawY;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    /** The x value. */
    public float getX() {
        return x;
    }

    /** Index of the data set. */
    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** Sets the drawing position in pixels. */
    public void setDraw(float x, float y) {
        drawX = x;
        drawY = y;
    }

    public float getDrawX() {
        return drawX;
    }

    public float getDrawY() {
        return drawY;
    }
}
