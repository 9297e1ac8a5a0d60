/*
 * Shows a candlestick chart for one symbol and period, with a second indicator chart below it that
 * moves in step with it. onCreateView binds the views, configures and pairs the two charts, and
 * calls loadData. loadData posts a history request tagged with a fresh requestId. onResponse keeps
 * only the reply to the latest request and parses it on a DataLoadThread, which signals the
 * Handler so that refreshCharts redraws both charts on the main thread. Taps on the right-hand
 * indicator lists swap the data shown in either chart, and showState/hideState drive the overlay
 * that shows the touched record.
 */
package com.jaldafen.app.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.VerticalIndicatorLayout;
import com.jaldafen.chart.indicator.ChartDataBuilder;
import com.jaldafen.chart.indicator.KlineRecord;
import com.jaldafen.chart.mychart.ChartGestureListener;
import com.jaldafen.chart.mychart.MyCombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailKLineFragment extends BaseFragment{

	private LinearLayout chartContainer;
	private FrameLayout bottomChartContainer;
	private MyCombinedChart klineChart, bottomChart;
	
	private VerticalIndicatorLayout topIndicator, bottomIndicator;
	private LinearLayout rightPanel;
	
	/**
	 * Sent as the "type" form field and passed to parseRecords, so setPeriod takes effect on the
	 * next loadData.
	 */
	private int period = 1;
	/**
	 * 0 selects candles with createMaData lines; any other index selects candles with
	 * createBollData lines. showState also passes it to getMarkerText.
	 */
	private int topIndicatorIndex = 0;
	/**
	 * 0 selects MACD, 1 RSI, and any other index KDJ in the lower chart.
	 */
	private int bottomIndicatorIndex = 0;
	
	private LinearLayout stateLayout;
	private TextView topStateText, bottomStateText;
	private TextView stateLabel, stateValue1, stateValue2, stateValue3, stateValue4, changeText, changePercentText;
	/**
	 * Rising records are drawn in selectedColor, falling ones in fallingColor and unchanged ones
	 * in neutralColor (white).
	 */
	private int selectedColor, fallingColor, neutralColor;
	
	private String symbol;
	
	/**
	 * Replaced by DataLoadThread on every load. It is null until the first reply arrives, and both
	 * the axis formatter and showState read it.
	 */
	private ChartDataBuilder klineData;
	private View rootView;
	/**
	 * Raised on each loadData; onResponse ignores replies carrying an older id, so a slow earlier
	 * reply cannot overwrite newer data.
	 */
	private int requestId = 1;
	
	private Handler handler;
	/**
	 * darkMode is stored even before the views exist, so onCreateView applies it. In full-screen
	 * mode the lower chart and the right panel are hidden.
	 */
	private boolean darkMode = false, fullScreen = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_k_line, null);
		bindViews(rootView);
		
		configureChart(klineChart);
		configureChart(bottomChart);
		// rootView is already set here, so applyTheme does not return early.
		applyTheme(darkMode);
		
		// Each chart names the other, so a highlight on one is mirrored on the other.
		klineChart.setParentFragment(this);
		klineChart.setSyncHighlightChart(bottomChart);
		
		bottomChart.setParentFragment(this);
		bottomChart.setSyncHighlightChart(klineChart);
		bottomChart.setMarkerPaddingTop(0);
		
		setupGestureListeners();
		// Full screen is chosen whenever the activity is not requesting landscape, so portrait
		// shows only the upper chart.
		setFullScreen(getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Created on the main thread before loadData starts the worker, so messages from
		// DataLoadThread run refreshCharts on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refreshCharts();
			}
		};
		loadData();
		return rootView;
	}
	
	/**
	 * Shared setup for both charts. Comparing the chart with bottomChart picks out the lower
	 * chart's differences: no x axis, no extra bottom offset and two y labels instead of three.
	 * bindViews must run first so that bottomChart is set.
	 */
	private void configureChart(final CombinedChart chart) {
		chart.setScaleEnabled(true);
		chart.setDrawBorders(true);
		chart.setBorderWidth(0.5f);//边框粗细
		chart.setDragEnabled(true);
		chart.setAutoScaleMinMaxEnabled(true);
		// Zooming is horizontal only; auto-scaling fits the y range to the records in view.
		chart.setScaleYEnabled(false);
		chart.setBorderColor(Color.parseColor("#cccccc"));
		chart.setMinOffset(0f);
		chart.setExtraOffsets(0, 0, 0, chart == bottomChart?0:5);
		
		//设置描述和空data时显示的文字
		Description description = new Description();
		description.setText("");
		chart.setNoDataText("");
		chart.setDescription(description);
		
		//初始缩放
		ViewPortHandler viewPortHandler = chart.getViewPortHandler();
		// A minimum x scale of 3 plus an initial 4x horizontal zoom make the chart open showing
		// about a quarter of the records, about 150 of 600.
		viewPortHandler.setMinimumScaleX(3);
		viewPortHandler.getMatrixTouch().postScale(4, 1);
		
		//legend
		Legend legend = chart.getLegend();
		legend.setEnabled(false);
		legend.setForm(Legend.LegendForm.CIRCLE);
		
		//x轴
		XAxis xAxis = chart.getXAxis();
		if(chart==bottomChart){
			xAxis.setEnabled(false);
		}
		xAxis.setDrawLabels(true);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setTextColor(Color.parseColor("#424242"));
		xAxis.setTextSize(11);//字体大小
		xAxis.setLabelCount(3, false);;
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// X values are record indices. Values at or past the last index get an empty
				// label: with 600 records, both 599 and the padding at 599.5 show no date.
				return value >= klineData.getRecordCount() - 1? "":klineData.getRecord((int)value).date;
			}
		});
		
		//y轴
		YAxis al = chart.getAxisLeft();
		al.setDrawGridLines(true);
		al.setDrawAxisLine(false);
		al.setDrawZeroLine(false);
		al.setDrawLabels(true);
		al.enableGridDashedLine(5, 5, 0);
		al.setTextColor(Color.parseColor("#616161"));//文字颜色
		al.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		al.setLabelCount((chart==bottomChart)?2:3, false);
		al.setSpaceTop(10);
		al.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// Y labels use the price precision that AppUtils picks for the current symbol.
				return AppUtils.formatPriceBySymbol(value, symbol);
			}
		});
		
		YAxis ar = chart.getAxisRight();
		ar.setDrawLabels(false);
		ar.setDrawGridLines(false);
		ar.setDrawAxisLine(false);
		ar.setLabelCount(3, false);
		chart.setDragDecelerationEnabled(true);
	}
	
	/**
	 * Each chart's listener is built with that chart and the other chart, which is how the two
	 * charts are tied together for gestures.
	 */
	private void setupGestureListeners() {
		klineChart.setOnChartGestureListener(
				new ChartGestureListener(klineChart, new Chart[]{bottomChart}));
		bottomChart.setOnChartGestureListener(
				new ChartGestureListener(bottomChart, new Chart[]{klineChart}));
	}
	
	/**
	 * Fills the overlay from the record at index: date, open, close, high, low, and change against
	 * the open. For example, open 10 and close 10.5 give change 0.5 and percent 0.5*100/10 = 5;
	 * both values get a "+" and selectedColor. An open of 0 yields an infinite or NaN percent
	 * rather than an exception.
	 */
	public void showState(int index, boolean left) {
		stateLayout.setVisibility(View.VISIBLE);
		topStateText.setVisibility(View.VISIBLE);
		bottomStateText.setVisibility(View.VISIBLE);
		KlineRecord record = klineData.getRecord(index);
		stateLabel.setText(record.date);
		stateValue1.setText(AppUtils.formatPriceBySymbol(record.open, symbol));
		stateValue2.setText(AppUtils.formatPriceBySymbol(record.close, symbol));
		stateValue3.setText(AppUtils.formatPriceBySymbol(record.high, symbol));
		stateValue4.setText(AppUtils.formatPriceBySymbol(record.low, symbol));
		double change = record.close - record.open;
		double changePercent = change * 100 / record.open;
		String changeS = AppUtils.formatPriceBySymbol(change, symbol);
		String changePercentS = AppUtils.formatPriceTwoDecimals(changePercent) + "%";
		if(change > 0) {
			changeText.setTextColor(selectedColor);
			changePercentText.setTextColor(selectedColor);
			changeS = "+" + changeS;
			changePercentS = "+" + changePercentS;
		} else if(change < 0) {
			changeText.setTextColor(fallingColor);
			changePercentText.setTextColor(fallingColor);
		} else {
			changeText.setTextColor(neutralColor);
			changePercentText.setTextColor(neutralColor);
		}
		changeText.setText(changeS);
		changePercentText.setText(changePercentS);
		// Both indicator texts are built as HTML by the builder. The lower chart's index is offset
		// by 2 when passed to getMarkerText.
		topStateText.setText(
				Html.fromHtml(klineData.getMarkerText(symbol, topIndicatorIndex, index)));
		bottomStateText.setText(Html.fromHtml(
				klineData.getMarkerText(symbol, bottomIndicatorIndex + 2, index)));
		// The left flag pins the overlay to the left or right edge of its frame.
		FrameLayout.LayoutParams lp0 = (FrameLayout.LayoutParams)stateLayout.getLayoutParams();
		if(left) {
			lp0.gravity = Gravity.LEFT;
		} else {
			lp0.gravity = Gravity.RIGHT;
		}
		stateLayout.setLayoutParams(lp0);
	}
	
	public void hideState() {
		// INVISIBLE rather than GONE keeps the overlay's layout space, so showing it again does
		// not shift the charts.
		stateLayout.setVisibility(View.INVISIBLE);
		topStateText.setVisibility(View.INVISIBLE);
		bottomStateText.setVisibility(View.INVISIBLE);
	}
	
	private void bindViews(View rootView) {
		chartContainer = (LinearLayout)rootView.findViewById(R.id.k_line_chart_container);
		bottomChartContainer = (FrameLayout)rootView.findViewById(R.id.detail_bottom_chart_container);
		klineChart = (MyCombinedChart)rootView.findViewById(R.id.kline_chart_k);
		bottomChart = (MyCombinedChart)rootView.findViewById(R.id.kline_bottom_chart);
		
		rightPanel = (LinearLayout)rootView.findViewById(R.id.kline_right);
		topIndicator = (VerticalIndicatorLayout)rootView.findViewById(R.id.kline_right_indicator_top);
		bottomIndicator = (VerticalIndicatorLayout)rootView.findViewById(R.id.kline_right_indicator_bottom);
		
		stateLayout = (LinearLayout) rootView.findViewById(R.id.k_line_state);
		stateLabel = (TextView) rootView.findViewById(R.id.k_line_state_tv0);
		stateValue1 = (TextView) rootView.findViewById(R.id.k_line_state_tv1);
		stateValue2 = (TextView) rootView.findViewById(R.id.k_line_state_tv2);
		stateValue3 = (TextView) rootView.findViewById(R.id.k_line_state_tv3);
		stateValue4 = (TextView) rootView.findViewById(R.id.k_line_state_tv4);
		changeText = (TextView) rootView.findViewById(R.id.k_line_state_tv5);
		changePercentText = (TextView) rootView.findViewById(R.id.k_line_state_tv6);
		topStateText = (TextView) rootView.findViewById(R.id.k_line_state_top);
		bottomStateText = (TextView) rootView.findViewById(R.id.k_line_state_bottom);
		selectedColor = getResources().getColor(R.color.tab_seleted);
		fallingColor = getResources().getColor(R.color.green);
		neutralColor = Color.WHITE;
		// Switching the upper indicator passes false, so the current viewport is kept. The overlay
		// is hidden on every tap, even when the same item is tapped again.
		topIndicator.setItemClickListener(new VerticalIndicatorLayout.ItemClickListener() {

			@Override
			public void onItemClick(int index) {
				if(index != topIndicatorIndex) {
					if(index == 0) {
						updateMainChart(false);
					} else {
						updateSecondaryChart(false);
					}
					topIndicatorIndex = index;
				}
				hideState();
			}
		});
		
		// The lower list only redraws and hides the overlay when the selection actually changes.
		bottomIndicator.setItemClickListener(new VerticalIndicatorLayout.ItemClickListener() {

			@Override
			public void onItemClick(int index) {
				if(index != bottomIndicatorIndex) {
					if(index == 0) {
						updateBottomChart(false);
					} else if(index == 1) {
						showRsiChart();
					} else {
						showKdjChart();
					}
					bottomIndicatorIndex = index;
					hideState();
				}
			}
		});
	}
	
	/**
	 * Requests up to 600 records from offset 0, ending at the current time. requestId is raised
	 * before the call so that the reply carries the new id.
	 */
	public void loadData() {
		showProgress();
		requestId ++;
		Map<String, String> formData = new HashMap<>();
		formData.put("symbol", symbol);
		formData.put("type", (period + ""));
		formData.put("limit", "600");
		formData.put("offset", "0");
		formData.put("stop_time", AppUtils.formatDateTime(System.currentTimeMillis()));
		ApiClient.request("api/third/quote/history", formData, requestId, this);
		// On a reload, both charts are cleared and the indicators reset while the request is in
		// flight; on the first load there is nothing to clear.
		if(klineData != null) {
			//刷新时重绘
			resetChart(bottomChart);
			resetChart(klineChart);
		}
	}
	
	/**
	 * Drops the chart's data, pending viewport jobs and zoom. It also resets both indicator
	 * selections to 0 and hides the overlay, because new data is always shown with the default
	 * indicators.
	 */
	private void resetChart(CombinedChart chart) {
		chart.clear();
		chart.clearAllViewportJobs();
		chart.fitScreen();
		chart.notifyDataSetChanged();
		chart.moveViewToX(0f);
		chart.postInvalidateDelayed(100);
		topIndicator.setSelectedItem(0);
		bottomIndicator.setSelectedItem(0);
		topIndicatorIndex = 0;
		bottomIndicatorIndex = 0;
		klineChart.calculateOffsets();
		bottomChart.calculateOffsets();
		hideState();
	}

	//加载数据
	@Override
	public void onResponse(ApiResponse response, int httpRequestId) {
		// Only the reply to the latest request is passed to the base class and handled. Parsing
		// runs off the main thread.
		if(httpRequestId == requestId) {
			super.onResponse(response, httpRequestId);
			if(response.isFailed()) {
				showToast(response.getMessage());
			} else {
				new DataLoadThread(response.getData()).start();
			}
		}
	}
	
	//画图
	private void refreshCharts() {
		// Passing true scrolls both charts to the newest record; this happens only when fresh data
		// arrives.
		updateMainChart(true);
		updateBottomChart(true);
	}
	
	private void updateMainChart(boolean genZoom) {
		CandleData candleData = klineData.createCandleData();
		LineData line = klineData.createMaData();
		
		CombinedData newData = new CombinedData();
		newData.setData(candleData);
		newData.setData(line);
		
		XAxis xAxis = klineChart.getXAxis();
		// Pads the axis half a unit past the first and last index so the edge candles are not
		// clipped; 600 records span -0.5 to 599.5.
		xAxis.setAxisMinimum(newData.getXMin() - 0.5f);
		xAxis.setAxisMaximum(newData.getXMax() + 0.5f);
		klineChart.setData(newData);
		if(genZoom) klineChart.moveViewToX(klineData.getRecordCount() - 1);
		
		// notifyDataSetChanged and invalidate run 60 ms after setData, on the view's message
		// queue.
		klineChart.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				klineChart.notifyDataSetChanged();
				klineChart.invalidate();
			}
		}, 60);
	}
	
	/**
	 * Same as updateMainChart, but with createBollData lines, and it keeps the axis bounds already
	 * set.
	 */
	private void updateSecondaryChart(boolean genZoom) {
		CandleData candleData = klineData.createCandleData();
		LineData line = klineData.createBollData();
		
		CombinedData newData = new CombinedData();
		newData.setData(candleData);
		newData.setData(line);
		klineChart.setData(newData);
		if(genZoom) klineChart.moveViewToX(klineData.getRecordCount() - 1);
		
		klineChart.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				klineChart.notifyDataSetChanged();
				klineChart.invalidate();
			}
		}, 60);
	}
	
	/**
	 * Replaces only the lower chart's data; the axis bounds and viewport stay as they were.
	 */
	private void showRsiChart() {
		CombinedData newData = klineData.createRsiData();
		bottomChart.setData(newData);
		bottomChart.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bottomChart.notifyDataSetChanged();
				bottomChart.invalidate();
			}
		}, 60);
	}
	
	private void showKdjChart() {
		CombinedData newData = klineData.createKdjData();
		bottomChart.setData(newData);
		bottomChart.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bottomChart.notifyDataSetChanged();
				bottomChart.invalidate();
			}
		}, 60);
	}
	
	private void updateBottomChart(boolean gainZoom) {
		CombinedData newData = klineData.createMacdData();
		
		XAxis xAxis = bottomChart.getXAxis();
		// Uses the same half-unit padding as the upper chart so both x ranges line up.
		xAxis.setAxisMinimum(newData.getXMin() - 0.5f);
		xAxis.setAxisMaximum(newData.getXMax() + 0.5f);
		bottomChart.setData(newData);
		if(gainZoom) bottomChart.moveViewToX(klineData.getRecordCount() - 1);
		
		bottomChart.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					bottomChart.notifyDataSetChanged();
					bottomChart.invalidate();
				}
			}, 60);
	}
	/**
	 * Switches between the upper-chart-only layout and the split layout. Margins are set in dp,
	 * and the marker text is 8sp in full screen versus 11sp otherwise.
	 */
	public void setFullScreen(boolean fullScreen){
		this.fullScreen = fullScreen;
		bottomChartContainer.setVisibility(fullScreen?View.GONE:View.VISIBLE);
		rightPanel.setVisibility(fullScreen?View.GONE:View.VISIBLE);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)klineChart.getLayoutParams();
		int margin = fullScreen ? AppUtils.dpToPx(getActivity(), 7) : 0;
		lp.setMargins(margin, fullScreen? AppUtils.dpToPx(getActivity(), 10):0, margin, margin);
		// Called again because the root background depends on fullScreen as well as darkMode.
		applyTheme(darkMode);
		klineChart.setMinOffset(fullScreen ? AppUtils.dpToPx(getActivity(), 1) :0f);
		klineChart.setMarkerPaddingTop(fullScreen?AppUtils.dpToPx(getActivity(), 3):0);
		// Offsets are recalculated because the minimum offset and marker padding just changed.
		klineChart.calculateOffsets();
		hideState();
		FrameLayout.LayoutParams ll1 = (FrameLayout.LayoutParams)stateLayout.getLayoutParams();
		int topMargin = fullScreen?AppUtils.dpToPx(getActivity(), 13):0;
		ll1.setMargins(0, topMargin, 0, 0);
		stateLayout.setLayoutParams(ll1);
		FrameLayout.LayoutParams l2 = (FrameLayout.LayoutParams) topStateText.getLayoutParams();
		l2.setMargins(0, topMargin, 0, 0);
		topStateText.setLayoutParams(l2);
		topStateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fullScreen?8f:11f);
		// When leaving full screen, the upper chart's matrix is copied to the lower chart 100 ms
		// later, once it is visible again, so both show the same zoom and scroll.
		if(!fullScreen) {
			bottomChart.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					syncChartMatrix();
				}
			}, 100);
		}
		klineChart.postInvalidateDelayed(60);
	}
	
	public void applyTheme(boolean darkMode){
		this.darkMode = darkMode;
		// Before onCreateView the mode is only stored; onCreateView applies it later.
		if(rootView == null){
			return;
		}
		if(darkMode){
			topIndicator.setBackgroundColor(getResources().getColor(R.color.dark_mode));
			bottomIndicator.setBackgroundColor(getResources().getColor(R.color.dark_mode));
			chartContainer.setBackgroundColor(getResources().getColor(R.color.dark_mode));
			rightPanel.setBackgroundColor(getResources().getColor(R.color.dark_mode));
			
			klineChart.setBorderColor(Color.parseColor("#303030"));
			klineChart.getXAxis().setTextColor(Color.WHITE);
			klineChart.getAxisLeft().setTextColor(Color.WHITE);
			bottomChart.getAxisLeft().setTextColor(Color.WHITE);
			bottomChart.setBorderColor(Color.parseColor("#303030"));
			bottomChart.getXAxis().setTextColor(Color.WHITE);
			rootView.setBackgroundColor(fullScreen?getResources().getColor(R.color.dark_mode):Color.parseColor("#262626"));
		}else{
			topIndicator.setBackgroundColor(Color.WHITE);
			bottomIndicator.setBackgroundColor(Color.WHITE);
			chartContainer.setBackgroundColor(Color.WHITE);
			rightPanel.setBackgroundColor(Color.WHITE);
			
			klineChart.setBorderColor(Color.parseColor("#cccccc"));
			klineChart.getXAxis().setTextColor(Color.parseColor("#424242"));
			klineChart.getAxisLeft().setTextColor(Color.parseColor("#616161"));
			bottomChart.setBorderColor(Color.parseColor("#cccccc"));
			bottomChart.getXAxis().setTextColor(Color.parseColor("#424242"));
			bottomChart.getAxisLeft().setTextColor(Color.parseColor("#616161"));
			rootView.setBackgroundColor(fullScreen?Color.WHITE:getResources().getColor(R.color.color9));
		}
		klineChart.invalidate();
		bottomChart.invalidate();
	}
	
	/**
	 * Copies all nine values of the upper chart's touch matrix into the lower one. refresh then
	 * applies them to the lower chart's viewport.
	 */
	private void syncChartMatrix() {
		float[] klineValues = new float[9];
		float[] bottomValues = new float[9];
		klineChart.getViewPortHandler().getMatrixTouch().getValues(klineValues);
		Matrix bottomMatrix = bottomChart.getViewPortHandler().getMatrixTouch();
		bottomMatrix.getValues(bottomValues);
		bottomValues[0] = klineValues[0];
		bottomValues[1] = klineValues[1];
		bottomValues[2] = klineValues[2];
		bottomValues[3] = klineValues[3];
		bottomValues[4] = klineValues[4];
		bottomValues[5] = klineValues[5];
		bottomValues[6] = klineValues[6];
		bottomValues[7] = klineValues[7];
		bottomValues[8] = klineValues[8];
		bottomMatrix.setValues(bottomValues);
		bottomChart.getViewPortHandler().refresh(bottomMatrix, bottomChart, true);
	}
	
	/**
	 * For the upper chart, returns the date of the record at index.
	 */
	public String getMarkerText(MyCombinedChart chart, int index) {
		String text = "this is only for text";
		if(chart == klineChart) {
			text = klineData.getRecords().get(index).date;
		} else {
			if(bottomIndicatorIndex == 0) {
			} else if(bottomIndicatorIndex == 1) {
			}
		}
		return text;
	}
	
	//线程类
	class DataLoadThread extends Thread{
		private final JSONObject json;

		public DataLoadThread(JSONObject json){
			this.json = json;
		}
		
		@Override
		public void run() {
			super.run();
			// Parses the reply for the current period into a new builder, off the UI thread.
			klineData = new ChartDataBuilder();
			klineData.parseRecords(json, period);
			try {
				// Waits 100 ms before signalling. An interruption is only logged, and the refresh
				// is still sent.
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The message carries no data; the handler only uses its arrival to call
			// refreshCharts.
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Read by loadData and by every price formatter; setting it does not reload by itself.
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setPeriod(int period) {
		this.period = period;
	}
	
	public int getPeriod() {
		return period;
	}
}
