/*
 * Holds the indicator chart under a k-line, together with its high, middle and low price labels,
 * an indicator readout and a cursor line. After inflation it finds these children, passes itself
 * to the chart view through setContainerLayout, and applies the current color mode. Callers then
 * use setPriceRange to fill the axis labels. moveCursor places the cursor and rewrites the readout
 * for the chosen indicator type. hideCursor makes the cursor invisible while keeping its space.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.KLineItem;
import com.renvitec.app.util.NumberFormatter;

/**
 * k线底下对指示器的容器，主要用于显示价格标签和十字光标
 * 
 *
 */
public class KLineBottomContainerLayout extends FrameLayout {

	private TextView highText, midText, lowText, indicatorText;
	private KlineBottomView klineView;
	private View cursorView;
	private boolean darkMode = false;

	public KLineBottomContainerLayout(Context context) {
		this(context, null);
	}

	public KLineBottomContainerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KLineBottomContainerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		highText = (TextView) findViewById(R.id.kline_bottom_high_price);
		midText = (TextView) findViewById(R.id.kline_bottom_mid_price);
		lowText = (TextView) findViewById(R.id.kline_bottom_low_price);
		klineView = (KlineBottomView) findViewById(R.id.kline_bottom_view);
		indicatorText = (TextView) findViewById(R.id.kline_bottom_view_indicator);
		cursorView = findViewById(R.id.kline_bottom_cursor);

		klineView.setContainerLayout(this);
		// Reapplies colors chosen by any setDarkMode call made before the child views were found.
		setDarkMode(darkMode);
	}

	public void setPriceRange(double high, double low) {
		highText.setText(NumberFormatter.format(high));
		// The middle label is the midpoint of the range: high 120 and low 100 give 110.
		midText.setText(NumberFormatter.format((high - low) / 2 + low));
		lowText.setText(NumberFormatter.format(low));
	}

	public void hideCursor() {
		cursorView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 移动指示器
	 */
	public void moveCursor(int x, KLineItem item, int type) {

		if (cursorView.getVisibility() != View.VISIBLE) {
			cursorView.setVisibility(View.VISIBLE);
		}

		int left = cursorView.getLeft();

		// Shifts the cursor so its left edge lands at x: left 40 and x 100 move it by 60. The
		// shift holds until the next layout pass places the child again.
		cursorView.offsetLeftAndRight(x - left);

		// The readout is rewritten on every move, so it always shows the values of the item under
		// the cursor.
		showIndicators(item, type);

		invalidate();
	}

	public void showIndicators(KLineItem item, int type) {
		// Type 0 shows KDJ, 1 RSI, 2 MACD, 3 VOL; any other value leaves the previous text.
		if (type == 0) {
			indicatorText.setText(Html.fromHtml("<font color='#1a9701'>K:" + NumberFormatter.format(item.kValue)
					+ "</font>" + "  <font color='#fd4986'>D:" + NumberFormatter.format(item.dValue) + "</font>"
					+ "  <font color='#41b1ff'>J:" + NumberFormatter.format(item.jValue) + "</font>"));
		} else if (type == 1) {// 绘制RSI
			indicatorText.setText(Html.fromHtml("<font color='#1a9701'>RSI6:" + NumberFormatter.format(item.rsi6)
					+ "</font>" + "  <font color='#fd4986'>RSI12:" + NumberFormatter.format(item.rsi12)
					+ "</font>" + "  <font color='#febe00'>RSI24:" + NumberFormatter.format(item.rsi24) + "</font>"));
		} else if (type == 2) {// 绘制MACD
			// Only the MACD value changes color: red when zero or above, green below. DIF and DEA
			// keep fixed colors.
			if (item.macd >= 0) {
				indicatorText.setText(Html.fromHtml("<font color='#898989'>MACD(9,12,26)</font>"
						+ " <font color='#41b1ff'>DIF=" + NumberFormatter.format(item.dif) + "</font>"
						+ " <font color='#febe00'>DEA=" + NumberFormatter.format(item.dea) + "</font>"
						+ " <font color='#ff0000'>MACD=" + NumberFormatter.format(item.macd) + "</font>"));
			} else {
				indicatorText.setText(Html.fromHtml("<font color='#898989'>MACD(9,12,26)</font>"
						+ " <font color='#41b1ff'>DIF=" + NumberFormatter.format(item.dif) + "</font>"
						+ " <font color='#febe00'>DEA=" + NumberFormatter.format(item.dea) + "</font>"
						+ " <font color='#49db61'>MACD=" + NumberFormatter.format(item.macd) + "</font>"));
			}
		} else if (type == 3) {
			// Volume is cast to long, dropping any fraction.
			indicatorText.setText("VOL:" + (long) item.vol);
		}
	}

	public void setDarkMode(boolean darkMode) {
		this.darkMode = darkMode;

		Resources res = getResources();
		int textColor = res.getColor(R.color.kline_axis_text), cursorColor = res.getColor(R.color.kline_cursor);

		// Dark mode makes the labels and cursor white; otherwise both colors come from resources.
		if (darkMode) {
			cursorColor = Color.WHITE;
			textColor = Color.WHITE;
		}

		if (highText != null) {// 在onFinishInflate之前调用就会为null
			highText.setTextColor(textColor);
			midText.setTextColor(textColor);
			lowText.setTextColor(textColor);
			cursorView.setBackgroundColor(cursorColor);
		}
	}

}
