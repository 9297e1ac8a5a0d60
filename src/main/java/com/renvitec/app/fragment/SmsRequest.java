package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Sends an SMS code to a phone for a purpose: 1 register, 2 reset the password (mobile, purpose). */
public interface SmsRequest {
    /**
     * Raw body back; a code of "1000" means the SMS was sent.
     */
    @FormUrlEncoded
    @POST("/user/sms")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
