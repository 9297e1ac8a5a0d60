/*
 * Posts the map's entries as form fields to /news/content and passes the reply to the callback as
 * a String.
 */
package com.renvitec.app.activity;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** One news article (rtp, id, ntype). */
public interface NewsContentRequest {
    @FormUrlEncoded
    @POST("/news/content")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
