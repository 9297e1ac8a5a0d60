package com.renvitec.app.activity;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Tops up the trading account's balance (token, trade_token, p: amount). */
public interface ChargeFeeRequest {
    /**
     * The reply arrives as the raw body string and is parsed by the caller.
     */
    @FormUrlEncoded
    @POST("/trade/charge")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
