/*
 * Retrofit interface that posts form fields to /quote/detail and leaves parsing the raw reply
 * string to its callback.
 */
package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The quote of a product (codes). */
public interface QuoteRequest {
    @FormUrlEncoded
    @POST("/quote/detail")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
