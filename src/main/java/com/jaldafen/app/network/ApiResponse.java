/*
 * Holds the outcome of one API call. ApiClient either sets failed and message directly for
 * transport errors or calls parse on the body text, and callers then read isFailed, getMessage and
 * getData.
 */
package com.jaldafen.app.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private int code;
    private boolean failed;
    protected String message;
    protected JSONObject data;

    public void parse(String body) {

        try {

            // Only a body that begins with '{' is parsed as JSON; anything else is reported as a
            // data error.
            if (body.startsWith("{")) {

                data = new JSONObject(body);
                code = data.optInt("code");

                // Success needs is_success or is_succ to be true; missing fields count as false.
                if (data.optBoolean("is_success", false)
                        || data.optBoolean("is_succ", false)) {
                    failed = false;
                } else {
                    failed = true;
                }

                // A failure without a message field gets the generic network-error text.
                if (failed) {
                    message = data.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = "网络错误，请稍后再试";
                    }
                }

            } else {
                failed = true;
                message = "数据异常";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
