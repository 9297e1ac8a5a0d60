package com.renvitec.app.activity;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Sets a new password for a phone with its SMS code (mobile, code, password). */
public interface ResetPasswordRequest {
    /**
     * Form-encoded POST. The caller's map supplies every field, and the reply reaches the callback
     * as a String.
     */
    @FormUrlEncoded
    @POST("/user/resetPassword")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
