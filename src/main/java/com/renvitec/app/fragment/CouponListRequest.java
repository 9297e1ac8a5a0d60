package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** One page of coupons by type (token, trade_token, p: couponType, startNo, endNo). */
public interface CouponListRequest {
    /**
     * Form-encoded POST. The caller's map carries token, trade_token and the listed fields.
     */
    @FormUrlEncoded
    @POST("/trade/coupons")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
