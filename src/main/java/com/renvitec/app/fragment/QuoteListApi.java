/*
 * Retrofit interface that posts form fields to /quote/list; its callback receives the reply
 * already converted into a ProductItem list, not a raw string.
 */
package com.renvitec.app.fragment;

import com.renvitec.app.model.ProductItem;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The quotes of all products. */
public interface QuoteListApi {
    @FormUrlEncoded
    @POST("/quote/list")
    void request(@FieldMap Map<String, ?> params, Callback<List<ProductItem>> callback);
}
