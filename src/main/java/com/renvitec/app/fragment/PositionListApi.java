package com.renvitec.app.fragment;

import com.renvitec.app.model.OrderItem;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The open orders of the trading account (token, trade_token). */
public interface PositionListApi {
    /**
     * Through ApiClient, the List type means the orders are read by Gson from the reply's "data".
     */
    @FormUrlEncoded
    @POST("/trade/positions")
    void request(@FieldMap Map<String, ?> params, Callback<List<OrderItem>> callback);
}
