package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Today's price curve of a product (type, code, realTime). */
public interface CurveRealtimeRequest {
    /**
     * Form-encoded POST. The caller's map carries type, code and realTime.
     */
    @FormUrlEncoded
    @POST("/quote/curve")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
