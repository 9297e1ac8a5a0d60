/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a chart view that draws
 * combined data (candles, bars, lines) against x = entry index, with the y range fitted to what is
 * visible, dashed grid, axis labels through the app's formatters, a border and a highlight line.
 * Touches go to the view's own click handling first, then to the touch listener
 * (BarLineChartTouchListener) that drags, zooms and flings along x.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class Chart extends View {
    /** The data, null before any is set. */
    protected CombinedData mData;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartAnimator mAnimator = new ChartAnimator();
    /** The highlights, null when none. */
    protected Highlight[] mIndicesToHighlight;
    /** The marker; nothing sets one. */
    protected IMarker mMarker;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Nothing in this stub draws the right axis, so its settings have no visible effect;
     * MPAndroidChart draws an enabled right axis with its own labels.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * The description is stored but never drawn, unlike MPAndroidChart, which draws an enabled
     * description's text on the chart.
     */
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private boolean drawBorders, dragEnabled = true, scaleXEnabled = true, autoScaleMinMax,
            dragDeceleration = true;
    private float borderWidthDp = 1f, minOffsetDp = 15f;
    private int borderColor = Color.BLACK;
    private final float[] extraOffsetsDp = new float[4];
    private OnChartGestureListener gestureListener;
    private final BarLineChartTouchListener touchListener;
    private float pendingMoveX = Float.NaN;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float yMin = 0f, yMax = 1f;

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        touchListener = new BarLineChartTouchListener(this);
    }

    public void setData(CombinedData data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // The stand-in zooms only with two fingers.
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Only x zooming follows this flag in the stub, whereas MPAndroidChart's setScaleEnabled turns
     * both x and y scaling on or off.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        // The stand-in zooms along x only.
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        borderWidthDp = width;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public void setMinOffset(float offset) {
        minOffsetDp = offset;
    }

    /** Extra offsets around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsetsDp[0] = left;
        extraOffsetsDp[1] = top;
        extraOffsetsDp[2] = right;
        extraOffsetsDp[3] = bottom;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDeceleration = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return dragDeceleration;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    public ChartTouchListener getOnTouchListener() {
        return touchListener;
    }

    /** Clears the data and the highlights. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Drops a move still waiting for the layout. */
    public void clearAllViewportJobs() {
        pendingMoveX = Float.NaN;
    }

    /** Resets zoom and pan (down to the smallest scale allowed). */
    public void fitScreen() {
        Matrix matrix = mViewPortHandler.getMatrixTouch();
        matrix.reset();
        mViewPortHandler.refresh(matrix, this, true);
    }

    /** The data changed: ranges are taken again from the data on every draw. */
    public void notifyDataSetChanged() {
        computeContentRect();
    }

    /** Lays the content area out again and redraws. */
    public void calculateOffsets() {
        computeContentRect();
        invalidate();
    }

    /** Moves the view so that x value xValue is at the left edge (as far as the data goes). */
    public void moveViewToX(float xValue) {
        if (mViewPortHandler.getContentRect().width() <= 0) {
            pendingMoveX = xValue;
            return;
        }
        pendingMoveX = Float.NaN;
        Matrix matrix = mViewPortHandler.getMatrixTouch();
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = -(xValue - axisMin()) / (axisMax() - axisMin())
                * mViewPortHandler.getContentRect().width() * values[Matrix.MSCALE_X];
        matrix.setValues(values);
        mViewPortHandler.refresh(matrix, this, true);
    }

    /** Highlight for a touch at (x, y) pixels: the nearest x value, by x alone. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        float value = Math.round(pixelToX(x));
        value = Math.max(mData.getXMin(), Math.min(mData.getXMax(), value));
        return new Highlight(value, 0);
    }

    /** Shows the highlight; null clears it. */
    public void highlightValue(Highlight highlight) {
        mIndicesToHighlight = highlight == null ? null : new Highlight[]{highlight};
        invalidate();
    }

    /** Where the highlight is drawn. */
    public float[] getMarkerPosition(Highlight highlight) {
        return new float[]{highlight.getDrawX(), highlight.getDrawY()};
    }

    /** Markers are drawn. */
    public boolean isDrawMarkersEnabled() {
        // This is fixed at true in the stub, which has no way to turn markers off; in
        // MPAndroidChart the value follows setDrawMarkers.
        return true;
    }

    /** Whether a value is highlighted. */
    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /** Draws the markers, last; the stand-in has none of its own (subclasses draw theirs). */
    protected void drawMarkers(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The stub always reports the event as consumed, while MPAndroidChart's chart returns
        // false when it has no data and otherwise returns the touch listener's result.
        super.onTouchEvent(event);
        if (mData != null) touchListener.onTouch(this, event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeContentRect();
        if (!Float.isNaN(pendingMoveX)) moveViewToX(pendingMoveX);
    }

    private void computeContentRect() {
        float min = minOffsetDp * density;
        float labels = xLabelsShown() ? xAxis.textSizeDp * density * 1.6f : 0f;
        mViewPortHandler.setContent(min + extraOffsetsDp[0] * density, min + extraOffsetsDp[1] * density,
                getWidth() - min - extraOffsetsDp[2] * density,
                getHeight() - min - extraOffsetsDp[3] * density - labels);
    }

    private boolean xLabelsShown() {
        return xAxis.isEnabled() && xAxis.drawLabels;
    }

    private float axisMin() {
        return !Float.isNaN(xAxis.min) ? xAxis.min : mData != null ? mData.getXMin() - 0.5f : 0f;
    }

    private float axisMax() {
        float max = !Float.isNaN(xAxis.max) ? xAxis.max : mData != null ? mData.getXMax() + 0.5f : 1f;
        return max > axisMin() ? max : axisMin() + 1f;
    }

    private float pixelToX(float px) {
        RectF content = mViewPortHandler.getContentRect();
        float width = Math.max(content.width(), 1f);
        return axisMin() + (px - content.left - mViewPortHandler.getTransX()) / (width * mViewPortHandler.getScaleX())
                * (axisMax() - axisMin());
    }

    /** The matrix taking (x, y) values to pixels. */
    private Matrix valueToPixel() {
        RectF content = mViewPortHandler.getContentRect();
        float sx = content.width() * mViewPortHandler.getScaleX() / (axisMax() - axisMin());
        float sy = content.height() / (yMax - yMin);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-axisMin(), -yMin);
        matrix.postScale(sx, -sy);
        matrix.postTranslate(content.left + mViewPortHandler.getTransX(), content.bottom);
        return matrix;
    }

    private void computeYRange() {
        RectF content = mViewPortHandler.getContentRect();
        float from = autoScaleMinMax ? pixelToX(content.left) - 0.5f : -Float.MAX_VALUE;
        float to = autoScaleMinMax ? pixelToX(content.right) + 0.5f : Float.MAX_VALUE;
        float[] range = new float[2];
        mData.yRange(from, to, range);
        if (range[0] > range[1]) {
            range[0] = 0f;
            range[1] = 1f;
        }
        float span = range[1] - range[0];
        if (span == 0f) span = range[0] != 0f ? Math.abs(range[0]) * 0.01f : 1f;
        yMax = range[1] + span * axisLeft.spaceTopPercent / 100f;
        yMin = range[0] - span * 0.1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeContentRect();
        RectF content = mViewPortHandler.getContentRect();
        if (mData == null) {
            if (!TextUtils.isEmpty(noDataText)) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(Color.GRAY);
                paint.setTextSize(12 * density);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        if (content.width() <= 0 || content.height() <= 0) return;
        computeYRange();
        Matrix valueToPixel = valueToPixel();
        float[] point = new float[2];

        // Grid at the left axis' label values.
        int count = Math.max(axisLeft.labelCount, 2);
        float[] labelValues = new float[count];
        for (int i = 0; i < count; i++) labelValues[i] = yMin + (yMax - yMin) * i / (count - 1);
        paint.setTextAlign(Paint.Align.LEFT);
        if (axisLeft.isEnabled() && axisLeft.drawGridLines) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(density * 0.5f);
            paint.setPathEffect(axisLeft.gridDash);
            for (float value : labelValues) {
                point[1] = value;
                valueToPixel.mapPoints(point);
                canvas.drawLine(content.left, point[1], content.right, point[1], paint);
            }
            paint.setPathEffect(null);
        }

        int saved = canvas.save();
        canvas.clipRect(content);
        mData.draw(canvas, valueToPixel, density);
        if (valuesToHighlight()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mData.highlightColor(mIndicesToHighlight[0].getDataSetIndex()));
            paint.setStrokeWidth(density);
            point[0] = mIndicesToHighlight[0].getX();
            valueToPixel.mapPoints(point);
            canvas.drawLine(point[0], content.top, point[0], content.bottom, paint);
        }
        canvas.restoreToCount(saved);

        paint.setStyle(Paint.Style.FILL);
        if (axisLeft.isEnabled() && axisLeft.drawLabels) {
            paint.setColor(axisLeft.textColor);
            paint.setTextSize(axisLeft.textSizeDp * density);
            for (float value : labelValues) {
                point[1] = value;
                valueToPixel.mapPoints(point);
                float y = point[1] - 2 * density;
                if (y - paint.getTextSize() < content.top) y = point[1] + paint.getTextSize();
                canvas.drawText(axisLeft.format(value), content.left + 2 * density, y, paint);
            }
        }
        if (xLabelsShown()) {
            paint.setColor(xAxis.textColor);
            paint.setTextSize(xAxis.textSizeDp * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float from = Math.max(pixelToX(content.left), mData.getXMin());
            float to = Math.min(pixelToX(content.right), mData.getXMax());
            int labels = Math.max(xAxis.labelCount, 1);
            for (int i = 0; i < labels && from <= to; i++) {
                float value = Math.round(from + (i + 0.5f) * (to - from) / labels);
                value = Math.max(mData.getXMin(), Math.min(mData.getXMax(), value));
                String text = xAxis.format(value);
                point[0] = value;
                valueToPixel.mapPoints(point);
                float half = paint.measureText(text) / 2f;
                float x = point[0];
                if (xAxis.avoidFirstLastClipping) x = Math.max(half, Math.min(getWidth() - half, x));
                canvas.drawText(text, x, content.bottom + paint.getTextSize() * 1.2f, paint);
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidthDp * density);
            canvas.drawRect(content, paint);
        }
        drawMarkers(canvas);
    }
}
