/*
 * Posts the map as form fields to /trade/balance and passes the reply to the callback as a String.
 */
package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The trading account's balance (token, trade_token). */
public interface BalanceApi {
    @FormUrlEncoded
    @POST("/trade/balance")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
