/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the chart's content
 * area and its touch matrix (x scale and x translation: the zoom and pan).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final Matrix matrixTouch = new Matrix();
    private final RectF content = new RectF();
    private final float[] values = new float[9];
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;

    /** The live touch matrix; the same object for the chart's life. */
    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    /** Takes the matrix as the touch matrix, keeps it in bounds and redraws the chart if asked. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        if (newMatrix != matrixTouch) matrixTouch.set(newMatrix);
        limit();
        if (invalidate) chart.invalidate();
        return matrixTouch;
    }

    /** Smallest x scale. */
    public void setMinimumScaleX(float minScaleX) {
        this.minScaleX = minScaleX;
        limit();
    }

    /** Whether the point lies in the content area. */
    public boolean isInBounds(float x, float y) {
        return x >= content.left - 1 && x <= content.right + 1
                && y >= content.top - 1 && y <= content.bottom + 1;
    }

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
        limit();
    }

    public RectF getContentRect() {
        return content;
    }

    public float getScaleX() {
        matrixTouch.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        matrixTouch.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** Keeps the scale at least the minimum (and 1) and the content from leaving the view. */
    private void limit() {
        float width = content.width();
        if (width <= 0) return;
        matrixTouch.getValues(values);
        float scaleX = Math.min(Math.max(values[Matrix.MSCALE_X], Math.max(1f, minScaleX)), maxScaleX);
        values[Matrix.MSCALE_X] = scaleX;
        values[Matrix.MTRANS_X] = Math.min(Math.max(values[Matrix.MTRANS_X], -width * (scaleX - 1)), 0);
        // Y zoom and pan are reset here, unlike MPAndroidChart, which keeps them within their own
        // limits.
        values[Matrix.MSCALE_Y] = 1f;
        values[Matrix.MTRANS_Y] = 0f;
        matrixTouch.setValues(values);
    }
}
