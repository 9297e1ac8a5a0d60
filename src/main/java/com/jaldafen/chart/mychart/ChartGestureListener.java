/*
 * Keeps several charts' viewports aligned with one source chart: every gesture callback copies the
 * source chart's touch matrix into each visible synced chart. When a gesture starts, it also stops
 * the fling deceleration of every synced chart, so a fling still running there does not move it
 * away from the copied matrix. syncedCharts must not be null and must hold no null elements, since
 * its length is read and each element is dereferenced.
 */
package com.jaldafen.chart.mychart;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * <p>
 * 当其中一个图标发生移动时，让其他图表同步移动
 * </p>
 */
public class ChartGestureListener implements OnChartGestureListener {

    private static final String TAG = ChartGestureListener.class.getSimpleName();

    public ChartGestureListener(Chart sourceChart, Chart[] syncedCharts) {
        this.sourceChart = sourceChart;
        this.syncedCharts = syncedCharts;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncViewPorts();
        // The cast requires every synced chart's touch listener to be a BarLineChartTouchListener;
        // any other type throws ClassCastException.
        for (int i = 0; i < syncedCharts.length; i ++) {
            ((BarLineChartTouchListener) syncedCharts[i].getOnTouchListener()).stopDeceleration();
        }
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncViewPorts();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        syncViewPorts();
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        syncViewPorts();
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        syncViewPorts();
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        syncViewPorts();
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncViewPorts();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncViewPorts();
    }

    public void syncViewPorts() {
        float [] matrixValues = new float[9];
        float [] newMatrixValues = new float[9];
        // The source's nine values are read once. Each visible target then gets all nine copied,
        // scale, skew, translation and perspective, so its matrix ends up equal to the source's.
        sourceChart.getViewPortHandler().getMatrixTouch().getValues(matrixValues);
        for (Chart chart : syncedCharts) {
            // Charts that are invisible or gone are skipped and keep their old viewport until a
            // later gesture syncs them while they are visible.
            if (chart.getVisibility() == View.VISIBLE) {
                Matrix matrix = chart.getViewPortHandler().getMatrixTouch();
                matrix.getValues(newMatrixValues);
                newMatrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_X];
                newMatrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_Y];
                newMatrixValues[Matrix.MSKEW_X] = matrixValues[Matrix.MSKEW_X];
                newMatrixValues[Matrix.MSKEW_Y] = matrixValues[Matrix.MSKEW_Y];
                newMatrixValues[Matrix.MTRANS_X] = matrixValues[Matrix.MTRANS_X];
                newMatrixValues[Matrix.MTRANS_Y] = matrixValues[Matrix.MTRANS_Y];
                newMatrixValues[Matrix.MPERSP_0] = matrixValues[Matrix.MPERSP_0];
                newMatrixValues[Matrix.MPERSP_1] = matrixValues[Matrix.MPERSP_1];
                newMatrixValues[Matrix.MPERSP_2] = matrixValues[Matrix.MPERSP_2];
                matrix.setValues(newMatrixValues);
                // Passing true makes the viewport handler apply the new matrix and redraw the
                // chart.
                chart.getViewPortHandler().refresh(matrix, chart, true);
            }
        }
    }

    // All other charts to be synchronized
    private Chart[] syncedCharts;

    // Source chart
    private Chart sourceChart;
}
