/*
 * Draws an intraday price curve on a time grid and lets a drag move a crosshair along it. setData
 * stores the tick list, shifts hours that pass midnight and builds five time labels. appendPoint
 * sets the base price and vertical range, then appends or updates the latest tick. onDraw maps
 * each tick to pixels from these values and stores the pixel position on each TickItem. The
 * crosshair is drawn only while the package-visible crosshairShown flag is true, which this class
 * never sets, and onTouchEvent supplies the touch x used to pick its tick.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvitec.app.R;
import com.renvitec.app.activity.DetailActivity;
import com.renvitec.app.model.TickItem;
import com.renvitec.app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页分时图
 * 
 */
public class HomeCurveView extends View {

	/**
	 * 时间标注
	 */
	private List<String> timeLabels = new ArrayList<String>();

	/**
	 * 基准价格，价格上下浮动幅度
	 */
	float basePrice = 0f;
	/**
	 * Half the vertical span: the curve area shows basePrice ± priceRange. Both stay 0 until
	 * appendPoint receives a price above 1.
	 */
	private float priceRange = 0f;

	/**
	 * 时间跨度
	 */
	private float spanHours = 20f;

	/**
	 * The caller's own list: setData shifts its hours past midnight by 24, appendPoint grows it,
	 * and onDraw writes each tick's pixel x and y back into it.
	 */
	private List<TickItem> points;

	/**
	 * 触摸状态: 0-触摸还未识别; 1-触摸是移动模式
	 */
	private int touchState;

	/**
	 * 触摸时判断是否移动时用到的值
	 */
	private int downX, downY, touchSlop = 5;

	/**
	 * 十字线所在的横坐标
	 */
	private int touchX = -1;

	private Paint textPaint, gridPaint, linePaint;

	/**
	 * 是否绘制十字线的标志
	 */
	boolean crosshairShown = false, crosshairShownOnDown = false;

	private int labelColor, priceLineColor, gridColor, topTextColor, downColor, fillColor, textSize,
			bottomPadding, topPadding, sidePadding;

	/**
	 * 是否用于详情模式, 详情模式绘制更多价格标签
	 */
	private boolean detailMode = false;

	private String stockCode;

	/**
	 * 交易开始的小时，第一个时间标签等于该值
	 */
	private int startHour = -1;

	public HomeCurveView(Context context) {
		this(context, null);
	}

	public HomeCurveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Changes only label text and crosshair box colors in onDraw; the curve, fill and grid colors
	 * stay the same.
	 */
	private boolean darkMode = false;

	public HomeCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The system slop replaces the default of 5; onTouchEvent compares the summed x and y
		// travel against it.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Detail mode adds the quarter-row price and percent labels, and is chosen by whether the
		// hosting Context is a DetailActivity.
		detailMode = context instanceof DetailActivity;

		Resources res = getResources();
		labelColor = res.getColor(R.color.home_curve_label);
		priceLineColor = res.getColor(R.color.home_curve_price_line);
		gridColor = res.getColor(R.color.home_curve_grid);
		topTextColor = res.getColor(R.color.tab_seleted);
		downColor = res.getColor(R.color.home_curve_down);
		fillColor = Color.parseColor("#1f41b1ff");

		textSize = (int) res.getDimension(R.dimen.home_curve_textsize);
		bottomPadding = (int) res.getDimension(R.dimen.home_curve_bottom_padding);
		topPadding = (int) res.getDimension(R.dimen.home_curve_top_padding);
		sidePadding = (int) res.getDimension(R.dimen.home_curve_side_padding);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1f);

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridPaint.setColor(gridColor);
		gridPaint.setStrokeWidth(1f);
		gridPaint.setPathEffect(new DashPathEffect(new float[]{8, 3}, 1));

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(priceLineColor);
		linePaint.setStrokeWidth(2f);

		setClickable(true);
		setOnClickListener(new HomeCurveClickListener(this));
		setOnLongClickListener(new HomeCurveLongClickListener(this));
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		int width = getMeasuredWidth(), height = getMeasuredHeight(), curveHeight = getMeasuredHeight()
				- bottomPadding - textSize - topPadding;

		int labelCount = timeLabels.size();
		// Columns split the width evenly: five labels and a width of 400 give a margin of 100 and
		// lines at 0, 100, 200, 300 and 400. Before setData fills timeLabels, the loop draws
		// nothing.
		double margin = (double) width / (labelCount - 1);

		// 绘制时间 labels
		int labelWidth = (int) textPaint.measureText("08:00");

		// 标签字颜色
		int labelTextColor = labelColor, labelBgColor = labelColor, crossTextColor = -1;
		// In dark mode the labels turn white (-1 is opaque white as a color int), and the
		// crosshair boxes change from labelColor with white text to gridColor with labelColor
		// text.
		if (darkMode) {
			labelBgColor = gridColor;
			crossTextColor = labelColor;
			labelTextColor = -1;
		}

		int marginVal, lineX;
		for (int i = 0; i < labelCount; i++) {
			marginVal = (int) (i * margin);
			textPaint.setColor(gridColor);
			lineX = marginVal;
			// The outer column lines move 1 px inward so they stay inside the view: x 0 becomes 1,
			// and x 400 becomes 399.
			if (i == 0) {
				lineX++;
			} else if (i == labelCount - 1) {
				lineX--;
			}
			canvas.drawLine(lineX, 0, lineX, curveHeight, textPaint);

			// The first label starts at the left edge, the last is right-aligned to its line, and
			// the inner ones are centred. The width of "08:00" stands for every label, since
			// setData formats each label as two-digit hour and minute.
			if (i == labelCount - 1) {
				marginVal -= labelWidth;
			} else if (i > 0) {
				marginVal -= labelWidth / 2;
			}

			textPaint.setColor(labelTextColor);
			canvas.drawText(timeLabels.get(i), marginVal, height - bottomPadding, textPaint);
		}

		// 横向绘制 5 条分割线
		textPaint.setColor(gridColor);

		double heightMargin = curveHeight / 4d;
		int currentY = 0;
		int crossX = -1, crossY = -1;
		TickItem crossPoint = null;

		for (int i = 0; i < 5; i++) {
			currentY = (int) (i * heightMargin);
			if (i == 0) {
				currentY++;
			}
			// (i + 1) * 2 == 6 holds only for i == 2, so only the middle row, at the base price,
			// is drawn dashed with gridPaint.
			if ((i + 1) * 2 == 6) {
				canvas.drawLine(0, currentY, width, currentY, gridPaint);
			} else {
				canvas.drawLine(0, currentY, width, currentY, textPaint);
			}
		}

		if (points != null && points.size() > 0) {
			float rangeVal = priceRange * 2;
			// vWidth is pixels per minute over the whole span, and vHeight is pixels per price
			// unit over 2 × priceRange. Width 600 and spanHours 10 give 1 px per minute;
			// curveHeight 200 and priceRange 5 give 20 px per unit.
			double vWidth = (double) width / (60 * spanHours), vHeight = (double) curveHeight / rangeVal;

			Path linePath = new Path(), fillPath = new Path();
			int len = points.size();
			// x is measured from the start of the first tick's hour, not from the tick itself, so
			// a first tick at 20:30 is drawn 30 minutes in.
			int firstHour = points.get(0).getHour(), prevX;
			TickItem point = null;

			for (int i = 0; i < len; i++) {
				point = points.get(i);
				// currentX 是图形中相对左侧的距离
				int currentX = (int) (((point.getHour() - firstHour) * 60 + point.getMinute()) * vWidth);

				// curveHeight/2 为图形纵向中心点位置，
				// (point.getPrice()-basePrice) 可正可负，代表当前价格与基准价格的差，
				// 转化成像素偏移中心点多远，就可得到其在view中的纵向坐标
				currentY = (int) (curveHeight / 2 - (point.getPrice() - basePrice) * vHeight);

				// With curveHeight 200 and vHeight 20, a price 2.5 above basePrice lands at y =
				// 100 − 50 = 50. The position is stored so the crosshair check can read the
				// previous tick's x through getX.
				point.setX(currentX);
				point.setY(currentY);

				// fillPath starts at the left edge at the first tick's height and follows the
				// curve. After the last tick it drops to the bottom and returns to the bottom-left
				// corner, enclosing the area under the curve.
				if (i == 0) {
					linePath.moveTo(currentX, currentY);
					fillPath.moveTo(0, currentY);
					fillPath.lineTo(currentX, currentY);
				} else {
					linePath.lineTo(currentX, currentY);
					fillPath.lineTo(currentX, currentY);

					if (i == len - 1) {
						fillPath.lineTo(currentX, curveHeight);
						fillPath.lineTo(0, curveHeight);
					}
				}

				// A tick is picked when touchX lies after the previous tick's x and at or before
				// its own; a touch past the last tick picks the last one. With x values 10, 20, 30
				// and touchX 25, the tick at 30 wins. A touch at or left of the first tick picks
				// none, and then no crosshair is drawn.
				if (crosshairShown) {
					boolean moved = false;
					if (i > 0) {
						prevX = points.get(i - 1).getX();
						if (prevX < touchX && point.getX() >= touchX) {
							moved = true;
						} else if (i == len - 1 && touchX > point.getX()) {
							moved = true;
						}
					}
					if (moved) {
						crossX = currentX;
						crossY = currentY;
						crossPoint = point;
					}
				}
			}
			// textPaint is in FILL style, so the closed fillPath is painted in the translucent
			// fillColor before the stroked line goes on top.
			textPaint.setColor(fillColor);
			canvas.drawPath(fillPath, textPaint);
			canvas.drawPath(linePath, linePaint);
		}

		float maxPrice = basePrice + priceRange, minPrice = basePrice - priceRange;
		// upPercent expresses priceRange as a percentage of basePrice: base 200 and range 5 give
		// 2.5, shown with a plus sign at the top and a minus sign at the bottom.
		float upPercent = priceRange * 100 / basePrice;

		// 绘制上下的价格标签
		textPaint.setColor(topTextColor);
		canvas.drawText(NumberFormatter.format(maxPrice), sidePadding, textSize
				+ sidePadding, textPaint);

		// Detail mode labels the quarter rows with base ± half the range, and the middle row with
		// base itself. Each baseline sits half a text height below its row, less 4 px.
		if (detailMode) {
			canvas.drawText(NumberFormatter.format(basePrice + priceRange / 2), sidePadding, curveHeight / 4
					+ textSize / 2 - 4, textPaint);
			textPaint.setColor(labelTextColor);
			canvas.drawText(NumberFormatter.format(basePrice), sidePadding, curveHeight / 2 + textSize
					/ 2 - 4, textPaint);
			textPaint.setColor(downColor);
			canvas.drawText(NumberFormatter.format(basePrice - priceRange / 2), sidePadding,
					curveHeight * 3 / 4 + textSize / 2 - 4, textPaint);
		}

		textPaint.setColor(downColor);
		canvas.drawText(NumberFormatter.format(minPrice), sidePadding, curveHeight - sidePadding * 3 / 2,
				textPaint);

		String label = "+" + NumberFormatter.format(upPercent) + "%";
		textPaint.setColor(topTextColor);
		// Right-side labels are right-aligned by subtracting their measured width from the right
		// edge minus sidePadding.
		canvas.drawText(label, width - sidePadding - textPaint.measureText(label), textSize
				+ sidePadding, textPaint);

		if (detailMode) {
			label = "+" + NumberFormatter.format(upPercent / 2) + "%";
			canvas.drawText(label, width - sidePadding - textPaint.measureText(label), curveHeight / 4
					+ textSize / 2 - 4, textPaint);
			label = "0.00%";
			textPaint.setColor(labelTextColor);
			canvas.drawText(label, width - sidePadding - textPaint.measureText(label), curveHeight / 2
					+ textSize / 2 - 4, textPaint);

			textPaint.setColor(downColor);
			label = "-" + NumberFormatter.format(upPercent / 2) + "%";
			canvas.drawText(label, width - sidePadding - textPaint.measureText(label), curveHeight * 3
					/ 4 + textSize / 2 - 4, textPaint);
		}

		label = "-" + NumberFormatter.format(upPercent) + "%";
		textPaint.setColor(downColor);
		canvas.drawText(label, width - sidePadding - textPaint.measureText(label), curveHeight - sidePadding
				* 3 / 2, textPaint);

		// 绘制十字光标
		if (crosshairShown && crossPoint != null) {
			// The crosshair passes through the picked tick's stored position, not the touch point,
			// so it snaps to ticks.
			textPaint.setColor(labelBgColor);

			// 竖线
			canvas.drawLine(crossX, 0, crossX, curveHeight, textPaint);
			// 横线
			canvas.drawLine(0, crossY, getMeasuredWidth(), crossY, textPaint);

			// 时间区域
			label = crossPoint.getTime();
			int w = (int) textPaint.measureText(label);
			// The time box is centred on crossX, padded by sidePadding on each side, and pinned to
			// the top of the view.
			canvas.drawRect(
					new RectF(crossX - w / 2 - sidePadding, 0, crossX + w / 2 + sidePadding, textSize
							+ sidePadding * 2), textPaint);

			textPaint.setColor(crossTextColor);
			textPaint.setTextSize(textSize);
			canvas.drawText(label, crossX - w / 2, textSize + sidePadding / 2, textPaint);

			// y区域
			textPaint.setColor(labelBgColor);
			label = "" + crossPoint.getPrice();
			w = (int) textPaint.measureText(label);
			// The price box sits at the left edge, centred on crossY; the percent box below
			// mirrors it at the right edge.
			canvas.drawRect(new RectF(0, crossY - textSize / 2 - sidePadding, w + sidePadding * 2,
					crossY + textSize / 2 + sidePadding), textPaint);

			textPaint.setColor(crossTextColor);
			canvas.drawText(label, sidePadding, crossY + textSize / 2 - sidePadding / 2, textPaint);

			textPaint.setColor(labelBgColor);
			// The percent is measured against basePrice: price 204 on base 200 gives 2. Only a
			// positive value gets a plus sign.
			double percent = (crossPoint.getPrice() - basePrice) * 100 / basePrice;
			label = NumberFormatter.format(percent) + "%";
			if (percent > 0) {
				label = "+" + label;
			}
			w = (int) textPaint.measureText(label);
			canvas.drawRect(
					new Rect(getMeasuredWidth() - w - sidePadding * 2, crossY - textSize / 2 - sidePadding,
							getMeasuredWidth(), crossY + textSize / 2 + sidePadding), textPaint);

			textPaint.setColor(crossTextColor);
			canvas.drawText(label, getMeasuredWidth() - w - sidePadding, crossY + textSize / 2 - sidePadding
					/ 2, textPaint);

		}

	}

	/**
	 * 将新的数据设置到View中，通知view绘制
	 */
	public void setData(List<TickItem> points, String code, boolean needAllHours, int tradeHours) {
		this.points = points;
		this.stockCode = code;

		// Needs at least one point: get(0) throws for an empty list.
		startHour = points.get(0).getHour();

		int len = points.size();
		// Each point whose hour is smaller than the one before it has crossed midnight, so 24 is
		// added to its hour.
		TickItem point, previous;
		// Each check uses the previous hour after its own shift, so hours 23, 0, 1 become 23, 24,
		// 25 and stay increasing for onDraw's x.
		for (int i = 1; i < len; i++) {
			previous = points.get(i - 1);
			point = points.get(i);
			if (point.getHour() < previous.getHour()) {
				point.setHour(point.getHour() + 24);
			}
		}

		// The span runs from startHour to midnight, plus tradeHours after it: startHour 20 and
		// tradeHours 4 give 8 hours.
		spanHours = (24 - startHour) + tradeHours;

		float spanPer = spanHours / 4;

		this.timeLabels.clear();

		float cTime;
		int ihour, iminute;

		// The five labels are a quarter span apart and wrap once past 24. The 8-hour example gives
		// 20:00, 22:00, 00:00, 02:00 and 04:00; a 6-hour span steps by 1.5 h, so minutes of 30
		// appear.
		for (int i = 0; i < 5; i++) {
			cTime = startHour + spanPer * i;
			if (cTime >= 24) {
				cTime -= 24;
			}
			ihour = (int) cTime;
			iminute = (int) ((cTime - ihour) * 60);

			String label = "";
			if (ihour < 10) {
				label += "0" + ihour + ":";
			} else {
				label += ihour + ":";
			}

			if (iminute < 10) {
				label += "0" + iminute;
			} else {
				label += iminute;
			}

			this.timeLabels.add(label);
		}

		invalidate();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down records the start point and puts touchX there. A move counts as a drag once the
		// summed travel exceeds touchSlop. From the next move on, each move updates touchX and
		// redraws while the crosshair is shown.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			crosshairShownOnDown = crosshairShown;
			downX = (int) event.getX();
			downY = (int) event.getY();
			touchX = downX;
			touchState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == 0) {
				if ((int) Math.abs(event.getX() - downX) + (int) Math.abs(event.getY() - downY) > touchSlop)
					touchState = 1;
			} else if (touchState == 1 && crosshairShown) {
				touchX = (int) event.getX();
				invalidate();
			}
			break;
		}

		// Passing events on to View.onTouchEvent lets the clickable view still fire its click and
		// long-click listeners.
		return super.onTouchEvent(event);
	}

	public boolean appendPoint(TickItem importPoint, float price, float lowmove, float highmove) {
		// A price of 1 or less keeps the old base and range. Otherwise the range is 1.25 × the
		// larger distance to lowmove or highmove: price 100, low 96 and high 103 give 4 and 3, so
		// the range is 5.
		if (price > 1) {
			basePrice = price;
			float minus = Math.abs(lowmove - price), plus = Math.abs(price - highmove);
			if (minus > plus) {
				priceRange = minus * 1.25f;
			} else {
				priceRange = plus * 1.25f;
			}
		}

		// Without points, the new range is kept, but nothing is redrawn and false is returned.
		if (points == null || points.size() == 0) {
			return false;
		}
		// When isTradingTime returns false, the tick is ignored, yet the view redraws with the new
		// range and returns true.
		if (NumberFormatter.isTradingTime()) {
			TickItem point = points.get(points.size() - 1);
			// A tick past midnight gets 24 added to its hour, as in setData, so it follows the last point.
			if (importPoint.getHour() < point.getHour()) {
				importPoint.setHour(importPoint.getHour() + 24);
			}
			// A tick in a new minute is appended; one in the same minute only replaces the last
			// price.
			if (point.getHour() != importPoint.getHour() || point.getMinute() != importPoint.getMinute()) {
				// 分钟差不超过10时，直接加上这一点
				if (Math.abs(point.getHour() * 60 + point.getMinute()
						- importPoint.getHour() * 60 - importPoint.getMinute()) > 10) {
					// A gap over 10 minutes returns false without appending or redrawing: 10:50 to
					// 11:01 is 11 minutes.
					return false;
				}
				points.add(importPoint);
			} else if (point.getPrice() != importPoint.getPrice()) {
				// view中最后一点的价格使用importPoint
				point.setPrice(importPoint.getPrice());
			}
		}
		// 更新图形
		invalidate();
		return true;
	}

	public void reset() {
		// timeLabels remain, so the next draw shows the grid and labels without a curve.
		this.points = null;
		priceRange = 0f;
		basePrice = 0f;
		invalidate();
	}

	public void setDarkMode(boolean flag) {
		darkMode = flag;
		invalidate();
	}
}
