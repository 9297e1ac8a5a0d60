package com.renvitec.app.activity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-up's reply: the new user is logged in with the token it carries (one login serves both
 * versions) and the screen closes; otherwise the server's message shows.
 */
class RegisterCallback implements Callback<String> {
    private final RegisterActivity activity;
    private final String phone;

    RegisterCallback(RegisterActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void success(String body, Response response) {
        // Dismissed before parsing, so every outcome closes the dialog.
        activity.hideLoading();
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                JSONObject data = reply.getJSONObject("data");
                // The phone comes from the form, not the reply. A missing expire is stored as 0.
                activity.userSession.saveLogin(data.getString("token"), phone, data.optLong("expire"));
                activity.showToast("注册成功");
                // The screen closes only on success; otherwise the form stays so it can be
                // corrected.
                activity.finish();
            } else {
                activity.showToast(reply.optString("message"));
            }
        } catch (JSONException e) {
            activity.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        activity.hideLoading();
        activity.showToast("网络错误，请稍后再试");
    }
}
