/*
 * Handles a K-line reply for DetailKLineFragment and closes the progress dialog first on either
 * path. The bars replace the contents of klineData, and their SMA and KDJ values are filled in on
 * those same items. The list then goes to KLineRangeProvider, the main chart and the bottom
 * indicator chart.
 */
package com.renvitec.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvitec.app.model.KLineItem;
import com.renvitec.app.util.IndicatorCalculator;
import com.renvitec.app.util.KLineRangeProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The bars of the K-line's period, oldest first: with their SMA and KDJ computed (the other
 * indicators are computed when picked) they go to the range provider and both charts.
 */
class KlineCallback implements Callback<String> {
    private final DetailKLineFragment fragment;

    KlineCallback(DetailKLineFragment fragment) {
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
            List<KLineItem> bars = new Gson().fromJson(reply.getJSONArray("data").toString(),
                    new TypeToken<List<KLineItem>>() {}.getType());
            // The list object is kept and refilled rather than replaced, so anything holding
            // fragment.klineData sees the new bars.
            fragment.klineData.clear();
            fragment.klineData.addAll(bars);
            // The indicators are computed before setItems and setData, so the charts receive bars
            // that already carry these values.
            IndicatorCalculator.calculateSma(fragment.klineData);
            IndicatorCalculator.calculateKdj(fragment.klineData);
            KLineRangeProvider.setItems(fragment.klineData);
            fragment.klineView.setData(fragment.klineData, fragment.stockCode);
            fragment.bottomView.setData(fragment.klineData, fragment.type);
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
