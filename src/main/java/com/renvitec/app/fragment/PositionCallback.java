/*
 * Refills BuyFragment's coupons from the data.coupons array of the reply, then refreshes the
 * coupon summary. showProgress tells whether this request's caller showed progress, so only those
 * calls dismiss it, on success and on failure alike. A refused code or a missing data object
 * returns early and leaves the current coupons untouched.
 */
package com.renvitec.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The coupons the trading account holds, per product item; the coupon count follows them. */
class PositionCallback implements Callback<String> {
    private final BuyFragment fragment;
    /**
     * True only when the request was started with a progress indicator that this callback must
     * close.
     */
    private final boolean showProgress;

    PositionCallback(BuyFragment fragment, boolean showProgress) {
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    @Override
    public void success(String body, Response response) {
        if (showProgress) {
            fragment.dismissProgress();
        }
        try {
            JSONObject reply = new JSONObject(body);
            JSONObject data = reply.optJSONObject("data");
            // Both a non-1000 code and an absent data object end here without changing the list.
            if (!"1000".equals(reply.optString("code")) || data == null) {
                return;
            }
            List<CouponItem> coupons = new Gson().fromJson(data.getJSONArray("coupons").toString(),
                    new TypeToken<List<CouponItem>>() {}.getType());
            // Cleared and refilled in place, so the fragment keeps the same list object.
            fragment.coupons.clear();
            fragment.coupons.addAll(coupons);
            fragment.updateCouponSummary();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (showProgress) {
            fragment.dismissProgress();
        }
    }
}
