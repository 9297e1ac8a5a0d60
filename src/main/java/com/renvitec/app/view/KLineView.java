/*
 * Draws the scrollable candlestick chart: a body and wick for each bar, a dated grid line every
 * few bars, and up to three indicator lines (SMA 5/10/20, EMA, or Bollinger bands). The view is as
 * wide as all bars together and sits inside a HorizontalScrollView. updateVisibleRange turns the
 * scroll offset into a window of bars, fetches a padded price range for it from
 * KLineRangeProvider, pushes the axis labels to KLineContainerLayout and redraws. Touch handling,
 * zooming and crosshair placement all convert between pixels and bar indices using the same pitch
 * of candleWidth + candleGap. The container, the scroll view and the bottom view must be set
 * through their setters before data arrives, because setData, onDraw and the crosshair methods
 * call them directly.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.jaldafen.app.DolphinApplication;
import com.renvitec.app.R;
import com.renvitec.app.model.KLineItem;
import com.renvitec.app.util.IndicatorCalculator;
import com.renvitec.app.util.KLineRangeProvider;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.PriceRange;

import java.util.List;

public class KLineView extends View {

    /**
     * Zoom limits in pixels for candleWidth; onScale clamps the width to them.
     */
    final private int maxCandleWidth = 48;
    final private int minCandleWidth = 6;
    /**
     * Stays 0 until a move has gone beyond touchSlop since ACTION_DOWN, then becomes 1, after
     * which further moves drag the crosshair.
     */
    private int touchState;
    float downX;
    float downY;
    /**
     * Replaced in the constructor by the system's scaled touch slop.
     */
    private int touchSlop = 5;
    KLineContainerLayout containerLayout;
    /**
     * True while the chart follows the latest bar with no crosshair. showCrosshairAtIndex clears
     * it; scrollToLatest, setIndicatorType and reset set it again. While it is false, touches stop
     * the parents from intercepting and moves drag the crosshair.
     */
    boolean followLatest = true;
    /**
     * Copy of followLatest taken at each ACTION_DOWN.
     */
    boolean followLatestOnDown = true;
    List<KLineItem> dataList;
    /**
     * Number of bars between grid lines, recomputed in every onDraw so that one interval fills a
     * third of the container width.
     */
    private int everyHorizontalRulerNum;
    private int candleGap = 3;
    private int candleWidth = 18;
    /**
     * Pixel width of the first bar's date text, used to shift each date label left by half a label
     * width.
     */
    private int firstLabelWidth = 0;
    /**
     * -1 matches no bar, so no highlight line is drawn.
     */
    private int selectedIndex = -1;
    /**
     * Prices mapped to the top and the bottom of the candle area. updateVisibleRange sets them,
     * including 8% padding.
     */
    private double maxPrice = 0;
    private double minPrice = Integer.MAX_VALUE;
    private int precision;
    private KLineRangeProvider rangeCalculator;
    /**
     * Key of the last window whose range was fetched. Null forces the next updateVisibleRange call
     * to fetch again.
     */
    private String rangeKey;
    private int lineColor, neutralColor, riseColor,
            fallColor, sma5Color, sma10Color, sma20Color, bollUpperColor, bollMiddleColor, bollLowerColor, textSize;
    private boolean darkMode;
    int indicatorType = 0;
    private final Paint textPaint, linePaint;
    /**
     * Last scroll offset passed to updateVisibleRange; onDraw uses it to skip bars outside the
     * window.
     */
    private int scrollX;
    private KlineBottomView bottomView;
    private HorizontalScrollView parentScrollView;


    public KLineView(Context context) {
        this(context, null);
    }

    public KLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        rangeCalculator = new KLineRangeProvider(DolphinApplication.getContext());
        lineColor = getResources().getColor(R.color.k_mint);
        neutralColor = getResources().getColor(R.color.k_north_texas_green);
        riseColor = getResources().getColor(R.color.k_line_rise);
        fallColor = getResources().getColor(R.color.k_line_fall);
        sma5Color = Color.parseColor("#03bb55");
        sma10Color = Color.parseColor("#ff00cc");
        sma20Color = Color.parseColor("#ffd200");
        bollUpperColor = Color.parseColor("#1a9701");
        bollMiddleColor = Color.parseColor("#f74884");
        bollLowerColor = Color.parseColor("#febe00");
        textSize = (int) getResources().getDimension(R.dimen.k_line_text_size);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1f);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);
        // Clickable so the click and long-click listeners get events; onTouchEvent passes every
        // event on to View for that detection.
        setClickable(true);
        setOnLongClickListener(new LongPressListener(this));
        setOnClickListener(new ClickListener(this));

    }

    public int getEveryHorizontalRulerNum() {
        return everyHorizontalRulerNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One bar gives nothing to scale against, so at least two are required before drawing.
        if (dataList == null || dataList.size() < 2) return;
        int height = getMeasuredHeight();
        // With a 630-pixel container and the default pitch of 18 + 3, this is 630 / 3 / 21 = 10,
        // so every tenth bar gets a grid line and a date.
        everyHorizontalRulerNum = containerLayout.getMeasuredWidth() / 3 / (candleWidth + candleGap);
        // The bottom textSize pixels are reserved for the date labels, which are drawn on a
        // baseline at height.
        int everyVerticalRulerDelta = height - textSize;
        Path firstPath = new Path(), secondPath = new Path(), thirdPath = new Path();
        boolean firstPathOn = false, secondPathOn = false, thirdPathOn = false;
        KLineItem data;
        // Pixels per price unit. Y is measured down from maxPrice, so higher
        // prices sit nearer the top.
        double pixelsPerPrice = everyVerticalRulerDelta / (maxPrice - minPrice);
        // With a 420-pixel view and 20-pixel text the candle area is 400 pixels tall. For maxPrice
        // 110 and minPrice 90 that is 20 pixels per unit, so a price of 105 lands at y = 100.
        int initialX = 0, bodyBottomY, bodyTopY;
        int dataSize = dataList.size();
        int lowX, lowY, highX, highY, openX, closeX;
        for (int i = 0; i < dataSize; i++) {
            textPaint.setColor(neutralColor);
            data = dataList.get(i);
            // Bar i spans openX to closeX at a pitch of candleWidth + candleGap. With 18 and 3,
            // bar 2 runs from 45 to 63. Here lowY and highY hold the y positions of open and
            // close.
            openX = (candleWidth + candleGap) * i + candleGap;
            lowY = (int) ((maxPrice - data.open) * pixelsPerPrice);
            closeX = openX + candleWidth;
            highY = (int) ((maxPrice - data.close) * pixelsPerPrice);
            // initialX is the bar's centre, 54 for bar 2. With scrollX 210 and a 600-pixel scroll
            // view, bars ending before 189 or starting after 831 are skipped. Skipped bars add
            // nothing to the indicator paths, so the lines cover only the bars that are drawn.
            initialX = openX + candleWidth / 2;
            // only candles inside the visible scroll window are drawn
            if (closeX < scrollX - candleGap - candleWidth || openX > scrollX + parentScrollView.getWidth() + candleGap + candleWidth) continue;
            // The lower and upper y of the body, taken from open and
            // close whichever is higher.
            bodyBottomY = lowY > highY ? lowY : highY;
            bodyTopY = lowY > highY ? highY : lowY;
            // Bar 0 never gets a grid line. Other bars get one when i is a multiple of
            // everyHorizontalRulerNum, drawn in the neutral colour set at the top of the loop.
            if (i > 0) {
                if (i % everyHorizontalRulerNum == 0) {
                    canvas.drawLine(initialX, 0, initialX, everyVerticalRulerDelta - 4, textPaint);
                    canvas.drawText(dataList.get(i).date, openX - firstLabelWidth / 2, height, textPaint);
                }
            }
            // When open equals close, the body and wick keep the neutral colour.
            if (data.close < data.open) {
                textPaint.setColor(fallColor);
            } else if (data.close > data.open) {
                textPaint.setColor(riseColor);
            }
            // lowX and highX are reused here as the y positions of the bar's low and high, which
            // give the wick.
            lowX = (int) ((maxPrice - data.min) * pixelsPerPrice);
            highX = (int) ((maxPrice - data.max) * pixelsPerPrice);
            canvas.drawLine(initialX, lowX, initialX, highX, textPaint);
            canvas.drawRect(openX, bodyTopY, closeX, bodyBottomY, textPaint);
            // Indicator points are chained across bars: the first qualifying visible bar starts
            // each path with moveTo, and later bars extend it with lineTo. SMA5, SMA10 and SMA20
            // start at indices 4, 9 and 19, the first bars with 5, 10 and 20 bars of history.
            if (indicatorType == 0) {
                if (i >= 4) {
                    lowX = (int) ((maxPrice - data.ma5) * pixelsPerPrice);
                    if (!firstPathOn) {
                        firstPath.moveTo(initialX, lowX);
                        firstPathOn = true;
                    } else {
                        firstPath.lineTo(initialX, lowX);
                    }
                }
                if (i >= 9) {
                    lowX = (int) ((maxPrice - data.ma10) * pixelsPerPrice);
                    if (!secondPathOn) {
                        secondPath.moveTo(initialX, lowX);
                        secondPathOn = true;
                    } else {
                        secondPath.lineTo(initialX, lowX);
                    }
                }
                if (i >= 19) {
                    lowX = (int) ((maxPrice - data.ma20) * pixelsPerPrice);
                    if (!thirdPathOn) {
                        thirdPath.moveTo(initialX, lowX);
                        thirdPathOn = true;
                    } else {
                        thirdPath.lineTo(initialX, lowX);
                    }
                }
            } else if (indicatorType == 1) {
                // The EMA line gets a point from the first visible bar onward.
                lowX = (int) ((maxPrice - data.ema) * pixelsPerPrice);
                if (!firstPathOn) {
                    firstPath.moveTo(initialX, lowX);
                    firstPathOn = true;
                } else {
                    firstPath.lineTo(initialX, lowX);
                }
            } else if (indicatorType == 2) {
                // The Bollinger lines start at index 21. firstPathOn alone tracks all three paths
                // because they always start together.
                if (i >= 21) {
                    lowX = (int) ((maxPrice - data.bollMiddle) * pixelsPerPrice);
                    highX = (int) ((maxPrice - data.bollTop) * pixelsPerPrice);
                    lowY = (int) ((maxPrice - data.bollBottom) * pixelsPerPrice);
                    if (!firstPathOn) {
                        firstPath.moveTo(initialX, lowX);
                        secondPath.moveTo(initialX, highX);
                        thirdPath.moveTo(initialX, lowY);
                        firstPathOn = true;
                    } else {
                        firstPath.lineTo(initialX, lowX);
                        secondPath.lineTo(initialX, highX);
                        thirdPath.lineTo(initialX, lowY);
                    }
                }
            }
            // The selected bar gets a blue line from the top of the chart down to its body.
            if (i == selectedIndex) {
                textPaint.setColor(Color.BLUE);
                canvas.drawLine(initialX, 0, initialX, bodyTopY, textPaint);
            }
        }
        // The paths are stroked after the loop so the indicator lines lie on top of the candles.
        if (indicatorType == 0) {
            linePaint.setColor(sma5Color);
            canvas.drawPath(firstPath, linePaint);
            linePaint.setColor(sma10Color);
            canvas.drawPath(secondPath, linePaint);
            linePaint.setColor(sma20Color);
            canvas.drawPath(thirdPath, linePaint);
        } else if (indicatorType == 1) {
            linePaint.setColor(riseColor);
            canvas.drawPath(firstPath, linePaint);
        } else if (indicatorType == 2) {
            linePaint.setColor(bollMiddleColor);
            canvas.drawPath(firstPath, linePaint);
            linePaint.setColor(bollUpperColor);
            canvas.drawPath(secondPath, linePaint);
            linePaint.setColor(bollLowerColor);
            canvas.drawPath(thirdPath, linePaint);
        }
    }

    /**
     * data must hold at least one bar, and setContainerLayout must already have run. The list is
     * stored, not copied, so reset clears the caller's list.
     */
    public void setData(List<KLineItem> data, String symbol) {
        dataList = data;
        precision = NumberFormatter.getPrecision(symbol);
        // new bars need their own price range even for the same window
        rangeKey = null;
        // Content width depends on the bar count, so a new layout pass is needed.
        requestLayout();
        // -1 asks scrollTo for the view's measured width, aiming at the right end where the newest
        // bars are.
        scrollTo(-1);
        firstLabelWidth = (int) textPaint.measureText(data.get(0).date);
        // The legend starts on the newest bar.
        containerLayout.updateIndicatorLegend(data.get(data.size() - 1), indicatorType);
    }

    /**
     * Switching to EMA or Bollinger first computes those values into the bars; choosing the
     * current type again does nothing. The type is part of rangeKey, so the final
     * updateVisibleRange call fetches a new range and redraws.
     */
    public void setIndicatorType(int type) {
        if (indicatorType == type) return;
        indicatorType = type;
        if (type == 1) {
            IndicatorCalculator.calculateEma(dataList);
        } else if (type == 2) {
            IndicatorCalculator.calculateBoll(dataList);
        }
        hideCrosshair();
        followLatest = true;
        if (dataList != null && dataList.size() > 2)
            containerLayout.updateIndicatorLegend(dataList.get(dataList.size() - 1), type);
        updateVisibleRange(scrollX);
    }

    /**
     * A negative x means the right end, and the view's measured width is used as the offset.
     */
    private void scrollTo(int x) {
        if (x < 0) {
            parentScrollView.setScrollX(getMeasuredWidth());
        } else {
            parentScrollView.setScrollX(x);
        }
    }

    /**
     * Takes the scroll view's offset and adds one extra bar on each side of the window. With
     * scrollX 210, a 600-pixel scroll view and a 21-pixel pitch the window is bars 9 to 39, then
     * clamped to the list. A window past the end, where first would exceed last, restarts from bar
     * 0.
     */
    public void updateVisibleRange(int scrollX) {
        this.scrollX = scrollX;
        if (dataList == null || dataList.size() == 0) return;
        int indexFirstVisible = scrollX / (candleWidth + candleGap) - 1;
        int indexLastVisible = (scrollX + parentScrollView.getMeasuredWidth()) / (candleWidth + candleGap) + 1;
        if (indexFirstVisible < 0) indexFirstVisible = 0;
        if (indexLastVisible > dataList.size() - 1) indexLastVisible = dataList.size() - 1;
        if (indexFirstVisible > indexLastVisible) indexFirstVisible = 0;
        // The range is looked up by the first and last bar times rather than computed from the
        // bars here.
        long startTimeStamp = dataList.get(indexFirstVisible).time, endTimeStamp = dataList.get(indexLastVisible).time;
        // the price range is only recomputed when the visible window, the indicator or the bars change
        String selectionKey = precision + ":" + indexFirstVisible + ":" + indexLastVisible + ":" + indicatorType;
        if (!selectionKey.equals(rangeKey)) {
            rangeKey = selectionKey;
            PriceRange range;
            if (indicatorType == 0) {
                range = rangeCalculator.getSmaRange(startTimeStamp, endTimeStamp);
            } else if (indicatorType == 1) {
                range = rangeCalculator.getEmaRange(startTimeStamp, endTimeStamp);
            } else {
                range = rangeCalculator.getBollRange(startTimeStamp, endTimeStamp);
            }
            // Pads 8% of the span on both sides so the extremes stay off the edges: a range of 90
            // to 110 becomes 88.4 to 111.6.
            float delta = range.max - range.min;
            maxPrice = range.max + delta * 0.08f;
            minPrice = range.min - delta * 0.08f;
            containerLayout.updatePriceAxis(maxPrice, minPrice);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the full content width so the parent scroll view can scroll; the height
        // follows the measure spec.
        setMeasuredDimension(computeContentWidth(), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                followLatestOnDown = followLatest;
                touchState = 0;
                // Outside follow mode the crosshair is active, so the parent views are stopped
                // from taking the drag.
                if (!followLatest) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 0) {
                    // Uses the sum of the x and y distances: a move of 3 in x and 4 in y counts as
                    // 7 against the slop.
                    if ((int) Math.abs(ev.getX() - downX) + (int) Math.abs(ev.getY() - downY) > touchSlop)
                        touchState = 1;
                } else if (touchState == 1) {
                    if (!followLatest)
                        showCrosshairAt(ev.getX(), ev.getY());
                }
                break;
            default:
                break;
        }

        // View's own handling runs for every event, so clicks and long presses are still detected.
        return super.onTouchEvent(ev);
    }

    /**
     * Maps a touch to a 1-based bar index; with the 21-pixel pitch, touchX 50 gives 50 / 21 + 1 =
     * 3, the third bar. x is that bar's centre minus the scroll offset, which places it in the
     * visible window. The price reverses the onDraw mapping: touchY 100 on a 400-pixel area from
     * 110 down to 90 reads 105.
     */
    final void showCrosshairAt(float touchX, float touchY) {
        if (dataList == null || dataList.size() == 0) return;
        int x, y;
        double price;
        int index = (int) (touchX / (candleGap + candleWidth) + 1);
        x = (candleGap + candleWidth) * index - candleWidth / 2 - this.parentScrollView.getScrollX() + 2;
        y = (int) touchY;
        price = maxPrice - touchY * (maxPrice - minPrice) / (getMeasuredHeight() - textSize);
        if (index > dataList.size()) {
            index = dataList.size();
        } else if (index < 1) {
            index = 1;
        }
        containerLayout.showCrosshair(x, y, dataList.get(index - 1), price, indicatorType);
        // The bottom view receives the same 1-based index.
        bottomView.showCursorAtIndex(index);
    }

    /**
     * index is 1-based, as in showCrosshairAt. Leaving follow mode lets later drags move the
     * crosshair. A y of -200 puts the price tag's centre 200 pixels above the layout, and the
     * price passed is 0.
     */
    public void showCrosshairAtIndex(int index) {
        followLatest = false;
        int x = (candleGap + candleWidth) * index - candleWidth / 2 - this.parentScrollView.getScrollX() + 2;
        containerLayout.showCrosshair(x, -200, dataList.get(index - 1), 0, indicatorType);
    }

    /**
     * Also returns the bottom view to the latest bar.
     */
    final void hideCrosshair() {
        containerLayout.hideCrosshair();
        bottomView.resetToLatest();
    }

    /**
     * For 100 bars at the default pitch this is 21 * 100 = 2100 pixels; with no data it is 0.
     */
    private int computeContentWidth() {
        if (dataList != null) {
            return (candleGap + candleWidth) * dataList.size();
        }
        return 0;
    }

    public void setContainerLayout(KLineContainerLayout containerLayout) {
        this.containerLayout = containerLayout;
    }

    public void setParentScrollView(HorizontalScrollView scrollView) {
        this.parentScrollView = scrollView;
    }

    /**
     * Restores the defaults: SMA, follow mode and the 18 + 3 bar size. The bar list is cleared in
     * place, and the crosshair is hidden only if a container has been set.
     */
    public void reset() {
        if (dataList != null) {
            dataList.clear();
        }
        if (containerLayout != null) {
            hideCrosshair();
        }
        followLatest = true;
        indicatorType = 0;
        // new bars (another period, perhaps) need their own price range even for the same window
        rangeKey = null;
        candleWidth = 18;
        candleGap = 3;
        invalidate();
    }

    /**
     * scaleFactor is a relative change: positive values are multiplied by 8 and negative ones
     * halved before use. 0.05 gives 18 * 1.4 = 25 with a gap of 4, and -0.2 gives 18 * 0.9 = 16.
     * Results are clamped to 6..48, and the gap is always a sixth of the width, so a width of 6
     * leaves a 1-pixel gap. If the width does not change, the method returns early.
     */
    public void onScale(float scaleFactor, float pivot) {
        if (scaleFactor > 0) {
            scaleFactor *= 8;
        } else {
            scaleFactor /= 2f;
        }
        int newCandleWidth = (int) ((scaleFactor + 1) * candleWidth);
        if (newCandleWidth > maxCandleWidth) {
            newCandleWidth = maxCandleWidth;
        } else if (newCandleWidth < minCandleWidth) {
            newCandleWidth = minCandleWidth;
        }
        if (newCandleWidth == candleWidth) return;
        int scrollToIndex = (int) ((parentScrollView.getScrollX() + pivot) / (candleGap + candleWidth));
        candleWidth = newCandleWidth;
        candleGap = newCandleWidth / 6;
        // The bottom view takes the same pitch so its bars line up with these.
        bottomView.setBarSize(candleGap, candleWidth);
        // A new width changes the content width, so the view must be measured again.
        requestLayout();
        invalidate();
    }

    public void setBottomView(KlineBottomView bottomView) {
        this.bottomView = bottomView;
    }

    /**
     * Leaves crosshair mode and points the legend back at the newest bar.
     */
    public void scrollToLatest() {
        followLatest = true;
        containerLayout.hideCrosshair();
        if (dataList != null && dataList.size() > 1)
            containerLayout.updateIndicatorLegend(dataList.get(dataList.size() - 1), indicatorType);
    }

    /**
     * Stores the flag and redraws.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        invalidate();
    }
}
