/*
 * Receives one page of trade records for OrderHistoryFragment. Every reply clears loading and the
 * refresh spinner. On code 1000 the data array is parsed into OrderItems with Gson and merged into
 * orders. A pageIndex of -1, as set by the refresh paths, marks a reload from the first page.
 * After each merged page pageIndex advances, and finished is set from the page length for the
 * OrderAdapter footer.
 */
package com.renvitec.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvitec.app.model.OrderItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One page of trade records: the first page replaces the list and later pages add to it; a page
 * shorter than the page size is the last.
 */
class OrderHistoryCallback implements Callback<String> {
    private final OrderHistoryFragment fragment;

    OrderHistoryCallback(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        // Cleared on every reply, refused or malformed ones included, so the footer can start
        // another load.
        fragment.loading = false;
        fragment.refreshLayout.setRefreshing(false);
        try {
            JSONObject reply = new JSONObject(body);
            if (!"1000".equals(reply.optString("code"))) {
                fragment.showToast(reply.optString("message"));
                return;
            }
            List<OrderItem> page = new Gson().fromJson(reply.getJSONArray("data").toString(),
                    new TypeToken<List<OrderItem>>() {}.getType());
            // A null list also takes the replace path, so addAll never runs on null.
            if (fragment.pageIndex == -1 || fragment.orders == null) {
                fragment.orders = page;
            } else {
                fragment.orders.addAll(page);
            }
            fragment.pageIndex++;
            // With pageSize 20, a page of 20 leaves finished false and the footer asks again; a
            // page of 7 or an empty page sets it true.
            fragment.finished = page.size() < fragment.pageSize;
            fragment.loaded = true;
            // Redraws the whole list, including the footer, which now reads the new finished
            // value.
            fragment.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            fragment.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.loading = false;
        fragment.refreshLayout.setRefreshing(false);
        fragment.showToast("网络错误，请稍后再试");
    }
}
