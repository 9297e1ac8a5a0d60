/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the base of the bar
 * buffers (BarBuffer and HorizontalBarBuffer, shipped in the app's sources); it fills the buffer
 * with four floats per bar.
 */
package com.github.mikephil.charting.buffer;

public abstract class AbstractBuffer<T> {
    /** Write index. */
    protected int index = 0;
    /** The buffer. */
    public final float[] buffer;
    /** Phase x and y: no animation, so 1. */
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public AbstractBuffer(int size) {
        buffer = new float[size];
    }

    /** Resets the write index. */
    public void reset() {
        index = 0;
    }

    /** Fills the buffer from the data. */
    public abstract void feed(T data);
}
