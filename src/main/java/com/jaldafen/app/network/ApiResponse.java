package com.jaldafen.app.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private int code;
    private boolean success;
    protected String message;
    protected JSONObject data;

    public void parse(String body) {

        try {

            if (body.startsWith("{")) {

                data = new JSONObject(body);
                code = data.optInt("code");

                if (data.optBoolean("is_success", false)
                        || data.optBoolean("is_succ", false)) {
                    success = false;
                } else {
                    success = true;
                }

                if (success) {
                    message = data.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = "网络错误，请稍后再试";
                    }
                }

            } else {
                success = true;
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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
