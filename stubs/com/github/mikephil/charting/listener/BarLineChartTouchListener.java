/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served:
 * BarLineChartTouchListener, the touch handling of a chart. One finger drags along x, two fingers
 * zoom along x, a fling keeps moving and slows down until stopDeceleration() stops it; each step
 * is reported to the chart's gesture listener.
 */
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.Chart;

public class BarLineChartTouchListener extends ChartTouchListener {
    private final Chart chart;
    private final GestureDetector detector;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private boolean dragging, zooming;
    private float downX, lastX, lastSpan;
    private float velocity;
    private long lastFrame;
    private MotionEvent lastEvent;

    private final Runnable decelerate = new Runnable() {
        @Override
        public void run() {
            long now = android.os.SystemClock.uptimeMillis();
            float dx = velocity * (now - lastFrame) / 1000f;
            lastFrame = now;
            // The friction here is fixed at 0.9 per frame. The library takes it from the chart's
            // drag deceleration friction coefficient, which the app can set.
            velocity *= 0.9f;
            translate(lastEvent, dx);
            if (Math.abs(velocity) >= 10f) chart.postOnAnimation(this);
        }
    };

    public BarLineChartTouchListener(Chart chart) {
        this.chart = chart;
        touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
        // Taps here only reach the gesture listener. In the library a single tap also highlights
        // the touched value, and a double tap zooms in when that is enabled.
        detector = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener() != null) listener().onChartSingleTapped(e);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener() != null) listener().onChartLongPressed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener() != null) listener().onChartDoubleTapped(e);
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener() != null) listener().onChartFling(e1, e2, velocityX, velocityY);
                return false;
            }
        });
    }

    /** Stops a fling that is still moving the chart. */
    public void stopDeceleration() {
        velocity = 0;
        chart.removeCallbacks(decelerate);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        // Only x moves here. The library also drags along y, and zooms along y or both axes with a
        // pinch, when those are enabled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopDeceleration();
                downX = lastX = event.getX();
                dragging = zooming = false;
                lastGesture = ChartGesture.NONE;
                if (listener() != null) listener().onChartGestureStart(event, lastGesture);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2 && chart.isScaleXEnabled()) {
                    zooming = true;
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 10f && span > 10f) {
                        float scale = span / lastSpan;
                        float focus = (event.getX(0) + event.getX(1)) / 2f
                                - chart.getViewPortHandler().getContentRect().left;
                        Matrix matrix = chart.getViewPortHandler().getMatrixTouch();
                        matrix.postScale(scale, 1f, focus, 0f);
                        chart.getViewPortHandler().refresh(matrix, chart, true);
                        lastGesture = ChartGesture.X_ZOOM;
                        if (listener() != null) listener().onChartScale(event, scale, 1f);
                    }
                    lastSpan = span;
                } else if (!zooming) {
                    // A drag starts only while dragging is enabled; it stays off for the whole touch otherwise.
                    if (!dragging && chart.isDragEnabled() && Math.abs(event.getX() - downX) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging && chart.isDragEnabled()) {
                        lastGesture = ChartGesture.DRAG;
                        translate(event, event.getX() - lastX);
                    }
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zooming = false;
                dragging = false;
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                if (dragging && chart.isDragEnabled() && chart.isDragDecelerationEnabled()
                        && Math.abs(vx) > 50f) {
                    lastGesture = ChartGesture.FLING;
                    velocity = vx;
                    lastFrame = android.os.SystemClock.uptimeMillis();
                    lastEvent = MotionEvent.obtain(event);
                    // This stub drives the fling with postOnAnimation. The library advances it
                    // from the chart's computeScroll.
                    chart.postOnAnimation(decelerate);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                if (listener() != null) listener().onChartGestureEnd(event, lastGesture);
                break;
        }
        return true;
    }

    private void translate(MotionEvent event, float dx) {
        Matrix matrix = chart.getViewPortHandler().getMatrixTouch();
        matrix.postTranslate(dx, 0f);
        chart.getViewPortHandler().refresh(matrix, chart, true);
        if (listener() != null) listener().onChartTranslate(event, dx, 0f);
    }

    private static float span(MotionEvent event) {
        return Math.abs(event.getX(0) - event.getX(1));
    }

    private OnChartGestureListener listener() {
        return chart.getOnChartGestureListener();
    }
}
