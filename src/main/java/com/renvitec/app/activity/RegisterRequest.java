package com.renvitec.app.activity;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Registers a phone with its SMS code and a password (mobile, code, password, platform). */
public interface RegisterRequest {
    /**
     * The reply is the raw body string. RegisterCallback expects code "1000" with data.token on
     * success.
     */
    @FormUrlEncoded
    @POST("/user/register")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
