/*
 * Retrofit interface that form-posts the given params to /user/info and hands the raw reply body
 * to the callback.
 */
package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The user's profile (token). */
public interface UserInfoRequest {
    @FormUrlEncoded
    @POST("/user/info")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
