/*
 * Handles the home configuration reply for Tab1Sub1Fragment. A refused or unreadable reply only
 * shows a message. An accepted one is stored in prefs, parsed into productConfig, then passed on,
 * in that order, to the product list, the selection and the config display.
 */
package com.renvitec.app.fragment;

import com.renvitec.app.model.OrderListResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The home configuration: kept whole for the other pages, its products listed (the first is
 * selected when none is yet) and its configs shown as fresh data.
 */
class HomeCallback implements Callback<String> {
    private final Tab1Sub1Fragment fragment;

    HomeCallback(Tab1Sub1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        // The fragment may be detached by the time the reply arrives; without an activity, none of
        // its views or fields are touched.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.refreshLayout.setRefreshing(false);
        try {
            JSONObject reply = new JSONObject(body);
            if (!"1000".equals(reply.optString("code"))) {
                fragment.showToast(reply.optString("message"));
                return;
            }
        } catch (JSONException e) {
            fragment.showToast("数据异常");
            return;
        }
        // The raw body is stored as received, before it is parsed.
        fragment.prefs.setHomeConfig(body);
        fragment.productConfig = new OrderListResponse(body);
        fragment.saveProductList();
        // A selectedIndex below 0 means no product has been chosen yet; the first one is picked
        // only when the list is not empty.
        if (fragment.selectedIndex < 0 && fragment.productConfig.getProducts().size() > 0) {
            fragment.setSelectedProduct(0);
        }
        fragment.handleHomeData(fragment.productConfig.getConfigJson(), true);
    }

    @Override
    public void failure(RetrofitError error) {
        // The same detached check applies before the spinner and toast are touched.
        if (fragment.getActivity() != null) {
            fragment.refreshLayout.setRefreshing(false);
            fragment.showToast("网络错误，请稍后再试");
        }
    }
}
