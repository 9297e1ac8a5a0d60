/*
 * Turns the send-code reply into one toast: code "1000" gives the sent notice, any other code the
 * server's message. No loading indicator is shown or hidden on either path.
 */
package com.renvitec.app.activity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tells whether the code to the trading account's phone went out.
 */
class SendCodeCallback implements Callback<String> {
    private final RegisterActivity activity;

    SendCodeCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(String body, Response response) {
        try {
            JSONObject reply = new JSONObject(body);
            // A reply without code or message shows an empty toast, since optString returns "" for
            // both.
            activity.showToast("1000".equals(reply.optString("code")) ? "验证码已发送" : reply.optString("message"));
        } catch (JSONException e) {
            activity.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Failures only toast; nothing else in the activity changes.
        activity.showToast("网络错误，请稍后再试");
    }
}
