/*
 * Deposit screen with two channels: chargeType 0 is a bank-card deposit that returns a payment URL
 * opened in WebViewActivity, and any other value pays from a wallet balance. onCreateView binds
 * views, then requests the wallet balance (request code 0) and the exchange rate (code 1). The
 * confirm tap checks the amount and submits request code 2 (wallet) or 3 (bank card). onResponse
 * dispatches on the code, and the balance, balanceKnown and chargeType fields it sets drive the
 * amount check in onClick and the hint text in refreshViews.
 */
package com.jaldafen.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.activity.WebViewActivity;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.SelectChargeDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Intent extra key for the channel; any value above 0 opens the screen on the wallet channel.
     */
    public static String chargeTypeExtra = "extraChargeType";

    private TextView channelText, describeText, rateText, tipText, descText;
    private EditText amountInput;

    /**
     * 0 selects the bank-card channel and any other value the wallet; it is set from the intent
     * extra or from the channel dialog.
     */
    private int chargeType = 0;
    private float balance = 0;
    /**
     * Stays false until a balance comes from the intent or from a successful balance request;
     * while false, wallet deposits skip the balance check.
     */
    private boolean balanceKnown = false;
    private SelectChargeDialog chargeDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge, null);
        bindViews(view);
        refreshViews();
        showKeyboardDelayed(amountInput);

        // A balance passed in by the caller is used at once, and the balance request below
        // overwrites it when it succeeds.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("extraBallance")) {
            balance = getActivity().getIntent().getFloatExtra("extraBallance", 0);
            balanceKnown = true;
        }

        // Both requests run asynchronously, and their results arrive in onResponse under request
        // codes 0 and 1.
        loadBalance();
        loadRates();
        // Shows the rate cached by an earlier run before the new rate arrives.
        showRate();

        int type = getActivity().getIntent().getIntExtra(chargeTypeExtra, 0);
        // Only the sign of the extra matters: an extra of 3, for example, still sets chargeType to
        // 1.
        if (type > 0) {
            chargeType = 1;
            refreshViews();
        }
        return view;
    }

    /**
     * Opens the soft keyboard on the field after a 298 ms delay, run from the Timer's own thread
     * rather than the UI thread.
     */
    private void showKeyboardDelayed(final EditText editText) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        };
        timer.schedule(task, 298);
    }

    private void loadBalance(){
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        // Request code 0 routes the reply to the balance branch of onResponse.
        ApiClient.request("api/third/v2/centre/asset", map, 0, this);
    }

    private void loadRates() {
        Map<String, String> map = new HashMap<>();
        ApiClient.request("api/third/payment/rates", map, 1, this);
    }

    private void bindViews(View view) {
        view.findViewById(R.id.charge_pay_channel).setOnClickListener(this);
        view.findViewById(R.id.charge_confirm_btn).setOnClickListener(this);
        channelText = (TextView) view.findViewById(R.id.charge_channel_tv);
        descText = (TextView) view.findViewById(R.id.charge_desc);
        tipText = (TextView) view.findViewById(R.id.charge_tip_tv);
        describeText = (TextView) view.findViewById(R.id.charge_channel_describe);
        amountInput = (EditText) view.findViewById(R.id.charge_amount_tv);
        rateText = (TextView) view.findViewById(R.id.charge_rate);
        // Places the cursor after any text the layout preset in the field.
        int index = amountInput.getText().toString().length();
        amountInput.setSelection(index, index);
        // The description text contains a literal app name, which is replaced with the name the
        // application reports whenever the two differ.
        String brokerName = DolphinApplication.getInstance().getAppName();
        if (!"海豚外汇".equals(brokerName)) {
            String desc = descText.getText().toString().replace("海豚外汇", brokerName);
            descText.setText(desc);
        }

        // An optional notice is stored as JSON under "noticeCharge". The tip is shown only when
        // its "show" flag is true, and it becomes clickable only when "linkUrl" is non-empty.
        // Malformed JSON is logged and leaves the tip as the layout defines it.
        PreferenceStore store = new PreferenceStore(getActivity());
        String json = store.getString("noticeCharge");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject joNotice = new JSONObject(json);
                boolean isShow = joNotice.optBoolean("show");
                final String linkUrl = joNotice.optString("linkUrl");
                String text = joNotice.optString("content");
                if (isShow) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(text);
                    if (!TextUtils.isEmpty(linkUrl)) {
                        tipText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("webActivityUrl", linkUrl);
                                startActivity(intent);
                            }
                        });
                    }
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }
    }

    @Override
    public String getTitle() {
        return "充值";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.charge_pay_channel:// 选择渠道
                // The dialog is built once and reused; its listener stores the chosen channel and
                // refreshes the labels and hint.
                if (chargeDialog == null) {
                    chargeDialog = new SelectChargeDialog(getActivity());
                    chargeDialog.setOnChannelSelectListener(new SelectChargeDialog.OnChannelSelectListener() {
                        @Override
                        public void onChannelSelected(int type) {
                            chargeType = type;
                            refreshViews();
                        }
                    });
                }
                // The current channel and balance are passed on every open, so the dialog always
                // reflects the latest balance response.
                chargeDialog.setData(chargeType, balance);
                chargeDialog.show();
                break;
            case R.id.charge_confirm_btn:
                String amount = amountInput.getText().toString();
                // A lone decimal point is no amount either.
                if (TextUtils.isEmpty(amount) || ".".equals(amount)) {
                    showToast("请输入充值金额");
                } else {
                    // Empty input and a lone "." are rejected above, so this parse receives at
                    // least one digit; input such as "0.00" parses to 0 and is refused below.
                    float money = Float.parseFloat(amount);
                    if (money == 0) {
                        showToast("充值金额必须大于0");
                    } else {
                        if (chargeType == 0) {//银联支付
                            submitAppDeposit();
                        } else {//零钱包充值
                            // 余额未知时不做校验，直接提交
                            if (balanceKnown && money > balance) {
                                showToast("零钱包余额不足");
                            } else {
                                submitWalletDeposit();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The amount is sent exactly as typed, not as the parsed float, so "12.50" goes out as
     * "12.50".
     */
    private void submitWalletDeposit() {
        showProgress();
        String amount = amountInput.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("amount", amount);
        ApiClient.request("api/third/wallet/deposit", map, 2, this);
    }

    private void submitAppDeposit() {
        // The dialog shown here is hidden by BaseFragment.onResponse when request code 3 returns.
        showProgress();
        String amount = amountInput.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("amount", amount);
        ApiClient.request("api/third/payment/deposit/app", map, 3, this);
    }

    /**
     * Codes 0 and 1 never showed the progress dialog, so only codes 2 and 3 go through super to
     * hide it. A failed deposit of either kind shows the server message.
     */
    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        if (requestCode == 0) {
            if (response.isFailed()) {
                showToast("无法获取零钱包余额");
            } else {
                // On success the balance becomes known, so refreshViews redraws the wallet
                // description and the wallet hint switches from the input prompt to the maximum
                // amount.
                JSONObject joData = response.getData().optJSONObject("data");
                balance = (float) joData.optDouble("wallet_balance");
                balanceKnown = true;
                refreshViews();
            }
        } else if (requestCode == 1) {
            // Stores the rate so later screens and showRate can read it without a new request. A
            // failed request keeps the rate cached earlier.
            if (!response.isFailed()) {
                JSONObject joData = response.getData().optJSONObject("data");
                String inRate = joData.optString("in_rate");
                PreferenceStore store = new PreferenceStore(getActivity());
                store.setString("in_rate", inRate);
                showRate();
            }
        } else {
            super.onResponse(response, requestCode);
            if (response.isFailed()) {
                showToast(response.getMessage());
            } else if (requestCode == 2) {//零钱包充值
                showToast("充值成功");
                // Resets the field to "0.00", and a selection of 4 puts the cursor after its four
                // characters.
                amountInput.setText("0.00");
                amountInput.setSelection(4,4);
                // The balance is fetched again so the hint and the next check use the reduced
                // amount.
                loadBalance();//充值完请求下余额
            } else if (requestCode == 3) {
                // The bank-card deposit returns a URL, which opens in WebViewActivity with a flag
                // marking that it came from this screen.
                String url = response.getData().optJSONObject("data").optString("url");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("webActivityUrl", url);
                intent.putExtra("webActivityTitle", "充值");
                intent.putExtra("webViewFromCharge", true);
                getActivity().startActivity(intent);
            }
        }
    }

    private void showRate() {
        PreferenceStore store = new PreferenceStore(getActivity());
        // With a cached rate of "6.8", for example, the label reads "当前汇率：1美元=6.8人民币"; with no
        // cached rate the layout text stays.
        String rate = store.getString("in_rate");
        if (!TextUtils.isEmpty(rate)) {
            rateText.setText("当前汇率：1美元=" + rate + "人民币");
        }
    }

    /**
     * Example: with chargeType 1, balanceKnown true and a balance of 120.5, the hint is "最高" plus
     * the balance formatted by formatPriceTwoDecimals plus "美元"; with the balance unknown it is
     * "请输入".
     */
    private void refreshViews() {
        String channel = chargeType == 0 ? "银联支付" : "零钱包";
        channelText.setText(channel);
        describeText.setText(chargeType == 0 ? "单日交易限额以银行规定为准" :
                Html.fromHtml("当前账户余额：" + "<font color='#e23335'>$ " + AppUtils.formatPriceTwoDecimals(balance) + "</font>"));
        String amountTip = balanceKnown ? "最高" + AppUtils.formatPriceTwoDecimals(balance) + "美元" : "请输入";
        // The bank-card channel always uses the fixed minimum hint, whatever the balance.
        amountTip = chargeType == 0 ? "最低50.00美元" : amountTip;
        amountInput.setHint(amountTip);
    }


}
