/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: one point of a data
 * set: its x and its y.
 */
package com.github.mikephil.charting.data;

public class Entry {
    float x;
    float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
