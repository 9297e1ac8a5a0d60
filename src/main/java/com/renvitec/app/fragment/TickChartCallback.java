/*
 * Handles the reply to a request for one product's ticks and shares Tab1Sub1Fragment's
 * tickPending, selectedIndex, productConfig, tickData and curveView. It clears the pending flag
 * and hides progress. It then replaces tickData with the parsed ticks only when the reply code is
 * "1000", the reply has "data", and the product is still the selected one.
 */
package com.renvitec.app.fragment;

import com.renvitec.app.model.TickItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Today's ticks of a product: they become the curve of the trading home page, unless another
 * product was selected meanwhile.
 */
class TickChartCallback implements Callback<String> {
    private final Tab1Sub1Fragment fragment;
    private final String productCode;

    TickChartCallback(Tab1Sub1Fragment fragment, String productCode) {
        this.fragment = fragment;
        this.productCode = productCode;
    }

    @Override
    public void success(String body, Response response) {
        // Cleared before the activity check, so the pending flag is reset even when the fragment
        // has lost its activity.
        fragment.tickPending = false;
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.dismissProgress();
        try {
            JSONObject reply = new JSONObject(body);
            JSONObject data = reply.optJSONObject("data");
            // A reply for a product other than the one at selectedIndex is dropped, and so is any
            // reply while the index is negative.
            if (!"1000".equals(reply.optString("code")) || data == null
                    || fragment.selectedIndex < 0
                    || !productCode.equals(fragment.productConfig.getProducts().get(fragment.selectedIndex).code)) {
                return;
            }
            JSONArray list = data.getJSONArray("list");
            // The old ticks are cleared only after every check passes, so a dropped reply leaves
            // the curve's data as it was.
            fragment.tickData.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject tick = list.getJSONObject(i);
                fragment.tickData.add(new TickItem(tick.getLong("time"), (float) tick.getDouble("price")));
            }
            // An empty list leaves the curve untouched, even though tickData is now empty.
            if (fragment.tickData.size() > 0) {
                fragment.curveView.setData(fragment.tickData, productCode, false, data.optInt("trade_hours"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.tickPending = false;
        if (fragment.getActivity() != null) {
            fragment.dismissProgress();
        }
    }
}
