/*
 * Handles the SMS code reply for RegisterStep1Fragment. Both success and failure first stop and
 * hide the progress. Only code 1000 returns early and starts the countdown. Every other outcome
 * (refused code, unparsable body, network error) shows formView again together with a toast.
 */
package com.renvitec.app.fragment;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The SMS code request's reply: the spinner stops; once the code is sent the countdown runs,
 * otherwise the "get code" control comes back with the reason.
 */
class SmsCallback implements Callback<String> {
    private final RegisterStep1Fragment fragment;

    SmsCallback(RegisterStep1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        fragment.progress.stop();
        fragment.progress.setVisibility(View.GONE);
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                fragment.countdownLabel.setVisibility(View.VISIBLE);
                fragment.startCountdown();
                // The early return keeps formView hidden while the countdown runs.
                return;
            }
            fragment.showToast(reply.optString("message"));
        } catch (JSONException e) {
            fragment.showToast("数据异常");
        }
        // Reached after both a refused code and a parse error, so the user can ask for the code
        // again.
        fragment.formView.setVisibility(View.VISIBLE);
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.progress.stop();
        fragment.progress.setVisibility(View.GONE);
        fragment.formView.setVisibility(View.VISIBLE);
        fragment.showToast("网络错误，请稍后再试");
    }
}
