/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: IMarker, a marker drawn
 * at a highlighted value.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

public interface IMarker {
    /** Draws the marker with its top left at (x, y). */
    void draw(Canvas canvas, float x, float y);
}
