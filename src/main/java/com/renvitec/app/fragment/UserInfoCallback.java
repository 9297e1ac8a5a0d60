/*
 * On a "1000" reply, this reads the nickname from "data", stores it in the fragment's session and
 * shows it in nameView. Other codes, failures and unreadable JSON change nothing.
 */
package com.renvitec.app.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The user's profile: its nickname is kept in the session and shown as the account tab's name.
 */
class UserInfoCallback implements Callback<String> {
    private final Tab4Fragment fragment;

    UserInfoCallback(Tab4Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        try {
            JSONObject reply = new JSONObject(body);
            if ("1000".equals(reply.optString("code"))) {
                // getJSONObject throws when "data" is missing, which lands in the catch. optString
                // gives "" for a missing nickname, and that "" is then stored and shown.
                String nickname = reply.getJSONObject("data").optString("nickname");
                fragment.session.setNickName(nickname);
                fragment.nameView.setText(nickname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
