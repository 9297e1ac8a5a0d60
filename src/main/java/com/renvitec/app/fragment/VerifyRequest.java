package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Checks the SMS code sent to a phone (mobile, code). */
public interface VerifyRequest {
    /**
     * Raw body back; code "1000" means the code was accepted.
     */
    @FormUrlEncoded
    @POST("/user/verifyCode")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
