/*
 * Shows the trading details of one symbol, whose code and Chinese name arrive as intent extras.
 * onCreate runs initViews, which reads the extras and binds the views, and then loadDetail, which
 * posts the symbol code to the detail endpoint with request code 1. The answer comes back through
 * onResponse. On failure it shows a toast; otherwise it fills the text views from the nested
 * "data" object and reveals the content layout.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SymbolInfoActivity extends BaseActivity {

    /**
     * Symbol code from the "extraSymbol" extra; it is sent as the request's "symbol" parameter and
     * shown in nameEnView.
     */
    private String symbol;
    /**
     * Chinese name from the "extraSymbolCn" extra, shown only in nameCnView.
     */
    private String symbolCn;
    private TextView nameCnView;
    private TextView nameEnView;
    private LinearLayout contentLayout;
    private TextView businessTimeView;
    private TextView priceTimeView;
    private TextView spreadView;
    private TextView digitsView;
    private TextView stopLevelView;
    private TextView contractView;
    private TextView lotMinView;
    private TextView lotMaxView;
    private TextView lotStepView;
    private TextView commonBaseView;
    private TextView swapTypeView;
    private TextView swapLongView;
    private TextView swapShortView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symbol_info);

        initViews();
        loadDetail();
    }

    /**
     * Relies on initViews having set symbol first. The response is handled by onResponse under
     * request code 1.
     */
    private void loadDetail() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("symbol", symbol);
        ApiClient.request("api/third/symbol/detail", map, 1, this);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        super.onResponse(response, requestCode);

        // The detail fields are read only when isFailed() returns false. When it returns true,
        // only the message is shown as a toast.
        if (response.isFailed()) {
            showToast(response.getMessage());
        } else {
            // The fields sit one level down: the response data holds a "data" object, and that
            // object holds the symbol's properties. optString gives an empty string for a missing
            // key, so an absent field shows as blank text rather than failing.
            JSONObject dataObj = response.getData();
            JSONObject data = dataObj.optJSONObject("data");
            String symbol = data.optString("symbol");
            String symbolCn = data.optString("symbol_cn");
            String tradeSession = data.optString("info_trade_session");
            String quoteSession = data.optString("info_quote_session");
            String spread  = data.optString("spread_tiger");
            String digits = data.optString("digits");
            String stop_level = data.optString("stops_level");
            String contract = data.optString("contract_size");
            String lot_min = data.optString("lot_min");
            String lot_max = data.optString("lot_max");
            String lot_step = data.optString("lot_step");
            String common_base = data.optString("comm_base");
            String swap_type = data.optString("swap_type_name");
            String swap_long = data.optString("swap_long");
            String swap_short = data.optString("swap_short");
            int swap_type_num = data.optInt("swap_type");
            boolean is_cfd = data.optBoolean("is_cfd");

            // The content area is made visible only here, after a successful response; on failure
            // it keeps the visibility the layout gives it.
            contentLayout.setVisibility(View.VISIBLE);
            businessTimeView.setText(tradeSession);
            priceTimeView.setText(quoteSession);
            spreadView.setText(spread);
            digitsView.setText(digits);
            stopLevelView.setText(stop_level);
            contractView.setText(contract);
            lotMinView.setText(lot_min);
            lotMaxView.setText(lot_max);
            lotStepView.setText(lot_step);
            commonBaseView.setText(common_base);

            // swap_type is read with optInt, which yields 0 when the key is missing, so a missing
            // type shows as 按点差. The values 1 and 3 both show USD, 2 shows 百分比, and any other
            // number leaves the label empty.
            String swap_type_name = "";
            if(swap_type_num == 0){
                swap_type_name = "按点差";
            }else if(swap_type_num == 1 || swap_type_num == 3){
                swap_type_name = "USD";
            }else if(swap_type_num == 2){
                swap_type_name = "百分比";
            }
            swapTypeView.setText(swap_type_name);
            swapLongView.setText(swap_long);
            swapShortView.setText(swap_short);
        }
    }

    /**
     * Reads both extras before binding the views so the title views can show them at once.
     * nameCnView takes the Chinese name and nameEnView takes the symbol code.
     */
    private void initViews() {
        symbol = getIntent().getStringExtra("extraSymbol");
        symbolCn = getIntent().getStringExtra("extraSymbolCn");

        nameCnView = (TextView) findViewById(R.id.symbol_name_cn);
        nameEnView = (TextView) findViewById(R.id.symbol_name_en);
        nameCnView.setText(symbolCn);
        nameEnView.setText(symbol);

        contentLayout = (LinearLayout) findViewById(R.id.symbol_content);
        businessTimeView = (TextView) findViewById(R.id.symbol_bussiness_time);
        priceTimeView = (TextView) findViewById(R.id.symbol_price_time);

        spreadView = (TextView) findViewById(R.id.symbol_spread_tv);
        digitsView = (TextView) findViewById(R.id.symbol_digits_tv);
        stopLevelView = (TextView) findViewById(R.id.symbol_stop_level_tv);
        contractView = (TextView) findViewById(R.id.symbol_contract_tv);
        lotMinView = (TextView) findViewById(R.id.symbol_lot_min);
        lotMaxView = (TextView) findViewById(R.id.symbol_lot_max);
        lotStepView = (TextView) findViewById(R.id.symbol_lot_step);
        commonBaseView = (TextView) findViewById(R.id.symbol_common_base);

        swapTypeView = (TextView) findViewById(R.id.symbol_swap_type_name);
        swapLongView = (TextView) findViewById(R.id.symbol_swap_long);
        swapShortView = (TextView) findViewById(R.id.symbol_swap_short);
    }
}
