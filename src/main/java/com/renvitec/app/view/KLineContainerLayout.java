/*
 * Hosts the candlestick chart and draws its overlays: five price-axis labels, two range dividers,
 * a price tag and a date tag that together form the crosshair, and two OHLC info panels, one on
 * each side. After inflation it looks up every child view, registers itself with the KLineView so
 * the chart can push updates back, and applies the colour scheme. KLineView drives it through four
 * calls: updatePriceAxis when the visible price range changes, showCrosshair and hideCrosshair as
 * the user touches, and updateIndicatorLegend for the legend line. It also watches for two-finger
 * gestures by feeding a ScaleGestureDetector from both the intercept path and the touch path.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.KLineItem;
import com.renvitec.app.util.NumberFormatter;

public class KLineContainerLayout extends FrameLayout {

    /**
     * When true, onInterceptTouchEvent claims every event for this layout instead of asking
     * FrameLayout, so the gesture stops reaching the children.
     */
    boolean interceptLocked = false;

    float scaleFactor = 1.0f;
    private ScaleGestureDetector scaleDetector;
    private TextView priceLabelTop, priceLabelThreeQuarters,
            priceLabelHalf, priceLabelQuarter, priceLabelBottom;
    private View topDivider, bottomDivider, rightInfoPanel, leftInfoPanel;
    private TextView rightName, rightOpen, rightClose;
    private TextView rightHigh, rightLow, rightChange, rightChangePercent;
    private TextView leftName, leftOpen, leftClose;
    private TextView leftHigh, leftLow, leftChange, leftChangePercent;
    private TextView rightPriceTag, leftPriceTag;
    private FrameLayout priceTagFrame, dateTagFrame;
    private TextView indicatorLegend;
    private boolean darkMode = false;
    /**
     * Candle colours for the info panels. They are read in field initialisers, which run after the
     * superclass constructor, so getResources() is already usable.
     */
    private int riseColor = getResources().getColor(R.color.k_line_rise);
    private int fallColor = getResources().getColor(R.color.k_line_fall);

    /**
     * Found by id in onFinishInflate. It calls back into this layout for axis labels, the legend
     * and the crosshair.
     */
    KLineView klineView;

    public KLineContainerLayout(Context context) {
        this(context, null);
    }

    public KLineContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KLineContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The detector is fed from both onInterceptTouchEvent and onTouchEvent, so it sees the
        // start of a pinch even while a child owns the touch.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    /**
     * Every lookup below assumes the inflated layout contains these ids. The child views do not
     * exist before this point, which is why setDarkMode checks for null; the darkMode value is
     * reapplied at the end so a value set earlier takes effect.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceLabelTop = (TextView) findViewById(R.id.priceLabelTop);
        priceLabelThreeQuarters = (TextView) findViewById(R.id.priceLabelThreeQuarters);
        priceLabelHalf = (TextView) findViewById(R.id.priceLabelHalf);
        priceLabelQuarter = (TextView) findViewById(R.id.priceLabelQuarter);
        priceLabelBottom = (TextView) findViewById(R.id.priceLabelBottom);
        topDivider = findViewById(R.id.rangeTop);
        bottomDivider = findViewById(R.id.rangeBottom);
        rightName = (TextView) findViewById(R.id.rightStockName);
        rightOpen = (TextView) findViewById(R.id.rightStockOpen);
        rightClose = (TextView) findViewById(R.id.rightStockClose);
        rightHigh = (TextView) findViewById(R.id.rightStockHigh);
        rightLow = (TextView) findViewById(R.id.rightStockLow);
        rightChange = (TextView) findViewById(R.id.rightStockChange);
        rightChangePercent = (TextView) findViewById(R.id.rightStockChangePercent);
        leftName = (TextView) findViewById(R.id.leftStockName);
        leftOpen = (TextView) findViewById(R.id.leftStockOpen);
        leftClose = (TextView) findViewById(R.id.leftStockClose);
        leftHigh = (TextView) findViewById(R.id.leftStockHigh);
        leftLow = (TextView) findViewById(R.id.leftStockLow);
        leftChange = (TextView) findViewById(R.id.leftStockChange);
        leftChangePercent = (TextView) findViewById(R.id.leftStockChangePercent);
        leftPriceTag = (TextView) findViewById(R.id.leftTimeLabel);
        rightPriceTag = (TextView) findViewById(R.id.rightTimeLabel);
        priceTagFrame = (FrameLayout) findViewById(R.id.priceTagFrame);
        dateTagFrame = (FrameLayout) findViewById(R.id.dateTagFrame);
        indicatorLegend = (TextView) findViewById(R.id.indicatorLegend);
        rightInfoPanel = findViewById(R.id.rightInfoPanel);
        leftInfoPanel = findViewById(R.id.leftInfoPanel);
        klineView = (KLineView) findViewById(R.id.klineViewContainer);
        // Registers this layout so the chart can call showCrosshair, updatePriceAxis and
        // updateIndicatorLegend.
        klineView.setContainerLayout(this);

        setDarkMode(darkMode);
    }

    /**
     * Places the crosshair tags at (x, y) in this layout's coordinates and fills one panel for a
     * single bar; price is the text shown on the price tag. Open above close gives fallColor, open
     * below close gives riseColor, and equal values stay white. For open 10 and close 12 the panel
     * shows a change of 2 and 20%.
     */
    public void showCrosshair(int x, int y, KLineItem data, double price, int indicatorType) {
        if (priceTagFrame.getVisibility() != View.VISIBLE) {
            priceTagFrame.setVisibility(View.VISIBLE);
            dateTagFrame.setVisibility(View.VISIBLE);
        }
        // offsetTopAndBottom and offsetLeftAndRight move a view relative to where it is now, so
        // the current centre is measured first and subtracted. A tag with top 300 and height 40
        // has its centre at 320; for y = 100 it moves by -220, which puts its centre on the touch.
        int top = priceTagFrame.getTop();
        int priceTagOffset = top + priceTagFrame.getMeasuredHeight() / 2;
        int left = dateTagFrame.getLeft();
        int dateTagOffset = left + dateTagFrame.getMeasuredWidth() / 2;
        int color = Color.WHITE;
        if (data.open > data.close) {
            color = fallColor;
        } else if (data.open < data.close) {
            color = riseColor;
        }
        double change = data.close - data.open;
        double changePercent = 100 * change / data.open;
        // Touches in the right half use the right price tag and the right info panel. The other
        // side's pair is hidden so only one set shows at a time.
        if (x > getMeasuredWidth() / 2) {
            leftPriceTag.setVisibility(View.INVISIBLE);
            rightPriceTag.setVisibility(View.VISIBLE);
            rightPriceTag.setText(NumberFormatter.formatPrice(price));
            rightInfoPanel.setVisibility(View.VISIBLE);
            leftInfoPanel.setVisibility(View.INVISIBLE);
            rightName.setText(data.date);
            rightOpen.setText(NumberFormatter.formatPrice(data.open));
            rightClose.setText(NumberFormatter.formatPrice(data.close));
            rightHigh.setText(NumberFormatter.formatPrice(data.max));
            rightLow.setText(NumberFormatter.formatPrice(data.min));
            rightChange.setText(NumberFormatter.formatPrice(change));
            rightChangePercent.setText(NumberFormatter.formatPrice(changePercent) + "%");
            rightOpen.setTextColor(color);
            rightChange.setTextColor(color);
            rightChangePercent.setTextColor(color);
        } else {
            leftPriceTag.setVisibility(View.VISIBLE);
            leftPriceTag.setText(NumberFormatter.formatPrice(price));
            rightPriceTag.setVisibility(View.INVISIBLE);
            rightInfoPanel.setVisibility(View.INVISIBLE);
            leftInfoPanel.setVisibility(View.VISIBLE);
            leftName.setText(data.date);
            leftOpen.setText(NumberFormatter.formatPrice(data.open));
            leftClose.setText(NumberFormatter.formatPrice(data.close));
            leftHigh.setText(NumberFormatter.formatPrice(data.max));
            leftLow.setText(NumberFormatter.formatPrice(data.min));
            leftChange.setText(NumberFormatter.formatPrice(change));
            leftChangePercent.setText(NumberFormatter.formatPrice(changePercent) + "%");
            leftOpen.setTextColor(color);
            leftChange.setTextColor(color);
            leftChangePercent.setTextColor(color);
        }
        priceTagFrame.offsetTopAndBottom(y - priceTagOffset);
        dateTagFrame.offsetLeftAndRight(x - dateTagOffset);
        // The legend follows the bar under the crosshair rather than the latest bar.
        updateIndicatorLegend(data, indicatorType);

    }

    /**
     * Leaves the legend showing the last bar touched; KLineView.scrollToLatest resets the legend
     * separately after calling this.
     */
    public void hideCrosshair() {
        priceTagFrame.setVisibility(INVISIBLE);
        dateTagFrame.setVisibility(INVISIBLE);
        rightInfoPanel.setVisibility(INVISIBLE);
        leftInfoPanel.setVisibility(INVISIBLE);
    }

    /**
     * Splits the range into four equal steps for the five labels, from bottom to top. With
     * limitMax 110 and limitMin 90 each step is 5, giving 90, 95, 100, 105 and 110.
     */
    public void updatePriceAxis(double limitMax, double limitMin) {

        double everyVerticalRuler = (limitMax - limitMin) / 4;

        priceLabelBottom.setText(NumberFormatter.formatPrice(limitMin));
        priceLabelQuarter.setText(NumberFormatter.formatPrice(limitMin + everyVerticalRuler));
        priceLabelHalf.setText(NumberFormatter.formatPrice(limitMin + 2 * everyVerticalRuler));
        priceLabelThreeQuarters.setText(NumberFormatter.formatPrice(limitMin + 3 * everyVerticalRuler));
        priceLabelTop.setText(NumberFormatter.formatPrice(limitMax));
    }

    /**
     * Returning true takes the gesture away from the children. ACTION_POINTER_DOWN (a second
     * finger) goes to the detector and is always intercepted, so the rest of a pinch arrives
     * through onTouchEvent. ACTION_DOWN also goes to the detector; then, like every other action,
     * it either defers to FrameLayout or, when interceptLocked is set, takes the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = true;
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_POINTER_DOWN:
                scaleDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                scaleDetector.onTouchEvent(ev);
                // falls through to the regular interception check
            default:
                if (!interceptLocked) {
                    intercept = super.onInterceptTouchEvent(ev);
                } else {
                    intercept = true;
                }
                break;
        }
        return intercept;
    }

    /**
     * Once this layout owns the gesture, every event passes through the detector before the normal
     * View handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * indicatorType 0 shows the three simple moving averages, 1 shows the EMA, and 2 shows two
     * Bollinger values, middle and bottom. Any other value leaves the previous text in place. The
     * SMA colours match the ones KLineView uses to draw those lines.
     */
    public void updateIndicatorLegend(KLineItem data, int indicatorType) {
        if (indicatorType == 0) {
            indicatorLegend.setText(Html.fromHtml("<font color='#03bb55'>SMA5="
                    + NumberFormatter.formatPrice(data.ma5) + "</font>  <font color='#ff00cc'>SMA10="
                    + NumberFormatter.formatPrice(data.ma10) + "</font>  <font color='#ffd200'>SMA20="
                    + NumberFormatter.formatPrice(data.ma20) + "</font>"));
        } else if (indicatorType == 1) {
            indicatorLegend.setText(Html.fromHtml("<font color='#ff0000'>EMA20="
                    + NumberFormatter.formatPrice(data.ema) + "</font>"));
        } else if (indicatorType == 2) {
            indicatorLegend.setText(Html.fromHtml("<font color='#41b1ff'>BOLL("
                    + NumberFormatter.formatPrice(data.bollMiddle) + ", " + NumberFormatter.formatPrice(data.bollBottom) + ")</font>"));
        }
    }

    /**
     * Dark mode turns the dividers and labels white; otherwise labels use the k_line_alabster
     * colour and dividers the axis colour. Before onFinishInflate the views are null, so only the
     * flag is stored here and onFinishInflate applies it later.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        int dividerColor;
        int textColor = getResources().getColor(R.color.k_line_alabster);
        if (darkMode) {
            dividerColor = Color.WHITE;
            textColor = Color.WHITE;
        } else {
            dividerColor = getResources().getColor(R.color.k_line_axis);
        }
        if (priceLabelTop != null) {
            priceLabelTop.setTextColor(textColor);
            priceLabelThreeQuarters.setTextColor(textColor);
            priceLabelHalf.setTextColor(textColor);
            priceLabelQuarter.setTextColor(textColor);
            priceLabelBottom.setTextColor(textColor);
            bottomDivider.setBackgroundColor(dividerColor);
            topDivider.setBackgroundColor(dividerColor);
        }
    }

}
