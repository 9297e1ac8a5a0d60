/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the base of the bar
 * buffer b (shipped in the app's sources); it fills b with four floats per bar.
 */
package com.github.mikephil.charting.b;

public abstract class a<T> {
    /** Write index. */
    protected int a = 0;
    /** The buffer. */
    public final float[] b;
    /** Phase x and y: no animation, so 1. */
    protected float c = 1f;
    protected float d = 1f;

    public a(int size) {
        b = new float[size];
    }

    /** Resets the write index. */
    public void a() {
        a = 0;
    }

    /** Fills the buffer from the data. */
    public abstract void a(T data);
}
