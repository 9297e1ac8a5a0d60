/*
 * Handles the reply to the SMS code check of register step one. Progress is hidden first on every
 * path, success or failure.
 */
package com.renvitec.app.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The code check's reply: a right code goes on to the password step; otherwise the server's
 * message shows.
 */
class VerifyCallback implements Callback<String> {
    private final RegisterStep1Fragment fragment;

    VerifyCallback(RegisterStep1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        fragment.dismissProgress();
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                // Only code "1000" moves on to the password step. Any other code toasts the
                // server's message, which is empty if the reply has none.
                fragment.proceed();
            } else {
                fragment.showToast(reply.optString("message"));
            }
        } catch (JSONException e) {
            // A body that is not a JSON object ends up here.
            fragment.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.dismissProgress();
        fragment.showToast("网络错误，请稍后再试");
    }
}
