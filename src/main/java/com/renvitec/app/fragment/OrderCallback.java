/*
 * Handles the place-order reply for BuyFragment. The progress is dismissed first on every path.
 * Only code "1000" counts as success; any other code, an unparsable body or a network failure
 * leaves the form open with a toast.
 */
package com.renvitec.app.fragment;

import com.renvitec.app.util.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The order's outcome: once placed, the form closes and the main screen shows the holdings;
 * otherwise the reason shows.
 */
class OrderCallback implements Callback<String> {
    private final BuyFragment fragment;

    OrderCallback(BuyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        fragment.dismissProgress();
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                fragment.showToast("下单成功");
                // The gotoChicangList flag is stored through AppInfo before the activity finishes.
                new AppInfo(fragment.getActivity()).putBoolean("gotoChicangList", true);
                fragment.getActivity().finish();
            } else {
                // A refused order shows the server's message field as the toast.
                fragment.showToast(reply.optString("message"));
            }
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
