/*
 * Fetches one master's trading profile for the user code set through setUserCode and shows it in
 * nine text views. On each successful reply it also passes the name, total profit rate, drawdown
 * and close counts to the hosting MasterDetailActivity's header, so the fragment must be hosted in
 * that activity. A pull-to-refresh simply calls loadData again; there is no flag that blocks
 * overlapping requests, and onResponse stops the spinner for any reply with request code 1.
 */
package com.jaldafen.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.MasterDetailActivity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大神中心-数据统计
 */
public class MasterStatisticFragment extends BaseFragment {

	private SwipeRefreshLayout swipeRefreshLayout;

	private TextView winCountText, loseCountText, maxVolumeText, buyWinCountText, sellWinCountText, avgPositionTimeText
			, lastProfitRateText, lastWeekProfitRateText, avgMonthCloseText;

	private String userCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistic, null);
		bindViews(view);

		showProgress();
		loadData();

		return view;
	}

	private void bindViews(View view) {
		winCountText = (TextView) view.findViewById(R.id.master_tv1);
		loseCountText = (TextView) view.findViewById(R.id.master_tv2);
		maxVolumeText = (TextView) view.findViewById(R.id.master_tv3);
		buyWinCountText = (TextView) view.findViewById(R.id.master_tv4);
		sellWinCountText = (TextView) view.findViewById(R.id.master_tv5);
		avgPositionTimeText = (TextView) view.findViewById(R.id.master_tv6);
		lastProfitRateText = (TextView) view.findViewById(R.id.master_tv7);
		lastWeekProfitRateText = (TextView) view.findViewById(R.id.master_tv8);
		avgMonthCloseText = (TextView) view.findViewById(R.id.master_tv9);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.master_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
	}

	/** 从后台加载交易数据 */
	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_code", userCode);
		// Request code 1 is the only one onResponse handles.
		ApiClient.request("api/third/master/trading_profile", params, 1, this);
	}

	/** fill the views with data from service*/
	private void showStatistics(JSONObject json) {
		// For a missing key, optDouble yields NaN and optInt yields 0, so absent fields are shown
		// as those values rather than failing.
		double lastWeekProfitRate = json.optDouble("last_week_profit_rate");
		JSONArray tags = json.optJSONArray("tags");
		double thirtyProfitRate = json.optDouble("thirty_profit_rate");
		int winBuyCount = json.optInt("win_buy_count");
		int historyCopyCount = json.optInt("history_copy_count");
		double totalProfitRate = json.optDouble("total_profit_rate");
		double lastProfitCloseRate = json.optDouble("last_profit_close_rate");
		int winSellCount = json.optInt("win_sell_count");
		String avgPositionTime = json.optString("avg_position_time");
		int lastTotalClose = json.optInt("last_total_close");
		String userCode = json.optString("user_code");
		int minCopyAmount = json.optInt("min_copy_amount");

		double thirtyMaxRetract = json.optDouble("thirty_max_retract");
		double lastProfitRate = json.optDouble("last_profit_rate");
		String username = json.optString("username");
		String lastMaxVolume = json.optString("last_max_volume");
		double thirtyWinRate = json.optDouble("thirty_win_rate");
		int loseCount = json.optInt("lose_count");
		int avgMonthClose = json.optInt("avg_month_close");
		int winCount = json.optInt("win_count");
		double maxRetract = json.optDouble("max_retract");
		int copyPayRate = json.optInt("copy_pay_rate");

		// refresh the header in activity
		((MasterDetailActivity) getActivity()).updateUserInfo(username, totalProfitRate, maxRetract, lastTotalClose,
				lastProfitCloseRate);

		winCountText.setText(winCount + "笔");
		loseCountText.setText(loseCount + "笔");
		maxVolumeText.setText(lastMaxVolume + "手");
		buyWinCountText.setText(winBuyCount + "笔");
		sellWinCountText.setText(winSellCount + "笔");
		// Android's optString returns "null" for a JSON null, so both that and an empty value
		// leave the view's previous text in place.
		if (!TextUtils.isEmpty(avgPositionTime) && !"null".equals(avgPositionTime)) {
			avgPositionTimeText.setText(avgPositionTime);
		}
		// Rates are shown with two decimals and a percent sign; counts get the 笔 suffix and volume
		// the 手 suffix.
		lastProfitRateText.setText(AppUtils.formatPriceTwoDecimals(lastProfitRate) + "%");
		lastWeekProfitRateText.setText(AppUtils.formatPriceTwoDecimals(lastWeekProfitRate) + "%");
		// 月均交易笔数
		avgMonthCloseText.setText(avgMonthClose + "笔");
	}

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		super.onResponse(response, requestCode);
		if (requestCode == 1) {
			// The spinner is stopped on every reply, whether or not a refresh started it.
			swipeRefreshLayout.setRefreshing(false);

			if (response.isFailed()) {// 出错
				showToast(response.getMessage());
			} else {
				JSONObject statistic = response.getData().optJSONObject("data");
				showStatistics(statistic);
			}

		}
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	@Override
	public String getTitle() {
		return "数据统计";
	}
}
