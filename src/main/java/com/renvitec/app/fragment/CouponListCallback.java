/*
 * Handles the reply to one coupon page request. It writes into the coupons and pageIndex fields
 * that CouponAdapter reads both to draw rows and to decide when to fetch the next page. Success
 * and failure both clear loadingMore and stop the spinner before anything else.
 */
package com.renvitec.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvitec.app.model.Coupon;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One page of coupons: the first page replaces the list, later ones are added to it; a refused
 * request shows the server's message.
 */
class CouponListCallback implements Callback<String> {
    private final CouponListFragment fragment;

    CouponListCallback(CouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        fragment.loadingMore = false;
        fragment.refreshLayout.setRefreshing(false);
        try {
            JSONObject reply = new JSONObject(body);
            // A refused request keeps the current list and page index as they are.
            if (!"1000".equals(reply.optString("code"))) {
                fragment.showToast(reply.optString("message"));
                return;
            }
            List<Coupon> page = new Gson().fromJson(reply.getJSONArray("data").toString(),
                    new TypeToken<List<Coupon>>() {}.getType());
            // A negative pageIndex marks a reload (CouponRefreshListener sets it to -1), so the
            // page replaces the list.
            if (fragment.pageIndex < 0 || fragment.coupons == null) {
                fragment.coupons = page;
            } else {
                fragment.coupons.addAll(page);
            }
            // After the first page pageIndex is 0, so CouponAdapter counts (0+1)*pageSize coupons
            // as one full page.
            fragment.pageIndex++;
            fragment.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            fragment.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.loadingMore = false;
        fragment.refreshLayout.setRefreshing(false);
        fragment.showToast("网络错误，请稍后再试");
    }
}
