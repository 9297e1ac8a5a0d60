/*
 * Draws an intraday chart: a grid of five time lines and five price lines, a filled area under a
 * line through the data points, price labels on the left, percent labels on the right and an
 * optional crosshair. Prices are placed around yesterday's close, which sits on the middle line,
 * and priceRange sets how far the top and bottom lines are from it. priceRange is only computed
 * once both setCurveData and setYesterdayClosePrice have supplied their values, in either order.
 * The list holds the newest point at index 0, which updateLatestItem overwrites in place. A tap
 * toggles the crosshair, a long press shows it, and a horizontal drag moves it by changing
 * selectedMinute.
 */
package com.jaldafen.app.widget;

import android.content.Context;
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

import com.jaldafen.app.R;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.entity.CurveItemModel;
import com.jaldafen.app.entity.CurveModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 走势图View
 * 
 */
public class CurveView extends View {
	/**
	 * Replaced in the constructor by the system touch slop; used to tell a drag from a tap in
	 * onTouchEvent.
	 */
	private int touchSlop = 5;

	/**
	 * 价格精度
	 */
	private String valueFormat;

	/**
	 * 是否显示十字
	 */
	private boolean crosshairVisible = false;
	
	//点击时，预先保存的十字线是否显示的值，在touch事件后使用
	private boolean crosshairWasVisible = false;

	/**
	 * 底部文字
	 */
	private List<String> timeLabels = new ArrayList<String>();

	/**
	 * 价格范围，以昨日收盘价为中心，最大或最小值的绝对值（随着数据的增加，会动态调整）
	 */
	private float priceRange = 0;

	/**
	 * 小时数
	 */
	private int hourSpan = 24;
	
	/**
	 * 当前选择的时间，以分钟表示
	 */
	private int selectedMinute = -1;

	/**
	 * 昨日收盘价，表示中间的位置
	 */
	private double yesterdayClose = 0;

	/**
	 * Copied from the model and widened by updateLatestItem; a maxValue of zero means no data has
	 * been set yet.
	 */
	private float maxValue = 0;
	private float minValue = 0;

	/**
	 * 走势图的开始时间
	 */
	private int startHour = 0;
    
	/**
	 * 走势图的数据
	 */
	private List<CurveItemModel> curveList;
	
	private boolean darkMode = false;

	private final Paint textPaint;
	private final Paint linePaint;
	private final Paint dashedGridPaint;

	private int axisColor;
	private int lineColor;
	private int gridColor;
	private int highlightColor;
	private int fallColor;
	private int areaColor;

	private int textSize;
	private int bottomPadding;
	private int bottomInterval;
	private int infoPadding;
	/**
	 * 待更新的最新数据，在设置数据后使用该Item更新上次的数据
	 */
	private CurveItemModel pendingModel;
	
	/**
	 * Set on ACTION_DOWN so that each move can be measured against the starting point.
	 */
	private int downX;
	private int downY;
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_ACTIVE_TOUCH = 1;
	/**
	 * Starts as TOUCH_MODE_NONE on each press and becomes TOUCH_MODE_ACTIVE_TOUCH once a move
	 * passes the slop in either direction.
	 */
	private int touchMode;

	public CurveView(Context context) {
		this(context, null);
	}

	public CurveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		axisColor = getResources().getColor(R.color.color2);
		lineColor = getResources().getColor(R.color.blue);
		gridColor = getResources().getColor(R.color.color7);
		highlightColor = getResources().getColor(R.color.tab_seleted);
		fallColor = getResources().getColor(R.color.green);
		areaColor = Color.parseColor("#1f41b1ff");

		textSize = (int) getResources().getDimension(R.dimen.curve_textsize);
		bottomPadding = (int) getResources().getDimension(
				R.dimen.curve_bottom_padding);
		bottomInterval = (int) getResources().getDimension(
				R.dimen.curve_bottom_interval);
		infoPadding = (int) getResources().getDimension(
				R.dimen.curve_info_padding);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1);

		dashedGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashedGridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dashedGridPaint.setColor(gridColor);
		dashedGridPaint.setStrokeWidth(1);
		dashedGridPaint.setPathEffect(new DashPathEffect(new float[] { 8, 3 }, 1));

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(2);

		// 处理点击事件，显示十字线
		setClickable(true);
		// A tap flips the crosshair. A long press turns it on only if it was off when the press
		// began, and returning true there stops the tap from firing as well.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				crosshairVisible = !crosshairVisible;
				invalidate();
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(crosshairWasVisible == false ){
					crosshairVisible = true;
					invalidate();
				}
				return true;
			}
		});

		// 底部列表，缺省显示五个点，分别是0, 6, 12，18, 24
		timeLabels.add("00:00");
		timeLabels.add("06:00");
		timeLabels.add("12:00");
		timeLabels.add("18:00");
		timeLabels.add("24:00");
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        invalidate();
    }

	/**
	 * 设置数据
	 * 
	 * @param model
	 */
	public void setCurveData(CurveModel model, String valueFormat) {
		// The list must hold at least one item, since the start hour is read from its last entry,
		// which is the oldest point.
		this.curveList = model.getCurveList();
		this.valueFormat = valueFormat;

		// 更新Min/Max值
		maxValue = model.getMaxValue();
		minValue = model.getMinValue();

		// 更新开始时间及小时数
		startHour = this.curveList.get(this.curveList.size() - 1).getHour();
		// The x axis runs from the start hour to midnight, split into four equal parts for the
		// five labels. Example: start hour 6 gives hourSpan 18 and an interval of 4.5, so the
		// labels are 06:00, 10:30, 15:00, 19:30 and 24:00.
		hourSpan = 24 - startHour;
		
		float interval = (float) hourSpan / 4;

		timeLabels.clear();
		for (int i = 0; i < 5; i++) {
			float currentValue = startHour + i * interval;
			int currentHour = (int) currentValue;
			int currentMin = (int) ((currentValue - currentHour) * 60);

			String labelText = "";
			if (currentHour < 10) {
				labelText += "0" + currentHour + ":";
			} else {
				labelText += currentHour + ":";
			}
			if (currentMin < 10) {
				labelText += "0" + currentMin;
			} else {
				labelText += currentMin;
			}
			timeLabels.add(labelText);
		}

		// 更新价格Range，如果closePrice已经设置
		if ( yesterdayClose != 0 ) {
			// Takes the larger distance of max or min from yesterday's close and adds 25%, so the
			// farthest point sits at 80% of the half-height. Example: close 100, max 104, min 98
			// gives a range of 5. A latest item that arrived too early is applied here.
			priceRange = (float) (Math.max(
					Math.abs(model.getMaxValue() - yesterdayClose),
					Math.abs(model.getMinValue() - yesterdayClose)) * 1.25);
			if ( pendingModel != null ) {
				updateLatestItem(pendingModel);
				pendingModel = null;
			}
			invalidate();
		}
	}

	/**
	 * 昨日收盘价
	 * 
	 * @param closePrice
	 */
	public void setYesterdayClosePrice(double closePrice) {
		this.yesterdayClose = closePrice;
		// 更新价格Range，如果closePrice已经设置
		if (maxValue != 0) {
			// The same range formula as in setCurveData; it runs only if data has already arrived.
			priceRange = (float) (Math.max(
					Math.abs(maxValue -yesterdayClose),
					Math.abs(minValue - yesterdayClose)) * 1.25);

			invalidate();
		}
	}

	/**
	 * Draw the chart.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		int curveWidth = getMeasuredWidth();
		// Leaves a strip at the bottom for the time labels, made of padding, text height and the
		// gap above the text.
		int curveHeight = getMeasuredHeight() - bottomPadding - textSize - bottomInterval;

		// 画竖线
		int vLineCount = timeLabels.size();
		double vLineStep = (double) curveWidth / (vLineCount -1);
		
		// The width of a sample label is used to place every time label, so all labels are taken
		// to be about this wide.
		int timeLabelWidth = (int) textPaint.measureText("08:00");

		int timeY = h - bottomPadding;
		// 底部时间线
		int textColor = darkMode ? Color.WHITE : axisColor;
		int crossColor = darkMode ? Color.parseColor("#666666") : axisColor;
		for (int i = 0; i < vLineCount; i++) {
			int x = (int) (i * vLineStep);
			textPaint.setColor(gridColor);
			// The first and last lines are moved 1px inward so they stay inside the view. The
			// first label is left-aligned, the last is right-aligned, and the middle ones are
			// centered on their line.
			int lineX = i == 0 ? (x + 1) : i == vLineCount - 1 ? (x - 1) : x;
			canvas.drawLine(lineX, 0, lineX, curveHeight, textPaint);
			x = i == vLineCount - 1 ? x - timeLabelWidth : i > 0 ? x - timeLabelWidth / 2 : x;
			textPaint.setColor(textColor);
			canvas.drawText(timeLabels.get(i), x, timeY, textPaint);
		}

		textPaint.setColor(gridColor);
		// 画横线
		int hLineCount = 5;
		double hLineStep = (double) curveHeight / (hLineCount - 1);
		for (int i = 0; i < hLineCount; i++) {
			int y = (int) (i * hLineStep);
			y = i == 0 ? y + 1 : y;
			// This is true only for i == 2, so the middle line, which stands for yesterday's
			// close, is dashed and the rest are solid.
			if ((i+1) * 2 == 6) {
				canvas.drawLine(0, y, curveWidth, y, dashedGridPaint);
			} else {
				canvas.drawLine(0, y, curveWidth, y, textPaint);
			}
		}

		// 画数据线
		int x = -1;
		int y = -1;
		CurveItemModel crossItem = null;
		if (curveList != null && curveList.size() > 0) {
			int dataCount = curveList.size();

			float valueSpan = priceRange * 2;

			// 每分钟多少像素
			double widthPerMinute = (double) curveWidth / (hourSpan * 60);
			// 每个value多少像素
			double heightPerValue = (double) curveHeight / valueSpan;
			
			Path areaPath = new Path();
			Path linePath = new Path();
			// Walks from the oldest item to the newest so x grows from left to right. x is the
			// minutes since the start hour times pixels per minute. y is the half-height minus the
			// distance from yesterday's close times pixels per price unit.
			for (int i = dataCount - 1; i >= 0; i--) {
				CurveItemModel model = curveList.get(i);
				
				int minutes = (model.getHour() - startHour) * 60 + model.getMin();
				
				int curveX = (int) (minutes * widthPerMinute);

				int curveY = (int) ((curveHeight / 2) 
						- ( model.getValue() - yesterdayClose ) * heightPerValue);
				
				// The area starts at the left edge at the height of the first point. After the
				// newest point it drops to the bottom and returns to the left, giving a closed
				// shape that textPaint fills.
				if( i == dataCount - 1) {
					linePath.moveTo(curveX, curveY);
					areaPath.moveTo(0, curveY);
					areaPath.lineTo(curveX, curveY);
				} else {
					linePath.lineTo(curveX, curveY);
					areaPath.lineTo(curveX, curveY);
					if ( i == 0 ) {
						areaPath.lineTo(curveX, curveHeight);
						areaPath.lineTo(0, curveHeight);
					}
				}

				// Picks the first point at or after the touched minute, meaning the earlier point
				// is before it. If the touch lies past the newest point, the newest point is used.
				// Example: points at 10, 20 and 30 minutes; a touch at 25 picks the one at 30, and
				// a touch at 40 also picks 30.
				boolean isVisible = crosshairVisible && (i < dataCount - 1 && ( ((curveList.get(i + 1).getHour()- startHour)*60 + curveList.get(i + 1).getMin()) < selectedMinute ) 
						&& (((model.getHour() - startHour) * 60 + model.getMin()) >= selectedMinute));
				isVisible = isVisible || (crosshairVisible && (i < dataCount - 1 && i == 0 && selectedMinute > ((model.getHour() - startHour) * 60 + model.getMin())));
				if (isVisible) {
					//选中该点
					crossItem = model;
					x = curveX;
					y = curveY;
				}
			}
			
			textPaint.setColor(areaColor);
			canvas.drawPath(areaPath, textPaint);
			canvas.drawPath(linePath, linePaint);
		}
		
		double max = yesterdayClose + priceRange;
		double min = yesterdayClose - priceRange;
		
		// The percent that priceRange stands for relative to yesterday's close. Example: close 100
		// and range 5 give 5% at the top and bottom lines and 2.5% at the quarter lines.
		double percent = 100 * priceRange / yesterdayClose;
		
		// 画左侧价格
		textPaint.setColor(highlightColor);
		canvas.drawText(
				AppUtils.formatPriceBySymbol(max, valueFormat),
				infoPadding, 
				textSize + infoPadding, 
				textPaint);
		
		// 四等分线处的价格
		canvas.drawText(
				AppUtils.formatPriceBySymbol(yesterdayClose + priceRange / 2, valueFormat),
				infoPadding,
				curveHeight / 4 + textSize / 2 - 4, 
				textPaint);

		textPaint.setColor(darkMode ? Color.WHITE : axisColor);
		canvas.drawText(
				AppUtils.formatPriceBySymbol(yesterdayClose, valueFormat),
				infoPadding, 
				curveHeight / 2 + textSize / 2 - 4, 
				textPaint);

		textPaint.setColor(fallColor);
		canvas.drawText(
				AppUtils.formatPriceBySymbol(yesterdayClose - priceRange / 2, valueFormat),
				infoPadding,
				(curveHeight * 3) / 4 + textSize / 2 - 4, 
				textPaint);

		textPaint.setColor(fallColor);
		canvas.drawText(
				AppUtils.formatPriceBySymbol(min, valueFormat), 
				infoPadding,
				curveHeight - infoPadding * 3 / 2, 
				textPaint);
		
		// 画右侧文字
		textPaint.setColor(highlightColor);
		String label = "+" + AppUtils.formatPriceTwoDecimals(percent) + "%";
		float labelWidth = textPaint.measureText(label);
		canvas.drawText(label, w - infoPadding - labelWidth, textSize + infoPadding, textPaint);

		// 四等分线处的百分比
		label = "+" + AppUtils.formatPriceTwoDecimals(percent / 2) + "%";
		labelWidth = textPaint.measureText(label);
		canvas.drawText(label, w - infoPadding - labelWidth,  curveHeight / 4 + textSize / 2 - 4, textPaint);

		textPaint.setColor(darkMode ? Color.WHITE : axisColor);
		label = AppUtils.formatPriceTwoDecimals(0) + "%";
		labelWidth = textPaint.measureText(label);
		canvas.drawText(label, w - infoPadding - labelWidth,  
				curveHeight / 2 + textSize / 2 - 4, textPaint);

		textPaint.setColor(fallColor);
		label = "-" + AppUtils.formatPriceTwoDecimals(percent / 2) + "%";
		labelWidth = textPaint.measureText(label);
		canvas.drawText(label, w - infoPadding - labelWidth, curveHeight * 3 / 4 + textSize / 2 - 4, textPaint);

		textPaint.setColor(fallColor);
		label = "-" + AppUtils.formatPriceTwoDecimals(percent) + "%";
		labelWidth = textPaint.measureText(label);
		canvas.drawText(label, w - infoPadding - labelWidth,  curveHeight - infoPadding * 3 / 2, textPaint);
		
		// The boxes and the text share textPaint, so its color is set before each box and set back
		// to white for the text on it.
		if (crosshairVisible && crossItem != null) {
			//画横竖线
			textPaint.setColor(crossColor);
			canvas.drawLine(x, 0, x, curveHeight, textPaint);
			canvas.drawLine(0, y, getMeasuredWidth(), y, textPaint);

			// 画顶部时间标签
			String time = crossItem.getFormattedTime();
			int width = (int)textPaint.measureText(time);
			canvas.drawRect(
				new RectF(
						x - width / 2 - infoPadding, 
						0, 
						x + width / 2 + infoPadding, 
						textSize + infoPadding * 2), 
				textPaint);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textSize);
			canvas.drawText(time, x - width / 2, textSize + infoPadding / 2,
					textPaint);

			// 画左侧价格标签
			textPaint.setColor(crossColor);
			time = AppUtils.formatPriceBySymbol(crossItem.getValue(), valueFormat);
			width = (int) textPaint.measureText(time);
			canvas.drawRect(new RectF(
					0, 
					y - textSize / 2 - infoPadding,
					width + infoPadding * 2, y + textSize / 2 + infoPadding),
					textPaint);
			textPaint.setColor(Color.WHITE);
			canvas.drawText(time, infoPadding, y + textSize / 2 - infoPadding / 2, textPaint);

			// 画右侧百分比标签
			textPaint.setColor(crossColor);
			double current = crossItem.getValue();
			double currentPercent = 100 * (current - yesterdayClose) / yesterdayClose;
			label = AppUtils.formatPriceTwoDecimals(currentPercent) + "%";
			// Only positive values get a "+" added.
			if (currentPercent > 0) {
				label = "+" + label;
			}
			width = (int) textPaint.measureText(label);

			canvas.drawRect(
					new Rect(
							getMeasuredWidth() - width - infoPadding * 2,
							y - textSize / 2 - infoPadding, 
							getMeasuredWidth(), 
							y + textSize / 2 + infoPadding),
					textPaint);
			textPaint.setColor(Color.WHITE);
			canvas.drawText(label, getMeasuredWidth() - width - infoPadding,
					y + textSize / 2 - infoPadding / 2, textPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			crosshairWasVisible = crosshairVisible;
			downX = (int) event.getX();
			downY = (int) event.getY();
			selectedMinute = xToMinute(downX);
			touchMode = TOUCH_MODE_NONE;
			// Keeps the parent from taking the gesture until the direction of the move is known.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if( touchMode == TOUCH_MODE_NONE ) {
				int deltaX = (int) Math.abs(event.getX() - downX);
				int deltaY = (int) Math.abs(event.getY() - downY);
				// The first move past the slop decides the gesture. A mostly vertical move with no
				// crosshair gives the touch back to the parent. A horizontal move, or any move
				// while the crosshair shows, keeps it here, and later moves update selectedMinute.
				if (deltaY > touchSlop && deltaY > deltaX) {
					// Y轴滑动大于X轴
					touchMode = TOUCH_MODE_ACTIVE_TOUCH;
					if( !crosshairVisible ) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}else if (deltaX > touchSlop && deltaX > deltaY) {
					// X轴滑动大于Y轴
					touchMode = TOUCH_MODE_ACTIVE_TOUCH;
				}
			} else if( touchMode == TOUCH_MODE_ACTIVE_TOUCH ) {
				if( crosshairVisible ) {
					selectedMinute = xToMinute((int) event.getX());
					invalidate();
				}
			}
			break;
		}
		// Passing the event on to super keeps the tap and long-press detection that the listeners
		// rely on.
		return super.onTouchEvent(event);
	}

	private int xToMinute(int x){
		int curveWidth = getMeasuredWidth();
		// The inverse of the x mapping in onDraw. Example: width 720 and hourSpan 24 give minute
		// 720 for x 360. Negative values are raised to 0.
		int minute = hourSpan * 60 * x / curveWidth;
		if ( minute < 0 ) {
			minute = 0;
		}
		return minute;
	}
	
	/**
	 * 设置数据线中最新的值
	 * 
	 * @param model
	 *            最新数据
	 */
	public void updateLatestItem(CurveItemModel model) {
		// The model stays pending unless data and the close price are both set; setCurveData
		// applies it later.
		pendingModel = model;
		// 如果收盘价或最大值没有设置，则直接返回
		if (maxValue > 0 && yesterdayClose > 0) {
			// 更新最大、最小值
			if (maxValue < model.getValue()) {
				maxValue = model.getValue();
			}
			if (minValue > model.getValue()) {
				minValue = model.getValue();
			}
			
			// 更新价格Range
			priceRange = (float) (Math.max(
					Math.abs(maxValue - yesterdayClose),
					Math.abs(minValue - yesterdayClose)) * 1.25);

			// Moves the newest point to the new value and time instead of adding another point.
			CurveItemModel lastModel = curveList.get(0);
			lastModel.setValue(model.getValue());
			lastModel.setHour(model.getHour());
			lastModel.setMin(model.getMin());
			// 已更新，不再待更新
			pendingModel = null;

			invalidate();
		}
	}
}
