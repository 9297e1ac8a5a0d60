/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a marker drawn at a
 * highlighted value (d = IMarker in the app's shrunk names).
 */
package com.github.mikephil.charting.c;

import android.graphics.Canvas;

public interface d {
    /** Draws the marker with its top left at (x, y). */
    void a(Canvas canvas, float x, float y);
}
