/*
 * Handles RegisterActivity's password-reset reply. It hides the loading indicator. On code "1000"
 * it shows a prompt to log in with the new password and finishes the activity; other codes show
 * the server's message. A body that is not JSON gives a data-error toast, and a network failure a
 * network toast. No session data is written.
 */
package com.renvitec.app.activity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The password reset's reply: on success the screen closes, for a login with the new password;
 * otherwise the server's message shows.
 */
class ResetPasswordCallback implements Callback<String> {
    private final RegisterActivity activity;

    ResetPasswordCallback(RegisterActivity activity, String phone) {
        this.activity = activity;
    }

    @Override
    public void success(String body, Response response) {
        // Hidden before parsing on both paths, so a bad body cannot leave the indicator up.
        activity.hideLoading();
        try {
            JSONObject reply = new JSONObject(body);
            // A missing code reads as "", so the reply shows its message and the screen stays
            // open.
            if ("1000".equals(reply.optString("code"))) {
                activity.showToast("密码已重置，请用新密码登录");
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
