/*
 * Fills the name and symbol from the extras at once, then asks the server for the order by its
 * ticket and fills the remaining fields when the reply comes back through onResult. Every money
 * field goes through signedMoney, so each amount shows its sign before the dollar sign.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.entity.HistoryOrderEntity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A closed order (extras extraSymbol, extraSymbolCh, extraTicket) as api/third/centre/trade/info
 * returns it: prices, times, lots and what it made.
 */
public class CloseOrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_order_detail);

        ((TextView) findViewById(R.id.close_detail_name)).setText(getIntent().getStringExtra("extraSymbolCh"));
        ((TextView) findViewById(R.id.close_detail_symbol)).setText(getIntent().getStringExtra("extraSymbol"));

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("ticket", getIntent().getStringExtra("extraTicket"));
        // Request code 1 is the only one this screen sends, so onResult does not check it.
        ApiClient.request("api/third/centre/trade/info", params, 1, this);
    }

    @Override
    public void onResult(ApiResponse response, int requestCode) {
        // On failure the fields keep their layout text and only the server message is shown.
        if (response.isFailed()) {
            showToast(response.getMessage());
            return;
        }
        HistoryOrderEntity order = new HistoryOrderEntity(response.getData().optJSONObject("data"));
        setText(R.id.close_detail_ticket, "" + order.getTicket());
        setText(R.id.close_detail_direction, order.getCmdName());
        setText(R.id.close_detail_volume, order.getVolume());
        setText(R.id.close_detail_open_price, order.getOpenPrice());
        setText(R.id.close_detail_close_price, order.getClosePrice());
        // The times are scaled by 1000, seconds to milliseconds; the long literal makes the
        // product a long.
        setText(R.id.close_detail_open_time, AppUtils.formatDateTime(order.getOpenTime() * 1000L));
        setText(R.id.close_detail_close_time, AppUtils.formatDateTime(order.getCloseTime() * 1000L));
        setText(R.id.close_detail_close_type, order.getCloseTypeName());
        setText(R.id.close_detail_gross_profit, signedMoney(order.getGrossProfit()));
        setText(R.id.close_detail_swaps, signedMoney(order.getSwaps()));
        setText(R.id.close_detail_commission, signedMoney(order.getCommission()));
        setText(R.id.close_detail_net_profit, signedMoney(order.getNetProfit()));
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Sign before the dollar sign, as the order lists show money: "+$1.50", "-$1.50", "$0.00".
     */
    private String signedMoney(String amount) {
        // Throws NumberFormatException if the amount is not a number, and NullPointerException if
        // it is null.
        double value = Double.parseDouble(amount);
        if (value > 0) {
            return "+$" + AppUtils.formatPriceTwoDecimals(value);
        } else if (value < 0) {
            return "-$" + AppUtils.formatPriceTwoDecimals(-value);
        }
        // Zero, including "-0.0", fails both tests and lands here; for "-1.5" the second branch
        // formats 1.5 and prepends "-$".
        return "$0.00";
    }
}
