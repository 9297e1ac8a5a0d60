/*
 * Order form shown as a pager page for one contract. The caller passes order direction, contract
 * code, initially selected row and balance through init before the view exists. onCreateView then
 * binds three product rows and tags them with items from the stored home configuration. It
 * computes profit, fee and prepayment for the current quantity and starts a timer whose quote
 * requests write the current price under every row. Position, balance and coupon requests fill the
 * state that submitOrder checks before it builds and enqueues the signed order.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.OrderListResponse;
import com.renvitec.app.model.PositionGroup;
import com.renvitec.app.model.PositionItem;
import com.renvitec.app.activity.CouponActivity;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;
import com.renvitec.app.view.LoginDialog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 购买页面
 */
public class BuyFragment extends BaseFragment {
    /**
     * Set by init. A value of 1 gives the down background, its own color, the rise_r image and the
     * 预售 label; any other value gives the 预购 label.
     */
    private int orderType;
    /**
     * Selects which configuration group fills the rows and which code the quote request uses.
     * loadProducts compares it with each group's code, so init must set it first.
     */
    private String contractCode;
    /**
     * Index of the chosen row, 0 to 2, used for both rows and products. It picks the item for
     * pricing, limit steps and the order body.
     */
    private int selectedIndex;
    /**
     * Passed by init and shown only as the initial text of balanceText; the fund check uses
     * availableBalance instead.
     */
    private float balance;
    /**
     * 0 pays from balance and 1 pays with coupons. It is sent as isJuan and decides which summary
     * updatePriceInfo and submitOrder use.
     */
    int payMode;
    private final int typeZero = 0;
    private final int typeOne = 1;
    /**
     * Highlight for the selected row and pay mode. bindViews replaces it with the down variant
     * when orderType is 1.
     */
    int selectedBackground = R.drawable.selected_backgound_up;
    int selectedColor;
    int defaultColor;

    // 拿到视图引用,以便操作
    private int[] layoutIds = {R.id.layout_1, R.id.layout_2, R.id.layout_3};
    /**
     * The four id arrays are read in parallel, one index per row, so they must keep the same
     * length. Three entries give the three rows that selectRow loops over.
     */
    private int[] titleIds = {R.id.title_1, R.id.title_2, R.id.title_3};
    private int[] valueIds = {R.id.value_1, R.id.value_2, R.id.value_3};
    private int[] hintIds = {R.id.hint_1, R.id.hint_2, R.id.hint_3};
    private TextView balanceLabel;
    View closeView;
    TextView couponCountText, balanceText, modeOneText, modeTwoText;
    private TextView amountText;
    private TextView feeText, profitText, refundText;
    TextView quantityText;
    private Button buyButton;
    /**
     * In balance mode setPayMode makes this row invisible rather than gone, so the layout keeps
     * its space.
     */
    private View couponRow;

    public BuyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of calls below matters. The session must exist before any token is read, and
        // bindViews creates the rows that loadProducts tags with items. updatePriceInfo reads
        // those tags, so it can only run after loadProducts.
        View view = inflater.inflate(R.layout.buy_modal, null);
        this.session = new UserSession(getActivity());
        bindViews(view);
        loadProducts();
        refreshOrderInfo(false);
        updatePriceInfo();
        startPriceTimer();
        // 提示登录
        if (TextUtils.isEmpty(session.getTradeToken()) || TextUtils.isEmpty(session.getToken())) {
            showLoginDialog();
        }
        MobclickAgent.onEvent(getActivity(), "android_before_order_create");
        return view;
    }

    private LoginDialog loginDialog;
    /**
     * Builds the dialog once and reuses it. Status 0 means no token. With a token but no trade
     * token, status is 2 when the account is not opened and 1 when it is. With both tokens the
     * status keeps its last value, and the dialog is shown only if it is not already showing.
     */
    final void showLoginDialog() {
        if(loginDialog == null) {
            loginDialog = new LoginDialog(getActivity());
            loginDialog.setOnDismissListener(new DismissCallback(this));
            loginDialog.setFragment(this);
        }
        if (TextUtils.isEmpty(session.getToken())) {
            loginDialog.setStatus(0);
        } else if (TextUtils.isEmpty(session.getTradeToken())) {
            if (!session.isAccountOpened()) {
                loginDialog.setStatus(2);
            } else {
                loginDialog.setStatus(1);
            }
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // The quote timer is stopped first; the base class then releases the progress dialog.
        stopPriceTimer();
        super.onDestroy();
    }

    SeekBar topSeekBar, bottomSeekBar;
    TextView levelOneText, levelTwoText;
    private View.OnClickListener clickListener;

    private void bindViews(View view) {
        closeView = view.findViewById(R.id.buyClose);
        // 估算合约张数
        quantityText = (TextView) view.findViewById(R.id.estimate);
        profitText = (TextView) view.findViewById(R.id.profit);
        // 手续费
        feeText = (TextView) view.findViewById(R.id.buyFee);
        // 可用余额
        balanceText = (TextView) view.findViewById(R.id.balance);
        // balance comes from init, so if init has not run this shows 0.0.
        balanceText.setText(balance + "");
        // 预付款
        amountText = (TextView) view.findViewById(R.id.amount);
        // 代金券数量
        couponCountText = (TextView) view.findViewById(R.id.vouchers);
        // 两种支付方式
        modeOneText = (TextView) view.findViewById(R.id.mode1);
        modeTwoText = (TextView) view.findViewById(R.id.mode2);
        refundText = (TextView) view.findViewById(R.id.refund);
        ImageView buyerImage = (ImageView) view.findViewById(R.id.buyer_image);
        // 预售
        buyButton = (Button) view.findViewById(R.id.buy);
        balanceLabel = (TextView) view.findViewById(R.id.balanceTitle);
        couponRow = view.findViewById(R.id.line9);
        // 上下限 (滚轮)
        topSeekBar = (SeekBar) view.findViewById(R.id.topLimit);
        bottomSeekBar = (SeekBar) view.findViewById(R.id.bottomLimit);
        // 风险提示
        TextView riskHint = (TextView) view.findViewById(R.id.risk);
        TextView limitHint = (TextView) view.findViewById(R.id.hint);
        levelOneText = (TextView) view.findViewById(R.id.levelOne);
        levelTwoText = (TextView) view.findViewById(R.id.levelTwo);

        // One listener serves close, quantity buttons, coupon count, buy, both pay modes, refund
        // and every row layout; it also receives buyerImage.
        clickListener = new OrderFormClickListener(this, buyerImage);
        closeView.setOnClickListener(clickListener);
        // Both seek bars share one listener bound to this fragment.
        SeekBarListener seekBarListener = new SeekBarListener(this);
        topSeekBar.setOnSeekBarChangeListener(seekBarListener);
        bottomSeekBar.setOnSeekBarChangeListener(seekBarListener);
        view.findViewById(R.id.closeBuy).setOnClickListener(clickListener);
        view.findViewById(R.id.minus).setOnClickListener(clickListener);
        view.findViewById(R.id.plus).setOnClickListener(clickListener);
        couponCountText.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        modeOneText.setOnClickListener(clickListener);
        modeTwoText.setOnClickListener(clickListener);
        refundText.setOnClickListener(clickListener);

        // Colors, image and buy label depend on orderType, which init must set before the view is
        // created.
        defaultColor = getResources().getColor(R.color.gray);
        if (orderType == 1) {
            selectedBackground = R.drawable.selected_backgound_down;
            selectedColor = getResources().getColor(R.color.FFF05253);
            balanceText.setTextColor(selectedColor);
            amountText.setTextColor(selectedColor);
            modeOneText.setTextColor(selectedColor);
            modeOneText.setBackgroundResource(selectedBackground);
            refundText.setTextColor(selectedColor);
            buyButton.setBackgroundColor(selectedColor);
            buyerImage.setImageResource(R.drawable.rise_r);

            buyButton.setText("预  售");
            // Both branches show the same limit of 10; only the highlight color differs.
            Spanned limitHintText = Html.fromHtml("上限为<font color='#49db61'>10</font>");
            limitHint.setText(limitHintText);
        } else {
            selectedColor = getResources().getColor(R.color.FFFE2B31);
            Spanned limitHintText = Html.fromHtml("上限为<font color='#fe2b31'>10</font>");
            limitHint.setText(limitHintText);
            buyButton.setText("预  购");
        }


        Spanned risk = Html.fromHtml("<font color='#fe2b31'>*</font>投资有风险，交易需谨慎。做好止损，降低风险");
        riskHint.setText(risk);

        // Builds one ProductRow per id index and adds it to rows in index order, which selectRow
        // and loadProducts rely on. It registers the shared click listener on the layout and
        // paints the row selected or default according to selectedIndex.
        int size = layoutIds.length;
        for (int i = 0; i < size; i ++) {
            LinearLayout layout = (LinearLayout) view.findViewById(layoutIds[i]);
            TextView title = (TextView) view.findViewById(titleIds[i]);
            TextView value = (TextView) view.findViewById(valueIds[i]);
            TextView hint = (TextView) view.findViewById(hintIds[i]);
            ProductRow row = new ProductRow(this);
            row.layout = layout;
            row.titleView = title;
            row.valueView = value;
            row.extraView = hint;

            layout.setOnClickListener(clickListener);
            rows.add(row);
            if (selectedIndex == i) {
                layout.setBackgroundResource(selectedBackground);
                title.setTextColor(selectedColor);
                value.setTextColor(selectedColor);
                hint.setTextColor(selectedColor);
            } else {
                layout.setBackgroundResource(R.drawable.row_selector);
                title.setTextColor(defaultColor);
                value.setTextColor(defaultColor);
                hint.setTextColor(defaultColor);
            }
        }
        // Created at the end of binding, after all views and rows exist, and bound to this
        // fragment.
        handler = new PriceHandler(this);
    }


    // 根据滑动百分比，获得点价值
    private int[] quantitySteps1 = {0, 10, 20, 30, 40, 50};
    /**
     * Six-entry step tables read by lookupStep with indexes 0 to 5; each product type maps to
     * exactly one table.
     */
    private int[] quantitySteps2 = {0, 10, 20, 30, 40, 50};
    private int[] quantitySteps3 = {0, 10, 15, 20, 25, 30};
    private int[] priceSteps1 = {0, 20, 40, 60, 80, 100};
    private int[] priceSteps2 = {0, 20, 40, 60, 80, 100};
    private int[] priceSteps3 = {0, 20, 30, 40, 50, 60};
    /**
     * Maps a step index to a limit value by the selected item's type. Types 102 and 4 use
     * quantitySteps1, 100 and 5 quantitySteps2, 101 and 6 quantitySteps3, 3 priceSteps3, 1
     * priceSteps1 and 2 priceSteps2; any other type gives -1. For example, type 101 at index 3
     * returns 20. An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    final int lookupStep(int index) {
        PositionItem item = (PositionItem) rows.get(selectedIndex).layout.getTag();
        int value;
        if (item.type == 102 || item.type == 4) {
            value = quantitySteps1[index];
        } else if (item.type == 100 || item.type == 5) {
            value = quantitySteps2[index];
        } else if (item.type == 101 || item.type == 6) {
            value = quantitySteps3[index];
        } else if (item.type == 3) {
            value = priceSteps3[index];
        } else  if (item.type == 1) {
            value = priceSteps1[index];
        } else if (item.type == 2) {
            value = priceSteps2[index];
        } else {
            value = -1;
        }
        return value;
    }


    /*
     * 选择优惠券
     */
    final void openCouponList() {
        // The selected product id is sent as a string extra. It reads the row tag, so loadProducts
        // must have run.
        Intent i = new Intent(getActivity(), CouponActivity.class);
        i.putExtra("extraCouponId", getSelectedProductId() + "");
        getActivity().startActivity(i);
    }

    /*
     * 获取实时报价
     */
    // 用于请求实时报价
    private PriceTimer priceTimer;
    /**
     * The handler is created in bindViews. priceTimer holds at most one running timer, because
     * startPriceTimer interrupts the old one before replacing it.
     */
    Handler handler;
    final void requestRealtimeQuote() {
        // Sends nothing while contractCode is null or empty. Otherwise RealtimeCallback writes the
        // result under every row.
        if (!TextUtils.isEmpty(contractCode)) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "realTime");
            params.put("code", this.contractCode);
            params.put("timestamp", System.currentTimeMillis() + "");
            // The timestamp goes in before signing and the sign is added last, so the signature
            // covers every other parameter.
            String sign = NumberFormatter.sign(params);
            params.put("sign", sign);

            ApiClient.getInstance().request(RealtimeApi.class).params(params)
                    .enqueue(new RealtimeCallback(this));
        }
    }

    private void startPriceTimer() {
        // Interrupting the earlier timer first keeps a second timer from running alongside the new
        // one.
        if (priceTimer != null) priceTimer.interrupt();
        priceTimer = new PriceTimer(this);
        priceTimer.start();
        // A quote is requested at once so the first price does not wait for the timer.
        requestRealtimeQuote();
    }
    private void stopPriceTimer() {
        // Does nothing when no timer exists, and clears the field so a later start begins fresh.
        if (priceTimer != null) {
            priceTimer.interrupt();
            priceTimer = null;
        }
    }

    // 获取持仓信息,代金券数量
    @Override
    public void onResume() {
        super.onResume();
        // With a trade token, the balance is fetched only while it is still unknown (negative, as
        // initialised). Positions are refreshed without the progress dialog.
        if (!TextUtils.isEmpty(session.getTradeToken())) {
            if (availableBalance < 0) {
                showProgress();
                requestBalance();
            }
            refreshOrderInfo(false);
        }
        // 提示登录
        if (TextUtils.isEmpty(session.getTradeToken()) || TextUtils.isEmpty(session.getToken())) {
            // Resuming without either token brings the login dialog back.
            showLoginDialog();
        }
        // 已有交易token时关闭登录dialog
        if (!TextUtils.isEmpty(session.getTradeToken())) {
            // Once a trade token exists, any open login dialog is closed, for example after the
            // user logs in from it.
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
        }
    }


    /**
     * The value -1 marks the balance as not yet known. onResume requests it while it is negative,
     * and submitOrder compares the order cost against it, so any positive cost fails the check
     * until a real value is set.
     */
    float availableBalance = -1;
    UserSession session;
    /**
     * Signed token request for the balance; BalanceCallback receives this fragment to deliver the
     * result.
     */
    final void requestBalance() {
        String tradeToken = session.getTradeToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", session.getToken());
        params.put("trade_token", tradeToken);
        params.put("timestamp", System.currentTimeMillis() + "");
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);
        ApiClient.getInstance().request(BalanceApi.class)
                .params(params)
                .enqueue(new BalanceCallback(this));
    }

    // 更新持仓信息,余额,代金券数量
    List<CouponItem> coupons = new ArrayList<>();
    /**
     * Skipped when there is no trade token. The flag both shows the dialog and is passed to
     * PositionCallback. coupons starts empty, so coupon values read as 0 until it is filled.
     */
    private void refreshOrderInfo(boolean showProgress) {
        String tradeToken = session.getTradeToken();
        if(!TextUtils.isEmpty(tradeToken)) {
            if (showProgress) {
                showProgress();
            }
            Map<String, String> params = new HashMap<>();
            params.put("token", session.getToken());
            params.put("trade_token", tradeToken);
            params.put("timestamp", System.currentTimeMillis() + "");
            String sign = NumberFormatter.sign(params);
            params.put("sign", sign);
            ApiClient.getInstance().request(PositionRequest.class)
                    .params(params)
                    .enqueue(new PositionCallback(this, showProgress));
        }
    }

    // 余额/代金券切换后,显示预付款,代金券数量
    final void updateCouponSummary() {
        // Acts only in coupon mode. It shows the coupon count for the selected product, reuses the
        // quantity as the prepayment in 张 and sets the fee to zero. For example, 3 matching
        // coupons and quantity 2 show 3张 and 2张.
        if (payMode == 1) {
            int value = getCouponValue();
            couponCountText.setText(value + "张");
            amountText.setText(quantityText.getText() + "张");
            // 切换成代金券后,将手续费设为0
            feeText.setText("手续费: 0元");
        }
    }

    /**
     * Linear search for the first coupon whose id equals the selected product id. It returns that
     * coupon's value, or 0 when none matches or the list is empty.
     */
    private int getCouponValue() {
        int id = getSelectedProductId();
        int len = coupons.size();
        int value = 0;
        for (int i = 0; i < len; i ++) {
            CouponItem coupon = coupons.get(i);
            if (coupon.id == id) {
                value = coupon.value;
                break;
            }
        }
        return value;
    }

    /**
     * Reads the item that loadProducts stored as the selected row's tag; before then the tag is
     * null.
     */
    private int getSelectedProductId() {
        ProductRow row = rows.get(selectedIndex);
        PositionItem item = (PositionItem) row.layout.getTag();
        return item.id;
    }

    /**
     * Items of the contract's group, indexed by row position and used for price in both the
     * prepayment and the fund check.
     */
    private List<PositionItem> products = new ArrayList<>();
    // 获取当前用户的资金配置
    private void loadProducts() {
        // Keeps the items of the last group whose code equals contractCode. It then tags and
        // labels each row with the item at the same index, so that group must hold at least as
        // many items as there are rows.
        String homeConfig = new AppInfo(getActivity()).getHomeConfig();
        OrderListResponse response = new OrderListResponse(homeConfig);
        List<PositionGroup> groups = response.getProducts();
        int size = groups.size();
        for (int i = 0; i < size; i ++) {
            PositionGroup group = groups.get(i);
            String code = group.code;
            if (contractCode.equals(code)) {
                products = group.items;
            }
        }
        int rowSize = rows.size();
        for (int i = 0; i < rowSize; i ++) {
            PositionItem item = products.get(i);
            rows.get(i).layout.setTag(item);
            rows.get(i).titleView.setText(item.name);
            // Whole prices drop the decimal part. For example, 98.0 gives 9800 % 100 == 0 and
            // shows 98, while 98.5 leaves 50 and shows 98.5.
            if (item.price * 100 % 100 == 0) {
                rows.get(i).valueView.setText((int)item.price + "");
            } else {
                rows.get(i).valueView.setText(item.price + "");
            }
        }
    }

    // 切换支付方式
    final void setPayMode(int mode) {
        // In balance mode the coupon count view is reused to show availableBalance, and prices are
        // recomputed. In coupon mode the summary switches to coupon figures and the refund view is
        // hidden.
        this.payMode = mode;
        if (mode == 1) {
            balanceLabel.setText("可用代金券");
            updateCouponSummary();
            refundText.setVisibility(View.GONE);
            couponRow.setVisibility(View.VISIBLE);
        } else {
            balanceLabel.setText("余额");
            couponCountText.setText(availableBalance + "");
            refundText.setVisibility(View.VISIBLE);
            couponRow.setVisibility(View.INVISIBLE);
            updatePriceInfo();
        }
    }


    final void submitOrder() {
        // 下单确认
        int count = Integer.parseInt(quantityText.getText().toString());
        if (payMode == 1) {
            int value = getCouponValue();
            // Coupon mode needs one coupon per unit. For example, with 2 coupons and quantity 3
            // the order stops with a toast.
            if (value < count) {
                showToast("代金券不足");
                return;
            }
        } else {
            // In balance mode the cost is quantity times fee plus quantity times price. For the
            // second GDAG row the fee is fixed at 24 whatever the quantity. For example, quantity
            // 2, price 8 and fee 1.5 give 3 + 16 = 19, which is rejected when availableBalance is
            // below 19.
            PositionItem positionItem = (PositionItem) rows.get(selectedIndex).layout.getTag();
            // 比较价格
            double fee = count * positionItem.fee;
            // GDAG 的第二个合约手续费固定为24
            if (selectedIndex == 1 && contractCode.equals("GDAG")) {
                fee = 24;
            }
            double price = products.get(selectedIndex).price * count;
            float amount = (float)(fee + price);
            if (amount > availableBalance) {
                showToast("余额不足");
                return;
            }
        }

        // The dialog appears only after both checks pass, so a rejected order leaves no dialog
        // open.
        showProgress();

        Map<String,String> map = new HashMap<>();
        map.put("token", session.getToken());
        map.put("trade_token", session.getTradeToken());

        JSONObject p = new JSONObject();
        // On a JSONException the remaining fields are skipped, and the partial object is still
        // sent.
        try {
            PositionItem positionItem = (PositionItem) rows.get(selectedIndex).layout.getTag();
            p.put("productId", positionItem.type);
            p.put("contract", positionItem.contract);
            p.put("type", orderType + "");
            p.put("sl", quantityText.getText().toString());
            // 0是余额下单,1是代金券下单
            p.put("isJuan", payMode);
            // 点价模式
            p.put("pointpattern", "true");
            String productCode = buildProductCode(positionItem.contract, positionItem.price);
            p.put("productcode", productCode);
            // 上下限
            int topPercent = topSeekBar.getProgress();
            int bottomPercent = bottomSeekBar.getProgress();
            // 按进度四舍五入到档位
            p.put("bottomlimit", lookupStep((bottomPercent + 10) / 20));
            p.put("toplimit", lookupStep((topPercent + 10) / 20));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("p", p.toString());
        map.put("channel", AnalyticsConfig.getChannel(getActivity()));
        map.put("timestamp", System.currentTimeMillis() + "");

        // Signed after every parameter is in place, so any key added after this line would not be
        // covered.
        String sign = NumberFormatter.sign(map);
        map.put("sign", sign);
        ApiClient.getInstance().request(OrderRequest.class).params(map)
                .enqueue(new OrderCallback(this));
    }

    /**
     * Chooses a suffix by price. A price of exactly 98 gives 11, above 98 gives 12 and below 98
     * gives 10, so price 100 on contract C yields C12.
     */
    private String buildProductCode(String contract, double price) {
        String productCode;
        if(price == 98) {
            productCode = contract + "11";
        } else if (price > 98) {
            productCode = contract + "12";
        } else {
            productCode = contract + "10";
        }
        return productCode;
    }


    // 根据选中的货种, 计算点价值,手续费,金额
    final void updatePriceInfo() {
        // Profit per point is quantity times pointValue and the fee is quantity times fee; the
        // highlight color follows orderType. In balance mode the prepayment is quantity times
        // price plus fee, so 2 × 8 + 3 shows as ￥19.0. In coupon mode updateCouponSummary
        // overwrites the fee with zero.
        int count = Integer.parseInt(quantityText.getText().toString());
        PositionItem positionItem = (PositionItem) rows.get(selectedIndex).layout.getTag();
        double profit = count * positionItem.pointValue;
        double fee = count * positionItem.fee;
        if (orderType == 1) {
            Spanned quantityInfo = Html.fromHtml("最小单位波动一个点盈利<font color='#49db61'>" + NumberFormatter.format(profit) + "</font>元");
            profitText.setText(quantityInfo);
        } else {
            Spanned quantityInfo = Html.fromHtml("最小单位波动一个点盈利<font color='#fe2b31'>" + NumberFormatter.format(profit) + "</font>元");
            profitText.setText(quantityInfo);
        }
        feeText.setText("手续费: " + NumberFormatter.format(fee) + "元");

        if (payMode == 0) {
            PositionItem item = products.get(selectedIndex);
            float amount = (float)(count * item.price + fee);
            amountText.setText("￥" + amount);
        } else {
            updateCouponSummary();
        }
    }

    /**
     * 点击行
     * @param index
     */
    private List<ProductRow> rows = new ArrayList<>();
    final void selectRow(int index) {
        // The loop assumes exactly three rows. Both seek bars reset to step 0, and selectedIndex
        // is updated before updatePriceInfo because that method reads the new index.
        for (int i = 0; i < 3; i++) {
            ProductRow row = rows.get(i);
            if (index == i) {
                row.layout.setBackgroundResource(selectedBackground);
                row.titleView.setTextColor(selectedColor);
                row.extraView.setTextColor(selectedColor);
                row.valueView.setTextColor(selectedColor);
            } else {
                row.layout.setBackgroundResource(R.drawable.row_selector);
                row.titleView.setTextColor(defaultColor);
                row.extraView.setTextColor(defaultColor);
                row.valueView.setTextColor(defaultColor);
            }
        }
        topSeekBar.setProgress(0);
        bottomSeekBar.setProgress(0);
        this.selectedIndex = index;


        updatePriceInfo();
    }

    /**
     * Must run before onCreateView: bindViews reads orderType, selectedIndex and balance, and
     * loadProducts reads contractCode.
     */
    public void init(int type, String contractCode, int index, float balance) {
        this.orderType = type;
        this.contractCode = contractCode;
        this.selectedIndex = index;
        this.balance = balance;
    }

    @Override
    public String getTitle() {
        // Used by the pager adapter as this page's tab label.
        return "使用余额";
    }

    /** The product's price now, shown under each item of the form. */
    static class RealtimeCallback implements Callback<String> {
        private final BuyFragment fragment;

        RealtimeCallback(BuyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(String body, Response response) {
            try {
                JSONObject data = new JSONObject(body).optJSONObject("data");
                if (data == null || fragment.getActivity() == null) {
                    return;
                }
                String price = "现价" + NumberFormatter.formatPrice(data.getDouble("sell"));
                for (ProductRow row : fragment.rows) {
                    row.extraView.setText(price);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Failures are ignored, so the rows keep the last price shown.
         */
        @Override
        public void failure(RetrofitError error) {
        }
    }
}
