/*
 * Reads the top-up limits from the stored in_out_limit setting and checks the typed amount against
 * them. It then posts the request through ApiClient with the session tokens and a signature. A
 * reply with code 1000 carries the payment page URL, which opens in WebViewActivity while this
 * screen closes. Any other reply or a network failure is shown as a toast and the form stays open.
 */
package com.renvitec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tops up the trading account: an amount within the configured limits (in_out_limit) is sent, and
 * its payment page opens.
 */
public class ChargeFeeActivity extends BaseActivity {
    private EditText amountInput;
    private double minAmount;
    /**
     * Stays at no upper bound, like minAmount at 0, when the stored setting fails to parse as
     * JSON.
     */
    private double maxAmount = Double.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_fee);
        Toolbar toolbar = (Toolbar) findViewById(R.id.charge_toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        setTitle("充值");
        amountInput = (EditText) findViewById(R.id.charge_amount_input);
        try {
            JSONObject limit = new JSONObject(new AppInfo(this).getString("in_out_limit"));
            minAmount = limit.optDouble("in_min", 0);
            maxAmount = limit.optDouble("in_max", Double.MAX_VALUE);
            ((TextView) findViewById(R.id.charge_tip)).setText("单笔充值" + NumberFormatter.format(minAmount)
                    + "至" + NumberFormatter.format(maxAmount) + "元");
        } catch (JSONException e) {
            // no limits configured yet
        }
        findViewById(R.id.charge_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });
    }

    private void charge() {
        String text = amountInput.getText().toString();
        double amount = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        // Zero and negatives are always refused. With in_min 100 and in_max 50000, for example, 50
        // and 60000 fail while 100 passes.
        if (amount <= 0 || amount < minAmount || amount > maxAmount) {
            showToast("请输入正确的充值金额");
            return;
        }
        UserSession session = new UserSession(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", session.getToken());
        params.put("trade_token", session.getTradeToken());
        // p is JSON built by hand from the double, so an input of 100 is sent as {"amount":100.0}.
        params.put("p", "{\"amount\":" + amount + "}");
        params.put("timestamp", System.currentTimeMillis() + "");
        // sign is put last, after NumberFormatter.sign has been handed the four other fields, so
        // it is not part of its own input.
        params.put("sign", NumberFormatter.sign(params));
        showLoading();
        ApiClient.getInstance().request(ChargeFeeRequest.class).params(params).enqueue(new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                // Loading is hidden before any branch, so the dialog never outlives the reply.
                hideLoading();
                try {
                    JSONObject reply = new JSONObject(body);
                    // Only code 1000 counts as success. A body that is not JSON or lacks data.url
                    // ends in the generic 数据异常 toast.
                    if ("1000".equals(reply.optString("code"))) {
                        Intent intent = new Intent(ChargeFeeActivity.this, WebViewActivity.class);
                        intent.putExtra("webActivityUrl", reply.getJSONObject("data").getString("url"));
                        intent.putExtra("webActivityTitle", "充值");
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(reply.optString("message"));
                    }
                } catch (JSONException e) {
                    showToast("数据异常");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showToast("网络错误，请稍后再试");
            }
        });
    }
}
