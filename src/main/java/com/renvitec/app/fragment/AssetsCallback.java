/*
 * Puts the total-assets reply into Tab4Fragment's totalAssetView when the code is "1000", and
 * otherwise toasts the server's message. A body that is not JSON is only printed as a stack trace.
 * A network failure does nothing, so the view keeps its earlier text in both cases.
 */
package com.renvitec.app.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The trading account's total assets, shown as the reply's data; a refused request shows the server's
 * message.
 */
class AssetsCallback implements Callback<String> {
    private final Tab4Fragment fragment;

    AssetsCallback(Tab4Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                // optString returns "" for a missing data field, which blanks the view. A numeric
                // value is shown in its string form, e.g. 1520.5 as "1520.5".
                fragment.totalAssetView.setText(reply.optString("data"));
            } else {
                fragment.showToast(reply.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
