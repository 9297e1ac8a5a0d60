package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The candles of a product for a period (code, type). */
public interface KlineRequest {
    /**
     * Each entry in params becomes one form field; the reply is the raw body string.
     */
    @FormUrlEncoded
    @POST("/quote/kline")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
