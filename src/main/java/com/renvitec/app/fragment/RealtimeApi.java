package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** A product's price now (type realTime) or today's ticks (type tickChart) (code, config_keys). */
public interface RealtimeApi {
    /**
     * Both reply types come back as the raw body; the caller parses by type.
     */
    @FormUrlEncoded
    @POST("/quote/realtime")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
