/*
 * Posts the map as form fields to /trade/assets and passes the reply to the callback as a String.
 */
package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The trading account's total assets (token, trade_token). */
public interface AssetsRequest {
    @FormUrlEncoded
    @POST("/trade/assets")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
