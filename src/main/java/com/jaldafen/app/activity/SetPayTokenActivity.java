/*
 * Collects a six-digit trading password twice, checks it locally, and posts it to
 * api/third/pay_password/set through ApiClient, which answers in onResult. On success the login
 * preferences record that a pay token is set and the screen closes. On failure the server's
 * message is shown and the form stays open for another try.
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

/**
 * Sets the trading password (six digits, typed twice). A pay token is then had from
 * RefreshPayTokenActivity.
 */
public class SetPayTokenActivity extends BaseActivity {

    private EditText passwordEdit;
    private EditText confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_token);
        passwordEdit = (EditText) findViewById(R.id.pay_password_et);
        confirmEdit = (EditText) findViewById(R.id.pay_password_confirm_et);
        findViewById(R.id.pay_password_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty, then not exactly six digits
     * ("12345" or "12a456" fail), then a confirmation that differs ("123456" against "123465").
     */
    private void submit() {
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入交易密码");
        } else if (!password.matches("\\d{6}")) {
            showToast("交易密码为6位数字");
        } else if (!password.equals(confirmEdit.getText().toString())) {
            showToast("两次输入的密码不一致");
        } else {
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("password", password);
            // Request code 1 comes back to onResult, which does not branch on it.
            ApiClient.request("api/third/pay_password/set", params, 1, this);
        }
    }

    @Override
    public void onResult(ApiResponse response, int requestCode) {
        if (response.isFailed()) {
            showToast(response.getMessage());
        } else {
            new LoginPreferences(this).setHasSetPayToken(true);
            showToast("交易密码设置成功");
            finish();
        }
    }
}
