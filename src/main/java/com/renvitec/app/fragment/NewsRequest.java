package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** One page of a news list (rtp, ntype, page). */
public interface NewsRequest {
    /**
     * One page per call; the params become form fields.
     */
    @FormUrlEncoded
    @POST("/news/list")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
