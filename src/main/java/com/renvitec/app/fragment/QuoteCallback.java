package com.renvitec.app.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The detail product's quote: it extends the curve and goes to the screen's quote header. Either
 * way the next quote may be asked for.
 */
class QuoteCallback implements Callback<String> {
    private final DetailCurveFragment fragment;

    QuoteCallback(DetailCurveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        // Cleared before parsing, so a bad reply or a missing product still lets the next quote be
        // asked for.
        fragment.requested = false;
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                // getJSONObject throws when "data" lacks this product's code; that case is only
                // logged.
                fragment.applyQuote(reply.getJSONObject("data").getJSONObject(fragment.stockCode));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.requested = false;
    }
}
