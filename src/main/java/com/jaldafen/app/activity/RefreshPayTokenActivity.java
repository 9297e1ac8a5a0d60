/*
 * Sends the typed password with request code 1 and, on success, stores the returned token and its
 * validity in LoginPreferences and closes. A failure shows the server message and leaves the
 * screen open for another try.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaldafen.app.R;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes the trading password for a pay token, kept for the validity (ms) the server gives.
 */
public class RefreshPayTokenActivity extends BaseActivity {

    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_pay_token);
        passwordEdit = (EditText) findViewById(R.id.pay_token_password_et);
        findViewById(R.id.pay_token_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as typed, without trimming; only an empty field is refused locally.
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入交易密码");
                    return;
                }
                showLoading();
                Map<String, String> params = new HashMap<>();
                params.put("password", password);
                ApiClient.request("api/third/pay_password/token", params, 1, RefreshPayTokenActivity.this);
            }
        });
    }

    @Override
    public void onResult(ApiResponse response, int requestCode) {
        if (response.isFailed()) {
            showToast(response.getMessage());
        } else {
            // The token sits in a nested "data" object; optLong gives 0 if expires_in is absent.
            JSONObject data = response.getData().optJSONObject("data");
            LoginPreferences userSession = new LoginPreferences(this);
            userSession.savePayToken(data.optString("pay_token"), data.optLong("expires_in"));
            // Also records that a pay token now exists.
            userSession.setHasSetPayToken(true);
            finish();
        }
    }
}
