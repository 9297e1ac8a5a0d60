/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: one point of a data
 * set. i() is its x, b() its y (the names the app calls them by).
 */
package com.github.mikephil.charting.data;

public class Entry {
    float x;
    float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float i() {
        return x;
    }

    public float b() {
        return y;
    }
}
