/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a highlighted value
 * (d = Highlight in the app's shrunk names): its x, its data set and where it is drawn.
 */
package com.github.mikephil.charting.e;

public class d {
    private final float x;
    private final int dataSetIndex;
    private float drawX, drawY;

    public d(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    /** The x value. */
    public float a() {
        return x;
    }

    /** Index of the data set. */
    public int f() {
        return dataSetIndex;
    }

    /** Sets the drawing position in pixels. */
    public void a(float x, float y) {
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
