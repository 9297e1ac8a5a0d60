/*
 * Shows the wallet balance and links to the charge, deposit and history screens. A balance passed
 * in the "extrabalance" extra is shown at once. loadBalance then queries the asset endpoint, and
 * onResponse replaces the shown value with the one the server returns.
 */
package com.jaldafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.fragment.ChargeFragment;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletBalanceActivity extends BaseActivity {

    private TextView balanceView;
    /**
     * -1 means unknown. It stays -1 when no extra arrives and no response has come back yet.
     */
    private double balance = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_balance);

        balanceView = (TextView) findViewById(R.id.wallet_balance_tv);

        if(getIntent().hasExtra("extrabalance")){
            balance = getIntent().getDoubleExtra("extrabalance", -1);
            balanceView.setText("$" + AppUtils.formatPriceTwoDecimals(balance));
        }

        findViewById(R.id.wallet_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletBalanceActivity.this, ChargeDepositActivity.class);
                intent.putExtra(ChargeFragment.chargeTypeExtra, 1);
                // The balance is passed on only when it is 0 or more. A NaN balance from a missing
                // wallet_balance also fails this test, so only a real value is sent, narrowed to
                // float under "extraBallance".
                if(balance >= 0){
                    intent.putExtra("extraBallance", (float) balance);
                }
                startActivity(intent);
            }
        });

        findViewById(R.id.wallet_deposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletBalanceActivity.this, ChargeDepositActivity.class);
                // Opens the same screen as charge, but with "extraPage" set to 1 and no balance.
                intent.putExtra("extraPage", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.wallet_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletBalanceActivity.this, WalletHistoryActivity.class);
                startActivity(intent);
            }
        });

        loadBalance();
    }

    private void loadBalance() {
        Map<String, String> map = new HashMap<>();
        // Sends type "2" as a string. The reply comes back with request code 0, and a failed reply
        // leaves the shown balance as it was.
        map.put("type", 2 + "");
        ApiClient.request("api/third/v2/centre/asset", map, 0, this);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        // The balance is read only when isFailed() returns false. optDouble gives NaN when
        // wallet_balance is absent.
        if(!response.isFailed()){
            JSONObject dataObj = response.getData();
            JSONObject data = dataObj.optJSONObject("data");
            balance = data.optDouble("wallet_balance");
            balanceView.setText("$" + AppUtils.formatPriceTwoDecimals(balance));
        }
    }
}
