package com.renvitec.app.fragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Closes an open order (token, trade_token, p: orderId, contract). */
public interface ClosePositionApi {
    /**
     * Form-encoded POST. token and trade_token go with orderId and contract.
     */
    @FormUrlEncoded
    @POST("/trade/close")
    void request(@FieldMap Map<String, ?> params, Callback<String> callback);
}
