/*
 * Extends a combined chart with tap, long-press and horizontal-drag highlighting that is mirrored
 * onto a partner chart and reported to a parent fragment. onTouchEvent records the touch point and
 * classifies the gesture as undecided, a vertical scroll for the parent, or a horizontal move
 * inside the chart; clicks and long presses act only while it is undecided. Highlight state lives
 * in highlightActive, which setData resets. drawMarkers places a price marker at the right edge
 * and a value marker at the top. The parent fragment and the partner chart must be set before the
 * first click, long press or highlighted move.
 */
package com.jaldafen.chart.mychart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldafen.app.fragment.DetailKLineFragment;
import com.jaldafen.app.util.AppUtils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class MyCombinedChart extends CombinedChart {

    public MyCombinedChart(Context context) {
        this(context, null);
    }

    public MyCombinedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDoubleTapToZoomEnabled(false);
        // Replaces the 5-pixel field default with 3 dp converted to pixels.
        markerPaddingTop = AppUtils.dpToPx(context, 3);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // touchMode 0 means no move passed the slop since the last ACTION_DOWN, so a click
                // toggles the highlight only when no drag has started.
                if (touchMode == 0) {
                    highlightActive = !highlightActive;
                    if (highlightActive) {
                        highlightSelected();
                        syncHighlightChart.highlightAtX(highlightX);
                    } else {
                        // Turning highlighting off also hides the fragment's state and clears the
                        // partner chart.
                        clearHighlight();
                        parentFragment.hideState();
                        syncHighlightChart.clearHighlight();
                    }
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (touchMode == 0) {
                    highlightSelected();
                    syncHighlightChart.highlightAtX(highlightX);
                    // Returning true consumes the long press; after a decided move it is left
                    // unhandled.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Highlights the value at the current touch position and shows its state in the parent fragment.
     */
    private void highlightSelected() {
        // Uses the last coordinates stored by onTouchEvent or by highlightAtX.
        Highlight highlight = getHighlightByTouchPoint(highlightX, highlightY);
        // Does nothing when no value lies near the point or the view has not been measured yet.
        if (highlight != null && getMeasuredWidth() > 0) {
            highlight.setDraw(highlightX, highlightY);
            highlightValue(highlight);
            // only when long pressed, or clicked to set highlightActive to true, can show marker and info text
            highlightActive = true;
            int screenWidth =
                    getContext().getResources().getDisplayMetrics().widthPixels;
            // Compares against half the screen width, not the view width: on a 1080-pixel screen,
            // x 600 counts as right and x 540 does not.
            boolean isChartInRight = highlightX > (screenWidth / 2);
            parentFragment.showState((int) highlight.getX(), isChartInRight);
        }
    }

    /**
     * This is the entry point for the partner chart. y is fixed at 0, and highlightSelected does
     * not call the partner back, so mirroring between two charts does not recurse.
     */
    public void highlightAtX(int x) {
        this.highlightX = x;
        this.highlightY = 0;
        highlightSelected();
    }

    @Override
    public void setData(CombinedData data) {
        super.setData(data);
        // New data leaves highlight mode, so the next click starts a fresh highlight.
        highlightActive = false;
    }

    public void setMarkerPaddingTop(int paddingTop) {
        this.markerPaddingTop = paddingTop;
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        if (!isDrawMarkersEnabled() || !valuesToHighlight()) return;

        for (int i = 0; i < mIndicesToHighlight.length; i++) {
            Highlight highlight = mIndicesToHighlight[i];
            IDataSet set = mData.getDataSetByIndex(highlight.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);
            int index = set.getEntryIndex(e);
            // Skips highlights whose entry lies beyond the part of the data already revealed by
            // the x animation.
            if (e == null || index > set.getEntryCount() * mAnimator.getPhaseX()) {
                continue;
            }

            float[] pos = getMarkerPosition(highlight);
            if (mViewPortHandler.isInBounds(pos[0], pos[1])) {
                if (mMarker != null) {
                    // The marker must be a PriceMarkerView. It is right-aligned with a margin of
                    // 5% of its width and vertically centred on the highlight, so a 200-pixel
                    // marker in a 1000-pixel view is drawn at x 790.
                    PriceMarkerView priceMarkerView = (PriceMarkerView) mMarker;
                    priceMarkerView.refreshContent(e, highlight);
                    int width = priceMarkerView.getMeasuredWidth();
                    mMarker.draw(canvas, getMeasuredWidth() - width * 1.05f,
                            pos[1] - priceMarkerView.getMeasuredHeight() / 2);
                }

                if (xMarker != null) {
                    // The marker must be a ValueMarkerView. It is centred horizontally on the
                    // highlight at markerPaddingTop, with its text supplied by the fragment for
                    // the entry's x truncated to int.
                    ValueMarkerView valueMarkerView = (ValueMarkerView) xMarker;
                    valueMarkerView.refreshWithText(e, highlight,
                            parentFragment.getMarkerText(this, (int) e.getX()));
                    xMarker.draw(canvas, pos[0] - valueMarkerView.getMeasuredWidth() / 2,
                            markerPaddingTop);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored on every event, so clicks and moves highlight at the latest point.
        highlightX = (int) event.getX();
        highlightY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                touchMode = 0;

                // Keeps the parent from intercepting until the move direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 0) {
                    int dx = (int) Math.abs(event.getX() - downX);
                    int dy = (int) Math.abs(event.getY() - downY);

                    // With touchSlop 5, a move of dx 3 and dy 12 becomes a vertical scroll handed
                    // back to the parent, while dx 12 and dy 3 keeps the move in the chart. Equal
                    // distances leave the mode at 0.
                    if (dy > touchSlop && dy > dx) {
                        // mark as 1, then won't handle move event again
                        touchMode = 1;
                        // parent handle move event
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (dx > touchSlop && dx > dy) {
                        touchMode = 2;
                        // mark as 2, then continue handle move event
                        // indicate current chart handle the move event
                        if (highlightActive) {
                            // With drag off, a horizontal move scrubs the highlight instead of
                            // panning the chart.
                            setDragEnabled(false);
                        }
                    }
                } else if (touchMode == 2) {
                    if (highlightActive) {
                        highlightSelected();
                        syncHighlightChart.highlightAtX(highlightX);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Re-enables dragging that a highlighted horizontal move turned off.
                setDragEnabled(true); // restore
                break;
        }
        // Every event still reaches CombinedChart's own handling, whatever the mode.
        return super.onTouchEvent(event);
    }


    public void clearHighlight() {
        this.highlightValue(null);
        highlightActive = false;
    }

    public void setXMarker(IMarker xMarker) {
        this.xMarker = xMarker;
    }

    public void setParentFragment(DetailKLineFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setSyncHighlightChart(MyCombinedChart syncHighlightChart) {
        this.syncHighlightChart = syncHighlightChart;
    }

    private int downX;

    private int downY;

    /**
     * Compared directly with pixel distances, so it is in raw pixels, not dp.
     */
    private int touchSlop = 5;

    /**
     * 表示当前图表是否被点击过
     */
    private boolean highlightActive = false;

    private int markerPaddingTop = 5;

    /**
     * 0 is undecided, 1 is vertical scroll and 2 is horizontal move; it is reset to 0 on each
     * ACTION_DOWN.
     */
    private int touchMode;

    private IMarker xMarker;

    private int highlightX;

    private int highlightY;

    private DetailKLineFragment parentFragment;

    /**
     * 需要同步highlight状态的保存Highlight数据的combinedchart
     */
    private MyCombinedChart syncHighlightChart;
}
