/*
 * Shows one open order in a single text view. On create it reads the order id from the intent and
 * requests the whole position list with the session's token, trade token, a timestamp and a
 * signature. It then writes out the order whose id matches. If no order matches, it reports the
 * order as closed. A failed request shows a network toast instead. The loading indicator shows
 * while the one request runs.
 */
package com.renvitec.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.fragment.PositionListApi;
import com.renvitec.app.model.OrderItem;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** One open order of the holdings (extraOrderId): what was bought, at what price, and its profit now. */
public class ChicangDetailActivity extends BaseActivity {
    private TextView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chicang_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.chicang_toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        setTitle("持仓详情");
        detailView = (TextView) findViewById(R.id.chicang_detail);
        // A missing extra gives null here. String.valueOf(id) never equals null, so the screen
        // then shows the closed message.
        loadOrder(getIntent().getStringExtra("extraOrderId"));
    }

    private void loadOrder(final String orderId) {
        UserSession session = new UserSession(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", session.getToken());
        params.put("trade_token", session.getTradeToken());
        params.put("timestamp", System.currentTimeMillis() + "");
        // sign is given the map before its own entry is added, so it sees exactly token,
        // trade_token and timestamp. Any entry put after this line would not be in what it
        // received.
        params.put("sign", NumberFormatter.sign(params));
        showLoading();
        ApiClient.getInstance().request(PositionListApi.class).params(params).enqueue(new Callback<List<OrderItem>>() {
            @Override
            public void success(List<OrderItem> orders, Response response) {
                hideLoading();
                for (OrderItem order : orders) {
                    // The id is compared as text, whatever its field type. For example, id 1024
                    // matches the extra "1024" but not "01024".
                    if (String.valueOf(order.id).equals(orderId)) {
                        // Type 1 is labelled 买跌 and every other value 买涨. The count gets the 手
                        // suffix, and the prices and profit go through NumberFormatter.
                        detailView.setText(order.name + "  " + (order.type == 1 ? "买跌" : "买涨") + "  " + order.count + "手"
                                + "\n买入价  " + NumberFormatter.formatPrice(order.buyPrice)
                                + "\n当前价  " + NumberFormatter.formatPrice(order.sellPrice)
                                + "\n盈亏  " + NumberFormatter.format(order.profit)
                                + "\n买入时间  " + order.buyTime);
                        // Stops at the first match, so a duplicate id later in the list is ignored
                        // and the closed message below is skipped.
                        return;
                    }
                }
                // Reached for an empty list or when no order matched.
                detailView.setText("该订单已平仓");
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showToast("网络错误，请稍后再试");
            }
        });
    }
}
