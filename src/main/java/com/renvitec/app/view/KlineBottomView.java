/*
 * Draws a scrollable indicator panel under a K-line chart: KDJ, RSI or MACD lines, MACD bars or
 * volume bars for a list of KLineItem bars at a fixed pitch. updateVisibleRange turns the scroll
 * offset into a window of bar indices, fetches that window's range from KLineRangeProvider, pads
 * it and passes it to the container layout. onDraw then maps each value v to y = (maxPrice - v) *
 * rate. The parent scroll view, the top KLineView and the container layout must all be set before
 * data or touches arrive, because drawing, cursor moves and range updates call them. Once the
 * cursor is shown, dragging slides it across bars in both charts.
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

public class KlineBottomView extends View {

    /**
     * Selects both which indicator values are drawn and which range query updateVisibleRange uses;
     * values other than 0 to 3 draw nothing in onDraw but fall to the MACD range.
     */
    int chartMode;                    // 0=KDJ, 1=RSI, 2=MACD, 3=VOL
    final private int minBarSpacing;
    final private int maxBarSpacing;
    /**
     * Gap in pixels to the left of each bar. barSpacing + barWidth is the pitch, so with the
     * defaults 3 and 18, bar i starts at x = 21 * i + 3 and is centred at 21 * i + 12.
     */
    private int barSpacing;
    List<KLineItem> items;

    private int barWidth;
    private HorizontalScrollView parentScrollView;
    /**
     * Horizontal scroll position in pixels. updateVisibleRange stores it, and onDraw uses it to
     * skip bars outside the viewport.
     */
    private int scrollOffset;
    private KLineView topKLineView;

    /**
     * Padded top and bottom of the plotted value range for the visible window, written by
     * updateVisibleRange. A value equal to maxPrice maps to y = 0, and one equal to minPrice maps
     * to the view's bottom edge.
     */
    private double maxPrice = 0;
    private double minPrice = Integer.MAX_VALUE;
    KLineBottomContainerLayout containerLayout;
    private final Paint linePaint;
    private final Paint fillPaint;
    private int primaryColor;
    private int gridColor;
    private int riseColor;
    private int fallColor;
    private int accentColor;
    private KLineRangeProvider dataProvider;
    private int periodType;
    /**
     * Key of the last window whose range was fetched, in the form period:start:end:mode. A
     * repeated key skips the provider query.
     */
    private String lastRenderKey;
    private boolean darkMode;
    private int touchSlop = 5;
    private float downY;
    /**
     * 0 until the finger moves past touchSlop after a press, then 1 for the rest of that gesture.
     */
    private int touchState;
    float downX;
    /**
     * True while the panel shows the latest bar's values. False while a cursor pins a chosen bar,
     * which turns drags into cursor moves.
     */
    boolean followLatest = true;
    /**
     * Snapshot of followLatest taken at each ACTION_DOWN, recording which mode the current gesture
     * started in.
     */
    boolean wasFollowing = true;

    public KlineBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxBarSpacing = 48;
        minBarSpacing = 6;
        barSpacing = 3;
        barWidth = 18;
        chartMode = 0;
        setClickable(true);
        // Supplies the per-mode value range for a span of bar times, queried in
        // updateVisibleRange.
        this.dataProvider = new KLineRangeProvider(DolphinApplication.getInstance());
        primaryColor = getResources().getColor(R.color.x51);
        gridColor = getResources().getColor(R.color.x60);
        riseColor = Color.parseColor("#ff0000");
        fallColor = Color.parseColor("#1a9701");
        accentColor = Color.parseColor("#febe00");
        // Stroke paint for the indicator lines. fillPaint below draws the bars and grid lines, and
        // its colour is set again before each use.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);   // 抗锯齿
        fillPaint.setStyle(Paint.Style.FILL);
        // The platform's scaled slop replaces the initial 5, so drag detection matches other views
        // on the device.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Both listeners receive this view. onTouchEvent passes every event to super, so they
        // still fire.
        setOnLongClickListener(new KlineLongClickListener(this));
        setOnClickListener(new KlineClickListener(this));
    }

    public KlineBottomView(Context context) {
        this(context, null);
    }

    public KlineBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn with fewer than two bars.
        if (items != null && items.size() >= 2) {
            int measuredHeight = getMeasuredHeight();
            Path firstPath = new Path();
            Path secondPath = new Path();
            Path thirdPath = new Path();
            boolean firstStarted = false;
            boolean secondStarted = false;
            boolean thirdStarted = false;
            // Pixels per unit of value. For example, height 200 with a range of 0 to 100 gives
            // rate 2, so a value of 25 lands at y = (100 - 25) * 2 = 150.
            double rate = measuredHeight / (maxPrice - minPrice);
            int size = this.items.size();
            for (int i = 0; i < size; i++) {
                KLineItem kLineItem = this.items.get(i);
                int centerX = ((barSpacing + barWidth) * i) + barSpacing + (barWidth / 2);

                // 每隔N根画网格竖线
                if (i > 0 && i % this.topKLineView.getEveryHorizontalRulerNum() == 0) {
                    // N comes from the top KLineView, so these grid lines fall on the same bars as
                    // the main chart's. They are drawn whether or not the bar is in view.
                    int lineX = ((barSpacing + barWidth) * i) + barSpacing + (barWidth / 2);
                    fillPaint.setColor(gridColor);
                    canvas.drawLine(lineX, 0.0f, lineX, measuredHeight, fillPaint);
                }

                // 可见区域检查
                if (centerX >= scrollOffset - barSpacing - barWidth
                        && centerX <= parentScrollView.getWidth() + scrollOffset + barSpacing + barWidth) {
                    // Each mode builds its paths from the first visible bar that qualifies. The
                    // test above lets bars up to one pitch past either viewport edge through, so
                    // partly shown edge bars are still drawn.
                    if (chartMode == 2) {
                        // MACD 柱 + DIF/DEA 线
                        int left = ((barSpacing + barWidth) * i) + barSpacing;
                        int right = left + barWidth;
                        int bottom;
                        int top;
                        // Bars grow from the zero line at y = maxPrice * rate: upward in riseColor
                        // for a positive MACD, downward in fallColor otherwise. This keeps top
                        // above bottom in both branches.
                        if (kLineItem.macd > 0.0) {
                            top = (int) ((maxPrice - kLineItem.macd) * rate);
                            bottom = (int) (maxPrice * rate);
                            fillPaint.setColor(riseColor);
                        } else {
                            top = (int) (maxPrice * rate);
                            bottom = (int) ((maxPrice - kLineItem.macd) * rate);
                            fillPaint.setColor(fallColor);
                        }
                        canvas.drawRect(left, top, right, bottom, fillPaint);
                        // The first visible bar starts the DIF and DEA paths with moveTo and later
                        // bars extend them, so the lines never run in from off-screen bars.
                        if (!firstStarted) {
                            firstStarted = true;
                            firstPath.moveTo(centerX, (float) ((maxPrice - kLineItem.dif) * rate));
                            secondPath.moveTo(centerX, (float) ((maxPrice - kLineItem.dea) * rate));
                        } else {
                            firstPath.lineTo(centerX, (float) ((maxPrice - kLineItem.dif) * rate));
                            secondPath.lineTo(centerX, (float) ((maxPrice - kLineItem.dea) * rate));
                        }
                    } else if (chartMode == 0) {
                        // KDJ 从第9根开始绘制
                        if (i >= 9) {
                            if (!firstStarted) {
                                firstStarted = true;
                                firstPath.moveTo(centerX, (float) ((maxPrice - kLineItem.kValue) * rate));
                                secondPath.moveTo(centerX, (float) ((maxPrice - kLineItem.dValue) * rate));
                                thirdPath.moveTo(centerX, (float) ((maxPrice - kLineItem.jValue) * rate));
                            } else {
                                firstPath.lineTo(centerX, (float) ((maxPrice - kLineItem.kValue) * rate));
                                secondPath.lineTo(centerX, (float) ((maxPrice - kLineItem.dValue) * rate));
                                thirdPath.lineTo(centerX, (float) ((maxPrice - kLineItem.jValue) * rate));
                            }
                        }
                    } else if (chartMode == 3) {
                        // 成交量柱，从底部画起，涨红跌绿
                        int left = ((barSpacing + barWidth) * i) + barSpacing;
                        // A bar that closed at or above its open counts as rising. Each volume bar
                        // runs from its value's y down to the view's bottom edge.
                        fillPaint.setColor(kLineItem.close >= kLineItem.open ? riseColor : fallColor);
                        canvas.drawRect(left, (float) ((maxPrice - kLineItem.vol) * rate), left + barWidth, measuredHeight, fillPaint);
                    } else if (chartMode == 1) {
                        // RSI6 / RSI12 / RSI24 分别从第6、12、24根开始绘制
                        if (i >= 6) {
                            if (!firstStarted) {
                                firstStarted = true;
                                firstPath.moveTo(centerX, (float) ((maxPrice - kLineItem.rsi6) * rate));
                            } else {
                                firstPath.lineTo(centerX, (float) ((maxPrice - kLineItem.rsi6) * rate));
                            }
                        }
                        // Each RSI line keeps its own started flag because each begins at a
                        // different bar.
                        if (i >= 12) {
                            if (!secondStarted) {
                                secondPath.moveTo(centerX, (float) ((maxPrice - kLineItem.rsi12) * rate));
                                secondStarted = true;
                            } else {
                                secondPath.lineTo(centerX, (float) ((maxPrice - kLineItem.rsi12) * rate));
                            }
                        }
                        if (i >= 24) {
                            if (!thirdStarted) {
                                thirdStarted = true;
                                thirdPath.moveTo(centerX, (float) ((maxPrice - kLineItem.rsi24) * rate));
                            } else {
                                thirdPath.lineTo(centerX, (float) ((maxPrice - kLineItem.rsi24) * rate));
                            }
                        }
                    }
                }
            }
            // Paths are stroked only after the loop, so each line is drawn as one continuous path.
            // VOL mode builds no paths.
            if (chartMode == 2) {
                linePaint.setColor(this.primaryColor);
                canvas.drawPath(firstPath, linePaint);
                linePaint.setColor(this.accentColor);
                canvas.drawPath(secondPath, linePaint);
            } else if (chartMode == 0) {
                linePaint.setColor(this.fallColor);
                canvas.drawPath(firstPath, linePaint);
                linePaint.setColor(this.riseColor);
                canvas.drawPath(secondPath, linePaint);
                linePaint.setColor(this.primaryColor);
                canvas.drawPath(thirdPath, linePaint);
            } else if (chartMode == 1) {
                linePaint.setColor(this.fallColor);
                canvas.drawPath(firstPath, linePaint);
                linePaint.setColor(this.riseColor);
                canvas.drawPath(secondPath, linePaint);
                linePaint.setColor(this.accentColor);
                canvas.drawPath(thirdPath, linePaint);
            }
        }
    }

    /**
     * Requires a non-empty list, since the last bar's values are sent to the container layout. The
     * period is parsed into periodType, which becomes part of the render key.
     */
    public void setData(List<KLineItem> data, String period) {
        this.items = data;
        this.periodType = NumberFormatter.parsePeriodType(period);
        // new bars need their own range even for the same window
        this.lastRenderKey = null;
        // The measured width is bar count times pitch, so new data needs a fresh layout.
        requestLayout();
        // Posted to the scroll view's queue rather than run now, so the scroll happens after this
        // call has returned.
        this.postScrollTo(-1);
        containerLayout.showIndicators(data.get(data.size() - 1), this.chartMode);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置view的宽度和高度（宽度为内容宽度，高度使用系统默认的高度）
        setMeasuredDimension(this.getMeasuredContentWidth(), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private void postScrollTo(int x) {
        // Casts the grandparent, so this view must sit inside one container placed directly in a
        // HorizontalScrollView, otherwise the cast throws.
        HorizontalScrollView scrollView = (HorizontalScrollView) getParent().getParent();
        scrollView.post(new ScrollPostRunnable(this, x, scrollView));
    }

    public void setContainerLayout(KLineBottomContainerLayout layout) {
        this.containerLayout = layout;

    }

    private int getMeasuredContentWidth() {

        // Width is pitch times bar count; for example, 100 bars at 3 + 18 give 2100 pixels. With
        // no data the view is zero wide.
        return this.items != null ? (this.barSpacing + this.barWidth) * this.items.size() : 0;
    }

    public void setChartMode(int mode) {
        this.chartMode = mode;
        // The mode is kept even with fewer than two bars. In that case nothing is recomputed or
        // redrawn here.
        if (this.items == null || this.items.size() < 2) {
            return;
        }

        // 重新计算指标
        this.followLatest = true;
        // Only RSI and MACD are recomputed, over the whole list. KDJ and VOL draw whatever kValue,
        // dValue, jValue or vol the items already hold.
        if (mode == 1) {
            IndicatorCalculator.calculateRsi(this.items);
        } else if (mode == 2) {
            IndicatorCalculator.calculateMacd(this.items);
        }

        hideCursor();
        this.containerLayout.showIndicators(this.items.get(this.items.size() - 1), this.chartMode);
        // 刷新绘制
        updateVisibleRange(this.scrollOffset);
    }

    /**
     * Besides hiding the cursor in the container, this also scrolls the top chart back to its
     * latest bar.
     */
    final void hideCursor() {
        containerLayout.hideCursor();
        topKLineView.scrollToLatest();
    }

    /**
     * index is 1-based: index 1 reads items.get(0).
     */
    public void showCursorAtIndex(int index) {
        this.followLatest = false;
        // 光标位于柱身中心（与触摸滑动时一致）
        int x = ((this.barSpacing + this.barWidth) * index) - (this.barWidth / 2) - this.parentScrollView.getScrollX() + 2;
        this.containerLayout.moveCursor(x, this.items.get(index - 1), this.chartMode);
    }

    final void showCursorAt(float motionX) {
        if (this.items == null || this.items.size() == 0) {
            return;
        }
        // Converts a touch x into a 1-based bar index. With pitch 21, x = 50 gives (int)(2.38 + 1)
        // = 3.
        int index = (int) ((motionX / (this.barSpacing + this.barWidth)) + 1);
        int x = ((this.barSpacing + this.barWidth) * index) - (this.barWidth / 2) - this.parentScrollView.getScrollX() + 2;
        // The clamp keeps the index within 1 to size for the item lookup and the crosshair. x was
        // already computed from the unclamped index.
        if (index > this.items.size()) {
            index = this.items.size();
        } else if (index < 1) {
            index = 1;
        }

        containerLayout.moveCursor(x, this.items.get(index - 1), this.chartMode);
        // The top chart's crosshair moves to the same 1-based index.
        topKLineView.showCrosshairAtIndex(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.wasFollowing = this.followLatest;
                this.touchState = 0;
                // 光标模式下，禁止父视图拦截触摸事件
                if (!this.followLatest) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchState == 0) {
                    // 移动超过触摸阈值后进入拖动状态
                    int totalMove = ((int) Math.abs(event.getX() - this.downX)) + ((int) Math.abs(event.getY() - this.downY));
                    if (totalMove > this.touchSlop) {
                        this.touchState = 1;
                    }
                } else if (this.touchState == 1 && !this.followLatest) {
                    // 光标模式下跟随手指移动光标
                    showCursorAt(event.getX());
                }
                break;
            default:
                break;
        }
        // Returns the super result, so the click and long-click listeners set in the constructor
        // still receive the gesture.
        return super.onTouchEvent(event);
    }

    public void setParentScrollView(HorizontalScrollView parent) {
        parentScrollView = parent;

    }

    public void setTopKLineView(KLineView view) {
        topKLineView = view;

    }

    public void resetToLatest() {
        this.followLatest = true;
        this.containerLayout.hideCursor();
        // Readouts are refreshed only with more than two bars, a stricter bound than the two-bar
        // minimum in setChartMode.
        if (this.items != null && this.items.size() > 2) {
            this.containerLayout.showIndicators(this.items.get(this.items.size() - 1), this.chartMode);
        }
    }

    /**
     * Changing the pitch changes the content width, hence requestLayout as well as invalidate.
     */
    public void setBarSize(int spacing, int width) {
        this.barWidth = width;
        this.barSpacing = spacing;
        requestLayout();
        invalidate();
    }

    /**
     * Restores the default bar size and switches to VOL mode. Because the mode is part of the
     * render key, the next updateVisibleRange fetches the VOL range.
     */
    public void resetZoom() {
        barWidth = 18;
        barSpacing = 3;
        followLatest = true;
        chartMode = 3;
        barWidth = 18;
        barSpacing = 3;
        requestLayout();
        invalidate();

    }

    public void updateVisibleRange(int offset) {
        // Stored even when there is no data, so onDraw's visibility test has it later.
        this.scrollOffset = offset;
        if (this.items == null || this.items.size() == 0) {
            return;
        }
        // 计算可视范围内的起始/结束索引
        int startIdx = (offset / (this.barWidth + this.barSpacing)) - 1;
        // Widens the window by one bar on each side. With pitch 21, offset 210 and viewport 420,
        // startIdx = 10 - 1 = 9 and endIdx = 630 / 21 + 1 = 31, both then clamped to the list.
        int endIdx = ((this.parentScrollView.getMeasuredWidth() + offset) / (this.barWidth + this.barSpacing)) + 1;
        if (startIdx < 0) {
            startIdx = 0;
        }
        if (endIdx > this.items.size() - 1) {
            endIdx = this.items.size() - 1;
        }
        // If the offset lies past the last bar, startIdx exceeds the clamped endIdx, and the
        // window falls back to starting at the first bar.
        if (startIdx > endIdx) {
            startIdx = 0;
        }
        long start = this.items.get(startIdx).time;
        long end = this.items.get(endIdx).time;
        // Scrolling within the same bars, or repeating a call, yields the same key and skips the
        // query and redraw.
        String renderKey = this.periodType + ":" + startIdx + ":" + endIdx + ":" + this.chartMode;
        if (renderKey.equals(this.lastRenderKey)) {
            return;
        }
        this.lastRenderKey = renderKey;
        PriceRange range;
        if (this.chartMode == 0) {

            range = this.dataProvider.getKdjRange(start, end);
        } else if (this.chartMode == 1) {
            range = this.dataProvider.getRsiRange(start, end);
        } else if (this.chartMode == 3) {
            range = this.dataProvider.getVolRange(start, end);
        } else {
            range = this.dataProvider.getMacdRange(start, end);
        }
        // Pads the range by 20% of its span above and 8% below. For example, 20 to 80 (span 60)
        // becomes 15.2 to 92.
        float priceSpan = range.max - range.min;
        this.maxPrice = range.max + 0.2f * priceSpan;
        this.minPrice = range.min - priceSpan * 0.08f;
        // The container receives the padded values, so its labels match what onDraw plots.
        this.containerLayout.setPriceRange(this.maxPrice, this.minPrice);
        invalidate();
    }

    public void setDarkMode(boolean dark) {
        this.darkMode = dark;
        invalidate();
    }

}
