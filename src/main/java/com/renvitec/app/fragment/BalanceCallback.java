/*
 * Handles BuyFragment's balance reply. It dismisses the progress, then on code "1000" parses data
 * as a float into availableBalance and shows the data text in balanceText. Other codes toast the
 * server's message. A body that is not JSON, or data that is missing or not numeric, toasts a data
 * error. A network failure toasts a network error.
 */
package com.renvitec.app.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The trading account's balance: what the order form may spend, shown as the balance. */
class BalanceCallback implements Callback<String> {
    private final BuyFragment fragment;

    BalanceCallback(BuyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        // Dismissed first, on both paths, so no outcome leaves the progress showing.
        fragment.dismissProgress();
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                // Parsing runs before setText, so "abc" throws and leaves both the field and the
                // text unchanged. "250.75" sets 250.75f and shows "250.75".
                fragment.availableBalance = Float.parseFloat(reply.getString("data"));
                fragment.balanceText.setText(reply.getString("data"));
            } else {
                fragment.showToast(reply.optString("message"));
            }
        } catch (JSONException | NumberFormatException e) {
            fragment.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.dismissProgress();
        fragment.showToast("网络错误，请稍后再试");
    }
}
