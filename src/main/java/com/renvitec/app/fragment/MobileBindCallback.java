package com.renvitec.app.fragment;

import com.renvitec.app.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply to BaseFragment.requestMobileBind: closes the progress dialog and tells whether the phone
 * is now bound to the trading account, or why not.
 */
class MobileBindCallback implements Callback<String> {
    private final BaseFragment fragment;
    private final String mobile;

    /** The session needs no change: the bound phone is the login's own. */
    MobileBindCallback(BaseFragment fragment, UserSession session, String mobile) {
        this.fragment = fragment;
        // Kept only for the text of the success toast.
        this.mobile = mobile;
    }

    @Override
    public void success(String body, Response response) {
        // The dialog closes before parsing, so every outcome, bad JSON included, dismisses it.
        fragment.dismissProgress();
        try {
            JSONObject reply = new JSONObject(body);
            // Only code "1000" means the phone is bound. Any other code shows the server's own
            // message.
            if ("1000".equals(reply.optString("code"))) {
                fragment.showToast("手机号" + mobile + "已绑定交易账户");
            } else {
                fragment.showToast(reply.optString("message"));
            }
        } catch (JSONException e) {
            fragment.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.dismissProgress();
        fragment.showToast("网络错误，请稍后再试");
    }
}
