/*
 * Lets the user change the stop-loss, take-profit and, for a pending order, the pending price of
 * an existing order, then submits the change. onCreate reads the symbol and order from the intent,
 * fills the fields, registers on EventBus and sends a quote request through the socket manager.
 * Quote events then set bid and ask, from which updateEstimates and updatePendingRange work out
 * the allowed price bounds and the estimated loss and profit, converted through convertToUsd. The
 * step buttons and the keyboard-hide handler move each price within those bounds, and submitModify
 * posts the result to the API, whose reply arrives in onResponse.
 */
package com.jaldafen.app.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.entity.HistoryOrderEntity;
import com.jaldafen.app.entity.QuoteModel;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.tcp.SocketThreadManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ModifySltpActivity extends BaseActivity implements View.OnClickListener {
    private TextView openPriceView;
    private TextView currentPriceView;
    private TextView slPriceText;
    private TextView tpPriceText;
    private TextView pendingDescView;

    private EditText slInput;
    private EditText tpInput;
    private EditText pendingPriceInput;
    private LinearLayout pendingLayout;
    private TextView estimatedLossText;
    private TextView estimatedProfitText;

    private SocketThreadManager socketManager;
    /**
     * Created in onCreate on the main thread, so the runnables posted by the EventBus handlers run
     * there and may touch views.
     */
    private ActivityHandler handler;

    private SymbolInfoEntity symbolInfo;
    private HistoryOrderEntity order;
    private SymbolQuoteInfo profitCurrencyQuote;   //货币对利润货币当前报价
    private String symbolName;
    private int stopLevel;                //止损和止盈可调整的价格变化范围
    private double priceScale = 1.0;    //10的报价小数位数次方
    private double openPrice;            //订单的开仓价格

    private double contractSize = 1.0;  //每手对应的标的数量, 用来计算估订单盈亏
    private boolean isBuy;                //标示是买单还是卖单
    private boolean isPending;      // true 挂单
    /**
     * Both stay 0 until the first matching quote arrives; updateEstimates and updatePendingRange
     * do nothing while bid is 0.
     */
    private float bid = 0, ask = 0;        // 最新买卖价格
    /**
     * Like tpMaxPrice, this stays 0 until updateEstimates runs with a quote, and the SL and TP
     * step buttons do nothing while it is 0.
     */
    private double slMinPrice;        // 止损价格范围的临界值
    private double tpMaxPrice;        // 止盈价格范围的临界值
    /**
     * Any value of 0 or below means unset; submitModify then sends "0.00".
     */
    private double slPrice = -1;         // 止损价格，由用户输入
    private double tpPrice = -1;              // 止盈价格，由用户输入
    private double tickSize = 0.00001;      // 报价小数点最后一位，该值+1/-1 就会对应数字组最后一位+1/-1
    private int volumeLots = 1;              // 下单量换算成0.01手的个数
    /**
     * Assigned nowhere else in this class, so every estimate multiplies volumeLots by 1.0.
     */
    private double contractMultiplier = 1.0;// 交易货币对的合约乘数
    /**
     * Holds ask when order.isMaizhang() is true, otherwise bid.
     */
    private float currentPrice = 0;       // 最新价格
    /**
     * Both pending bounds stay 0 until updatePendingRange runs; the pending step buttons check
     * pendingMaxPrice > 0 before acting.
     */
    private double pendingMinPrice = 0;         //挂单单价范围 最小值
    private double pendingMaxPrice = 0;         //挂单单价范围 最大值
    private double pendingPrice = -1;         //挂单单价

    /**
     * Set when an input gains focus and read then cleared by the layout listener once the keyboard
     * hides, which is how that listener knows which field's text to parse.
     */
    private View focusedView;                //当前有focus的edit view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sltp);
        // Both extras are read without a null check, so the launching code must supply both keys.
        symbolInfo = getIntent().getParcelableExtra("extraSymbolInfoEntity");
        order = getIntent().getParcelableExtra("extraOrderEntity");
        symbolName = symbolInfo.getSymbol();
        openPrice = Double.parseDouble(order.getOpenPrice());
        // Turns the volume string into a count of 0.01-lot steps, e.g. "0.5" gives 50.
        volumeLots = (int) (Double.parseDouble(order.getVolume()) / 0.01f);
        // bindViews must run before loadOrderData, which writes the order values into the views it
        // finds.
        bindViews();
        loadOrderData();
        EventBus.getDefault().register(this);

        // The handler must exist before requestQuote, which passes it to sendMsg.
        handler = new ActivityHandler(this);
        socketManager = SocketThreadManager.getInstance();
        //请求该货币对报价
        requestQuote();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so quote events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindViews() {
        slInput = (EditText) findViewById(R.id.sltp_sl_content);
        tpInput = (EditText) findViewById(R.id.sltp_tp_content);
        openPriceView = (TextView) findViewById(R.id.sltp_open_price);
        currentPriceView = (TextView) findViewById(R.id.sltp_current_price);
        slPriceText = (TextView) findViewById(R.id.sltp_sl_tv);
        tpPriceText = (TextView) findViewById(R.id.sltp_tp_tv);
        estimatedLossText = (TextView) findViewById(R.id.sltp_estimate_loss);
        estimatedProfitText = (TextView) findViewById(R.id.sltp_estimate_profit);

        pendingPriceInput = (EditText) findViewById(R.id.sltp_pending_content);
        pendingDescView = (TextView) findViewById(R.id.sltp_pending_desp);
        pendingLayout = (LinearLayout) findViewById(R.id.sltp_pending_layout);

        // Suffix 0 steps the pending price, 1 the stop-loss and 2 the take-profit, as the cases in
        // onClick show.
        findViewById(R.id.sltp_add0).setOnClickListener(this);
        findViewById(R.id.sltp_add1).setOnClickListener(this);
        findViewById(R.id.sltp_add2).setOnClickListener(this);
        findViewById(R.id.sltp_sub0).setOnClickListener(this);
        findViewById(R.id.sltp_sub1).setOnClickListener(this);
        findViewById(R.id.sltp_sub2).setOnClickListener(this);
        findViewById(R.id.sltp_submit).setOnClickListener(this);
        // Needs the three inputs found above, since the listeners compare against them.
        bindListeners();
    }

    private void loadOrderData() {
        stopLevel = symbolInfo.getStopsLevel();
        contractSize = symbolInfo.getContractSize();
        // With 5 digits priceScale is 100000 and tickSize becomes 0.00001, one step in the last
        // quoted digit.
        priceScale = Math.pow(10, symbolInfo.getDigits());
        isPending = order.isPendingOrder();
        isBuy = order.isMaizhang();
        tickSize = 1.0 / priceScale;

        openPriceView.setText(order.getOpenPrice());
        currentPriceView.setText(order.getClosePrice());

        // Only pending orders get a starting pending price; market orders hide the pending row.
        if (order.isPendingOrder()) {
            pendingPrice = Double.parseDouble(order.getOpenPrice());
            pendingPriceInput.setText(order.getOpenPrice());
            pendingLayout.setVisibility(View.VISIBLE);
        } else {
            pendingLayout.setVisibility(View.GONE);
        }

        //赋止损初始值
        if (!TextUtils.isEmpty(order.getSl())) {
            // An empty or non-positive stored SL leaves slPrice at -1 and the field empty; the TP
            // block below follows the same rule.
            double slVal = Double.parseDouble(order.getSl());
            if (slVal > 0) {
                slPrice = slVal;
                slInput.setText(order.getSl());
            }
        }

        //赋止盈初始值
        if (!TextUtils.isEmpty(order.getTp())) {
            double tpVal = Double.parseDouble(order.getTp());
            if (tpVal > 0) {
                tpPrice = tpVal;
                tpInput.setText(order.getTp());
            }
        }
    }

    private void bindListeners() {
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus is handled here; losing focus is handled by the layout
                // listener when the keyboard hides.
                if (!hasFocus) return;
                focusedView = view;
                final String content;
                if (view == pendingPriceInput) {
                    // An unset pending price is seeded with pendingMinPrice, which is still 0
                    // before the first quote.
                    if (pendingPrice <= 0.0) {
                        pendingPrice = pendingMinPrice;
                        pendingPriceInput.setText(AppUtils.formatPriceBySymbol(pendingPrice, symbolName));
                    }
                    content = pendingPriceInput.getText().toString();
                    // Posted so the cursor move runs on a later UI-thread pass, after the focus
                    // change and the setText above have finished; the direct call below does the
                    // same at once.
                    pendingPriceInput.post(new Runnable() {
                        @Override
                        public void run() {
                            pendingPriceInput.setSelection(content.length());
                        }
                    });
                    pendingPriceInput.setSelection(content.length(), content.length());
                } else if (view == slInput) {
                    // An unset stop-loss starts at its bound slMinPrice.
                    if (slPrice <= 0.0) {
                        slPrice = slMinPrice;
                        slInput.setText(AppUtils.formatPriceBySymbol(slPrice, symbolName));
                    }
                    content = slInput.getText().toString();
                    slInput.post(new Runnable() {
                        @Override
                        public void run() {
                            slInput.setSelection(content.length());
                        }
                    });
                } else if (view == tpInput) {
                    // An unset take-profit starts at its bound tpMaxPrice.
                    if (tpPrice <= 0.0) {
                        tpPrice = tpMaxPrice;
                        tpInput.setText(AppUtils.formatPriceBySymbol(tpPrice, symbolName));
                    }
                    content = tpInput.getText().toString();
                    tpInput.post(new Runnable() {
                        @Override
                        public void run() {
                            tpInput.setSelection(content.length());
                        }
                    });
                }
            }
        };

        pendingPriceInput.setOnFocusChangeListener(focusChangeListener);
        slInput.setOnFocusChangeListener(focusChangeListener);
        tpInput.setOnFocusChangeListener(focusChangeListener);

        final View rootView = findViewById(R.id.sltp_root);
        // Runs on every layout pass but acts only when the keyboard is hidden and an input was
        // focused, i.e. just after editing ends.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isKeyboardVisible(rootView) && focusedView != null) {
                    //键盘隐藏事件
                    rootView.requestFocus();
                    if (focusedView == pendingPriceInput) {
                        String content = pendingPriceInput.getText().toString();
                        if (content.length() > 0) {
                            double tmpPrice = Double.parseDouble(content);
                            if (tmpPrice > 0.0) {
                                pendingPrice = tmpPrice;
                                // A price strictly between the two bounds is replaced by
                                // pendingMinPrice; prices on or outside a bound are kept. With
                                // bounds 1.09970 and 1.10030, 1.10000 becomes 1.09970.
                                if (pendingPrice > pendingMinPrice && pendingPrice < pendingMaxPrice) {
                                    pendingPrice = pendingMinPrice;
                                }
                                pendingPriceInput.setText(AppUtils.formatPriceBySymbol(pendingPrice, symbolName));
                                updateEstimates();
                            }
                        } else {
                            // An empty pending price clears SL, TP, their bounds and both
                            // estimates too, because all of them are derived from the pending
                            // price.
                            pendingPriceInput.setText("未设置");
                            pendingPrice = -1.0;
                            slPrice = -1.0;
                            slInput.setText("未设置");
                            tpPrice = -1.0;
                            tpInput.setText("未设置");
                            slMinPrice = 0.0;
                            slPriceText.setText("价格--");
                            tpMaxPrice = 0.0;
                            tpPriceText.setText("价格--");
                            estimatedLossText.setText("预计亏损：--");
                            estimatedProfitText.setText("预计盈利：--");
                        }
                    } else if (focusedView == slInput) {
                        String content = slInput.getText().toString();
                        if (content.length() > 0) {
                            double newSlPrice = Double.parseDouble(content);
                            //判断是不是超出了 止损范围， 哪头超出范围，就用哪个临界值来作为止损值
                            if (!isBuy) {
                                // For a sell the SL is raised to at least slMinPrice; for a buy it
                                // is capped at slMinPrice. A buy with bound 1.09970 and input
                                // 1.10000 gets 1.09970.
                                newSlPrice = newSlPrice < slMinPrice ? slMinPrice : newSlPrice;
                            } else {
                                newSlPrice = newSlPrice > slMinPrice ? slMinPrice : newSlPrice;
                            }
                            slPrice = newSlPrice;
                            slInput.setText(AppUtils.formatPriceBySymbol(slPrice, symbolName));
                            // Turns the 0.01-lot count back into lots, e.g. 50 gives 0.5.
                            double formula = (volumeLots * contractMultiplier) * 0.01;
                            double losePrice;
                            if (isPending) {
                                // The pending loss uses the pending price and is negated for a
                                // sell. A buy pending at 1.10000 with SL 1.09900, 0.5 lots and
                                // contract size 100000 gives 0.5 × 0.001 × 100000 = 50.
                                losePrice = formula * ((pendingPrice - slPrice) * contractSize);
                                if (!isBuy) {
                                    losePrice = -losePrice;
                                }
                            } else {
                                if (isBuy) {
                                    losePrice = formula * ((openPrice - slPrice) * contractSize);
                                } else {
                                    losePrice = formula * ((slPrice - openPrice) * contractSize);
                                }
                            }
                            double lossDisplay = convertToUsd(losePrice);
                            // Shown only when the converted loss is above 0 and below 1000;
                            // without a profit-currency quote convertToUsd returns
                            // Integer.MIN_VALUE, which falls to "--".
                            if (lossDisplay > 0 && lossDisplay < 1000) {
                                estimatedLossText.setText("预计亏损：-$" + AppUtils.formatPriceTwoDecimals(lossDisplay));
                            } else {
                                estimatedLossText.setText("预计亏损：--");
                            }
                        } else {
                            // An emptied field marks the SL unset, so submitModify will send
                            // "0.00".
                            slPrice = -1.0;
                            slInput.setText("未设置");
                            estimatedLossText.setText("预计亏损：--");
                        }
                    } else if (focusedView == tpInput) {
                        String content = tpInput.getText().toString();
                        if (content.length() > 0) {
                            double newTpPrice = Double.parseDouble(content);
                            // Mirror of the SL rule: for a sell the TP is capped at tpMaxPrice,
                            // for a buy it is raised to at least tpMaxPrice.
                            if (!isBuy) {
                                newTpPrice = newTpPrice > tpMaxPrice ? tpMaxPrice : newTpPrice;
                            } else {
                                newTpPrice = newTpPrice < tpMaxPrice ? tpMaxPrice : newTpPrice;
                            }
                            tpPrice = newTpPrice;
                            tpInput.setText(AppUtils.formatPriceBySymbol(tpPrice, symbolName));
                            double formula = (volumeLots * contractMultiplier) * 0.01;
                            double profit;
                            if (isPending) {
                                profit = formula * ((tpPrice - pendingPrice) * contractSize);
                                if (!isBuy){
                                    profit = -profit;
                                }
                            } else {
                                if (isBuy) {
                                    profit = formula * ((tpPrice - openPrice) * contractSize);
                                } else {
                                    profit = formula * ((openPrice - tpPrice) * contractSize);
                                }
                            }
                            profit = convertToUsd(profit);
                            // Only a positive converted profit is shown.
                            if (profit > 0) {
                                estimatedProfitText.setText("预计盈利：$" + AppUtils.formatPriceTwoDecimals(profit));
                            } else {
                                estimatedProfitText.setText("预计盈利：--");
                            }
                        } else {
                            tpPrice = -1.0;
                            tpInput.setText("未设置");
                            estimatedProfitText.setText("预计盈利：--");
                        }
                    }
                    // Cleared so later layout passes with the keyboard still hidden do not parse
                    // the same field again.
                    focusedView = null;
                }
            }
        });
    }

    /**
     * 判断键盘是否显示
     */
    private boolean isKeyboardVisible(View rootView) {
        // The 128 threshold is in dp and scaled by density below, so on a density-3 screen the
        // keyboard counts as shown when the gap exceeds 384 px.
        final int keyboardHeight = 128;//这里的高度，通过该视图窗口最外层的高度与视图底部高度之差来定键盘是否显示
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        // The gap between the root view's bottom and the visible frame's bottom is the height
        // covered by the keyboard.
        final int heightDiff = rootView.getBottom() - r.bottom;    //去顶栏后屏幕最里边高度与全部包含顶栏和底栏的差
        return heightDiff > keyboardHeight * metrics.density;   //如果上面行高差大于键盘的高度，则显示键盘
    }

    private void updateEstimates() {
        // -1 marks an estimate not computed; it stays -1 for a pending order with no pending
        // price, and the display then falls to "--".
        double lose = -1.0;
        double prof = -1.0;

        // Nothing is recalculated until the symbol has a positive stop level and a bid has
        // arrived.
        if (stopLevel > 0 && bid > 0) {
            if (isPending) {
                if (pendingPrice > 0) {
                    String slDesc, tpDesc;
                    if (isBuy) {
                        // For a buy pending order the SL must be at least stopLevel points below
                        // the pending price and the TP at least as far above. Pending 1.10000,
                        // stopLevel 30 and priceScale 100000 give 1.09970 and 1.10030.
                        slMinPrice = pendingPrice - stopLevel / priceScale;
                        tpMaxPrice = pendingPrice + stopLevel / priceScale;
                        slDesc = "价格≤" + AppUtils.formatPriceBySymbol(slMinPrice, symbolName);
                        tpDesc = "价格≥" + AppUtils.formatPriceBySymbol(tpMaxPrice, symbolName);
                    } else {
                        // For a sell the sides swap: the SL bound is above the pending price and
                        // the TP bound below.
                        slMinPrice = pendingPrice + stopLevel / priceScale;
                        tpMaxPrice = pendingPrice - stopLevel / priceScale;
                        slDesc = "价格≥" + AppUtils.formatPriceBySymbol(slMinPrice, symbolName);
                        tpDesc = "价格≤" + AppUtils.formatPriceBySymbol(tpMaxPrice, symbolName);
                    }
                    slPriceText.setText(slDesc);
                    tpPriceText.setText(tpDesc);

                    double formula = (volumeLots * contractMultiplier) * 0.01;
                    if (slPrice > 0) {
                        lose = formula * ((pendingPrice - slPrice) * contractSize);
                        if (!isBuy) {
                            lose = -lose;
                        }
                    }
                    if (tpPrice > 0) {
                        prof = formula * ((tpPrice - pendingPrice) * contractSize);
                        if (!isBuy) {
                            prof = -prof;
                        }
                    }
                }
            } else {
                if (isBuy) {
                    //买单止损价格根据最新的价格动态设置
                    slMinPrice = ask - stopLevel / priceScale;
                    tpMaxPrice = ask + stopLevel / priceScale;
                    double formula = (volumeLots * contractMultiplier) * 0.01;
                    if (slPrice > 0) {
                        lose = formula * ((openPrice - slPrice) * contractSize);
                    }
                    if (tpPrice > 0) {
                        prof = formula * ((tpPrice - openPrice) * contractSize);
                    }

                    slPriceText.setText("价格≤" + AppUtils.formatPriceBySymbol(slMinPrice, symbolName));
                    tpPriceText.setText("价格≥" + AppUtils.formatPriceBySymbol(tpMaxPrice, symbolName));
                } else {
                    //卖单止损价格根据最新的价格动态设置
                    slMinPrice = bid + stopLevel / priceScale;
                    tpMaxPrice = bid - stopLevel / priceScale;
                    double formula = (volumeLots * contractMultiplier) * 0.01;
                    if (slPrice > 0) {
                        lose = formula * ((slPrice - openPrice) * contractSize);
                    }
                    if (tpPrice > 0) {
                        prof = formula * ((openPrice - tpPrice) * contractSize);
                    }
                    slPriceText.setText("价格≥" + AppUtils.formatPriceBySymbol(slMinPrice, symbolName));
                    tpPriceText.setText("价格≤" + AppUtils.formatPriceBySymbol(tpMaxPrice, symbolName));
                }
            }
            if (slPrice > 0) {
                lose = convertToUsd(lose);
                // Here the loss is shown only between 0 and 2000 after conversion; a missing
                // profit-currency quote yields Integer.MIN_VALUE and "--".
                if (lose > 0 && lose < 2000) {
                    estimatedLossText.setText("预计亏损：-$" + AppUtils.formatPriceTwoDecimals(lose));
                } else {
                    estimatedLossText.setText("预计亏损：--");
                }
            } else {
                estimatedLossText.setText("预计亏损：--");
            }

            if (tpPrice > 0) {
                prof = convertToUsd(prof);
                if (prof > 0) {
                    estimatedProfitText.setText("预计盈利：$" + AppUtils.formatPriceTwoDecimals(prof));
                } else {
                    estimatedProfitText.setText("预计盈利：--");
                }
            } else {
                estimatedProfitText.setText("预计盈利：--");
            }
        }
    }

    private void requestQuote() {
        // The profit currency is requested as well unless it is empty or USD, so convertToUsd gets
        // a rate to work with.
        String needRequestSymbol = symbolInfo.getProfitCalcCurrency();
        String[] destKeys;
        if (TextUtils.isEmpty(needRequestSymbol) || "USD".equals(needRequestSymbol)) {
            destKeys = new String[]{symbolInfo.getSymbol()};
        } else {
            destKeys = new String[]{symbolInfo.getSymbol(), needRequestSymbol};
        }
        QuoteModel quoteModel = new QuoteModel(destKeys, "0", "00001");
        byte[] bodyBytes = quoteModel.getBodyBytes();
        int bodyBytesLen = bodyBytes.length;
        // Splits the body length into high and low bytes: 300 gives 1 and 44. The byte cast keeps
        // the low 8 bits, so values up to 255 in each part pass intact.
        int bodyByteLen1 = bodyBytesLen / 256;    //拆分为高低位
        int bodyByteLen2 = bodyBytesLen % 256;

        // A five-byte header whose last two bytes carry the body length, followed by the body.
        byte[] headBytes = {(byte) 0x01, (byte) 0x03, (byte) 0x03, (byte) bodyByteLen1, (byte) bodyByteLen2};
        byte[] bytes = new byte[headBytes.length + bodyBytes.length];
        System.arraycopy(headBytes, 0, bytes, 0, headBytes.length);
        System.arraycopy(bodyBytes, 0, bytes, headBytes.length, bodyBytes.length);
        // Replies are expected through the EventBus events handled below rather than through this
        // handler.
        socketManager.sendMsg(bytes, handler);
    }

    //持有Activity弱引用的Handler
    public static class ActivityHandler extends Handler {
        /**
         * A weak reference so queued messages do not keep the activity alive; handleMessage only
         * calls the superclass.
         */
        private WeakReference<AppCompatActivity> activityRef;

        public ActivityHandler(AppCompatActivity activity) {
            activityRef = new WeakReference<AppCompatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Subscribe
    public void onEvent(final QuotePlaceholder placeholder) {
        // Re-sends the quote request, moved onto the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestQuote();
            }
        });
    }

    @Subscribe
    public void onEvent(final SymbolQuoteList quoteList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A list or quote collection that is null is ignored.
                if (quoteList == null || quoteList.getQuotes() == null) {
                    return;
                }
                List<SymbolQuoteInfo> quoteInfos = quoteList.getQuotes();
                int len = quoteInfos.size();
                for (int i = 0; i < len; i++) {
                    SymbolQuoteInfo quote = quoteInfos.get(i);
                    //如果有当前交易货币对
                    if (symbolInfo.getSymbol().replaceAll("[0-9]", "").equals(quote.getSymbol_en())) {
                        //更新报价
                        bid = quote.getBid();
                        ask = quote.getAsk();
                        // Follows the same isMaizhang choice as currentPrice's declared use: ask
                        // when true, bid otherwise.
                        currentPrice = order.isMaizhang() ? ask : bid;
                        currentPriceView.setText(AppUtils.formatPriceBySymbol(currentPrice, symbolName));
                        // updateEstimates runs before updatePendingRange, so a pending order's
                        // bounds are refreshed only after the estimates from this quote are drawn.
                        updateEstimates();
                        if (order.isPendingOrder()) {
                            updatePendingRange();
                        }
                    }
                    //如果是该货币对的利润货币
                    if (symbolInfo.getProfitCalcCurrency().equals(quote.getSymbol_en())) {
                        //盈利货币的报价
                        profitCurrencyQuote = quote;
                        updateEstimates();
                    }
                }
            }
        });
    }

    private void submitModify() {
        // A pending order cannot be submitted without a pending price.
        if (order.isPendingOrder() && pendingPrice <= 0.0) {
            showToast("请设置挂单价格");
            return;
        }

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("ticket", "" + order.getTicket());
        if (order.isPendingOrder()) {
            // Sends the input text as displayed, not the pendingPrice field.
            params.put("pending_price", pendingPriceInput.getText().toString());
            params.put("expiration_time", "-1");
        }

        // SL and TP are sent formatted to the symbol's digits, or as "0.00" when unset.
        if (slPrice > 0) {
            params.put("sl", AppUtils.formatPriceBySymbol(slPrice, symbolName));
        } else {
            params.put("sl", "0.00");
        }

        if (tpPrice > 0) {
            params.put("tp", AppUtils.formatPriceBySymbol(tpPrice, symbolName));
        } else {
            params.put("tp", "0.00");
        }

        // The endpoint depends on whether the order is pending; request code 1 and this activity
        // as callback lead to onResponse.
        ApiClient.request(order.isPendingOrder() ? "api/third/pending_trade/update" : "api/third/trade/update",
                params, 1, this);
    }

    @Override
    public void onResponse(ApiResponse response, int reqCode) {
        super.onResponse(response, reqCode);
        // A failure shows the server message and keeps the screen open; success stores the
        // "refreshOrderInfo" flag and closes it.
        if (response.isFailed()) {
            showToast(response.getMessage());
        } else {
            showToast("修改成功");
            final PreferenceStore store = new PreferenceStore(this);
            store.setBoolean("refreshOrderInfo", true);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sltp_sub0: {
                // Does nothing until updatePendingRange has set the bounds.
                if (pendingMaxPrice > 0) {
                    if (pendingPrice <= 0.0) {
                        // An unset price starts one tick below the lower bound.
                        pendingPrice = pendingMinPrice - tickSize;
                    } else {
                        pendingPrice -= tickSize;
                    }
                    // A step that lands inside the closed range jumps to one tick below
                    // pendingMinPrice. With bounds 1.09970 and 1.10030, stepping 1.10031 down
                    // gives 1.10030, which is replaced by 1.09969.
                    if (pendingPrice >= pendingMinPrice && pendingPrice <= pendingMaxPrice) {
                        pendingPrice = pendingMinPrice - tickSize;
                    }
                    pendingPriceInput.setText(AppUtils.formatPriceBySymbol(pendingPrice, symbolName));
                    updateEstimates();
                }
                break;
            }
            case R.id.sltp_add0: {
                if (pendingMaxPrice > 0) {
                    if (pendingPrice <= 0.0) {
                        // The upward step mirrors the downward one: an unset price or one that
                        // lands inside the range becomes one tick above pendingMaxPrice.
                        pendingPrice = pendingMaxPrice + tickSize;
                    } else {
                        pendingPrice += tickSize;
                    }
                    if (pendingPrice >= pendingMinPrice && pendingPrice <= pendingMaxPrice) {
                        pendingPrice = pendingMaxPrice + tickSize;
                    }
                    pendingPriceInput.setText(AppUtils.formatPriceBySymbol(pendingPrice, symbolName));
                    updateEstimates();
                }
                break;
            }
            case R.id.sltp_sub1: {
                // Does nothing until updateEstimates has set slMinPrice.
                if (slMinPrice > 0) {
                    if (!isBuy) {
                        // For a sell an unset SL starts at the bound and a step down may not pass
                        // below it, so repeated presses stop at slMinPrice.
                        if (slPrice < 0) {
                            slPrice = slMinPrice;
                        } else {
                            slPrice -= tickSize;
                        }
                        slPrice = slPrice < slMinPrice ? slMinPrice : slPrice;
                    } else {
                        if (slPrice < 0) {
                            // For a buy an unset SL starts one tick under the bound and the result
                            // is capped at slMinPrice.
                            slPrice = slMinPrice - tickSize;
                        } else {
                            slPrice -= tickSize;
                        }
                        slPrice = slPrice > slMinPrice ? slMinPrice : slPrice;
                    }
                    slInput.setText(AppUtils.formatPriceBySymbol(slPrice, symbolName));
                    double formula = (volumeLots * contractMultiplier) * 0.01;
                    double losePrice;
                    // Same loss formula as in the keyboard-hide handler; only the loss text is
                    // updated here.
                    if (isPending) {
                        losePrice = formula * ((pendingPrice - slPrice) * contractSize);
                        if (!isBuy) {
                            losePrice = -losePrice;
                        }
                    } else {
                        if (isBuy) {
                            losePrice = formula * ((openPrice - slPrice) * contractSize);
                        } else {
                            losePrice = formula * ((slPrice - openPrice) * contractSize);
                        }
                    }
                    double lossDisplay = convertToUsd(losePrice);
                    if (lossDisplay > 0 && lossDisplay < 1000) {
                        estimatedLossText.setText("预计亏损：-$" + AppUtils.formatPriceTwoDecimals(lossDisplay));
                    } else {
                        estimatedLossText.setText("预计亏损：--");
                    }
                }
                break;
            }
            case R.id.sltp_add1: {
                if (slMinPrice > 0) {
                    if (!isBuy) {
                        if (slPrice < 0) {
                            // For a sell an unset SL starts one tick above the bound; for a buy it
                            // starts at the bound and is capped there.
                            slPrice = slMinPrice + tickSize;
                        } else {
                            slPrice += tickSize;
                        }
                        slPrice = slPrice < slMinPrice ? slMinPrice : slPrice;
                    } else {
                        if (slPrice < 0) {
                            slPrice = slMinPrice;
                        } else {
                            slPrice += tickSize;
                        }
                        slPrice = slPrice > slMinPrice ? slMinPrice : slPrice;
                    }
                    slInput.setText(AppUtils.formatPriceBySymbol(slPrice, symbolName));
                    double formula = (volumeLots * contractMultiplier) * 0.01;
                    double losePrice;
                    if (isPending) {
                        losePrice = formula * ((pendingPrice - slPrice) * contractSize);
                        if (!isBuy) {
                            losePrice = -losePrice;
                        }
                    } else {
                        if (isBuy) {
                            losePrice = formula * ((openPrice - slPrice) * contractSize);
                        } else {
                            losePrice = formula * ((slPrice - openPrice) * contractSize);
                        }
                    }
                    double lossDisplay = convertToUsd(losePrice);
                    if (lossDisplay > 0 && lossDisplay < 1000) {
                        estimatedLossText.setText("预计亏损：-$" + AppUtils.formatPriceTwoDecimals(lossDisplay));
                    } else {
                        estimatedLossText.setText("预计亏损：--");
                    }
                }
                break;
            }
            case R.id.sltp_sub2: {
                // Does nothing until updateEstimates has set tpMaxPrice.
                if (tpMaxPrice > 0) {
                    if (!isBuy) {
                        if (tpPrice < 0) {
                            // For a sell an unset TP starts one tick under the bound and is capped
                            // at tpMaxPrice; for a buy it starts at the bound and may not drop
                            // below it.
                            tpPrice = tpMaxPrice - tickSize;
                        } else {
                            tpPrice -= tickSize;
                        }
                        tpPrice = tpPrice > tpMaxPrice ? tpMaxPrice : tpPrice;
                    } else {
                        if (tpPrice < 0) {
                            tpPrice = tpMaxPrice;
                        } else {
                            tpPrice -= tickSize;
                        }
                        tpPrice = tpPrice < tpMaxPrice ? tpMaxPrice : tpPrice;
                    }
                    tpInput.setText(AppUtils.formatPriceBySymbol(tpPrice, symbolName));
                    double formula = (volumeLots * contractMultiplier) * 0.01;
                    double profit;
                    // Same profit formula as in the keyboard-hide handler; only the profit text is
                    // updated here.
                    if (isPending) {
                        profit = formula * ((tpPrice - pendingPrice) * contractSize);
                        if (!isBuy) {
                            profit = -profit;
                        }
                    } else {
                        if (isBuy) {
                            profit = formula * ((tpPrice - openPrice) * contractSize);
                        } else {
                            profit = formula * ((openPrice - tpPrice) * contractSize);
                        }
                    }
                    profit = convertToUsd(profit);
                    if (profit > 0) {
                        estimatedProfitText.setText("预计盈利：$" + AppUtils.formatPriceTwoDecimals(profit));
                    } else {
                        estimatedProfitText.setText("预计盈利：--");
                    }
                }
                break;
            }
            case R.id.sltp_add2: {
                if (tpMaxPrice > 0) {
                    if (!isBuy) {
                        if (tpPrice < 0) {
                            // For a sell an unset TP starts at the bound and is capped there; for
                            // a buy it starts one tick above and may not fall below tpMaxPrice.
                            tpPrice = tpMaxPrice;
                        } else {
                            tpPrice += tickSize;
                        }
                        tpPrice = tpPrice > tpMaxPrice ? tpMaxPrice : tpPrice;
                    } else {
                        if (tpPrice < 0) {
                            tpPrice = tpMaxPrice + tickSize;
                        } else {
                            tpPrice += tickSize;
                        }
                        tpPrice = tpPrice < tpMaxPrice ? tpMaxPrice : tpPrice;
                    }
                    tpInput.setText(AppUtils.formatPriceBySymbol(tpPrice, symbolName));
                    double formula = (volumeLots * contractMultiplier) * 0.01;
                    double profit;
                    if (isPending) {
                        profit = formula * ((tpPrice - pendingPrice) * contractSize);
                        if (!isBuy) {
                            profit = -profit;
                        }
                    } else {
                        if (isBuy) {
                            profit = formula * ((tpPrice - openPrice) * contractSize);
                        } else {
                            profit = formula * ((openPrice - tpPrice) * contractSize);
                        }
                    }
                    profit = convertToUsd(profit);
                    if (profit > 0) {
                        estimatedProfitText.setText("预计盈利：$" + AppUtils.formatPriceTwoDecimals(profit));
                    } else {
                        estimatedProfitText.setText("预计盈利：--");
                    }
                }
                break;
            }
            case R.id.sltp_submit: {
                submitModify();
                break;
            }
        }
    }

    private void updatePendingRange() {
        // Bounds are set only after a bid has arrived; a buy uses bid and a sell uses ask, each
        // plus or minus stopLevel ticks. Bid 1.10000 with stopLevel 30 and tick 0.00001 gives
        // 1.09970 and 1.10030, and prices strictly between them are treated as not allowed.
        if (bid > 0) {
            if (isBuy) {
                pendingMaxPrice = bid + stopLevel * tickSize;
                pendingMinPrice = bid - stopLevel * tickSize;
            } else {
                pendingMaxPrice = ask + stopLevel * tickSize;
                pendingMinPrice = ask - stopLevel * tickSize;
            }
            pendingDescView.setText("价格(≤" + AppUtils.formatPriceBySymbol(pendingMinPrice, symbolName) + " 或 ≥" + AppUtils.formatPriceBySymbol(pendingMaxPrice, symbolName) + ")");
        }
    }

    private double convertToUsd(double amount) {
        String profitCurrency = symbolInfo.getProfitCalcCurrency();
        // Amounts already in USD are returned unchanged.
        if (!"USD".equals(profitCurrency)) {
            double rate;
            if (profitCurrencyQuote != null) {
                // A buy converts at the profit-currency quote's bid, a sell at its ask.
                if (isBuy) {
                    rate = profitCurrencyQuote.getBid();
                } else {
                    rate = profitCurrencyQuote.getAsk();
                }
                // A pair starting with USD divides, so 1500 at rate 150 gives 10; one ending with
                // USD multiplies, so 100 at rate 1.25 gives 125. Any other name returns the amount
                // unchanged.
                if (profitCurrency.startsWith("USD")) {
                    amount = amount / rate;
                } else if (profitCurrency.endsWith("USD")) {
                    amount = amount * rate;
                }
            } else {
                // Without a profit-currency quote the amount becomes Integer.MIN_VALUE, which
                // fails every positive check, so callers show "--".
                amount = Integer.MIN_VALUE;
            }
        }
        return amount;
    }
}
