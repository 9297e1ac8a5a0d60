package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Places an order (token, trade_token, p: the order, channel). */
public interface OrderRequest {
    /**
     * The params become form fields; the reply is the raw body string.
     */
    @FormUrlEncoded
    @POST("/trade/order")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
