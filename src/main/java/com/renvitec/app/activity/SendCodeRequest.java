package com.renvitec.app.activity;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Sends a code to the phone of the trading account (token, p: mid, mobile). */
public interface SendCodeRequest {
    /**
     * Form-encoded POST. The caller's map supplies token and the listed fields, and the reply
     * comes back as a String.
     */
    @FormUrlEncoded
    @POST("/trade/sendCode")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
