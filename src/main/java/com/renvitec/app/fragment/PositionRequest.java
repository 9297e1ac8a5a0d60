package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The order form's holdings and usable coupons (token, trade_token). */
public interface PositionRequest {
    /**
     * A String callback gets the whole reply body unparsed, with its code and message.
     */
    @FormUrlEncoded
    @POST("/trade/positionInfo")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
