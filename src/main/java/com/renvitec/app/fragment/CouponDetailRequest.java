package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The coupons of one product (token, trade_token, p: couponId, startNo, endNo). */
public interface CouponDetailRequest {
    /**
     * Form-encoded POST. The caller's map carries token, trade_token and the listed fields.
     */
    @FormUrlEncoded
    @POST("/trade/coupon")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
