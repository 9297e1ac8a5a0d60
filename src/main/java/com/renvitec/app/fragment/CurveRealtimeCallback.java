package com.renvitec.app.fragment;

import com.renvitec.app.model.TickItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Today's curve of the detail product: its points (time, price) fill the chart, over the hours
 * the trading day runs past midnight; then the quote is asked for, which sets the chart's scale
 * and the screen's header.
 */
class CurveRealtimeCallback implements Callback<String> {
    private final DetailCurveFragment fragment;

    CurveRealtimeCallback(DetailCurveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        fragment.dismissProgress();
        try {
            JSONObject reply = new JSONObject(body);
            if (!"1000".equals(reply.optString("code"))) {
                fragment.showToast(reply.optString("message"));
                return;
            }
            JSONObject data = reply.getJSONObject("data");
            JSONArray list = data.getJSONArray("list");
            // The list is cleared before refilling, so a reply replaces today's points instead of
            // adding to them.
            fragment.dataList.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject point = list.getJSONObject(i);
                // Each point needs updatetime and price. One missing field fails the whole reply
                // after the list was already cleared.
                fragment.dataList.add(new TickItem(point.getLong("updatetime"), (float) point.getDouble("price")));
            }
            // An empty list leaves the chart as it was, but the quote is still requested. A
            // missing trade_hours gives 0.
            if (fragment.dataList.size() > 0) {
                fragment.curveView.setData(fragment.dataList, fragment.stockCode, true, data.optInt("trade_hours"));
            }
            // The quote is requested only after the curve, not alongside it, so a refused or
            // malformed curve reply never asks for it.
            fragment.fetchDetail();
        } catch (JSONException e) {
            fragment.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.dismissProgress();
        fragment.showToast("网络错误，请稍后再试");
    }
}
