package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Binds the login's phone to the trading account (token, p: mid, mobile). */
public interface MobileBindRequest {
    /**
     * The params map straight to form fields, and the reply is read as a plain string.
     */
    @FormUrlEncoded
    @POST("/trade/bindMobile")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
