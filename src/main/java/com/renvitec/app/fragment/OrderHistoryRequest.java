package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** One page of the trade records (token, trade_token, p: type, startNo, endNo, st, et). */
public interface OrderHistoryRequest {
    /**
     * The params become form fields; the reply is the raw body string.
     */
    @FormUrlEncoded
    @POST("/trade/orders")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
