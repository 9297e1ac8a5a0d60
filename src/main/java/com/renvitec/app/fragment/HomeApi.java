package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The home configuration: the products and the configs named in config_keys (token). */
public interface HomeApi {
    /**
     * Each entry in params becomes one form field; the reply arrives as the raw body string.
     */
    @FormUrlEncoded
    @POST("/home/config")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
