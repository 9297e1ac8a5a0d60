/*
 * Runs the trading detail screen for one symbol, given by the launching Intent: it shows live
 * prices and charts, and builds and submits market or pending orders with optional stop-loss and
 * take-profit. onCreate reads trade time and symbol settings from the local database and sends
 * HTTP requests. Their answers come back through onResponse by request id. A socket subscription
 * feeds quote events, which are moved onto the main thread and passed to onQuoteUpdate. That
 * method stores bid and ask and drives updatePrice, updatePriceRange, recalcEstimates and
 * updateTotalCost. These methods share the price, limit and volume fields, with -1 or 0 meaning
 * "not set yet". An order goes from onClick's checks to a confirm dialog, then to
 * commitMarketOrder or commitPendingOrder, and ends in onResponse, which on success sets
 * preference flags and finishes the activity.
 */
package com.jaldafen.app.activity;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.jaldafen.app.R;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.network.ResponseCallback;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.entity.QuoteModel;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.entity.TradeTimeEntity;
import com.jaldafen.app.fragment.DetailCurveFragment;
import com.jaldafen.app.fragment.DetailKLineFragment;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.tcp.SocketThreadManager;
import com.jaldafen.app.widget.CommitOrderDialog;
import com.jaldafen.app.widget.CommonDialog;
import com.jaldafen.app.widget.HorizontalIndicatorLayout;
import com.jaldafen.app.widget.ProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 交易详情页：展示报价、分时/K线，下单与挂单；处理横竖屏与指标切换。
 */
public class DetailActivity extends AppCompatActivity implements
        View.OnClickListener, ResponseCallback {

    private View topLineView;
    private TextView titleText;
    private TextView symbolEnText;
    private TextView chineseNameText;
    private TextView timeText;
    private TextView currentPriceText;
    private TextView todayOpenText;
    private TextView yesterdayCloseText;
    private TextView maxPriceText;
    private TextView minPriceText;
    private TextView pendingExpireText;
    private ImageView smallScreenImage;
    private TextView buyButton;// maizhang
    private TextView sellButton;// maidie
    private TextView marketPriceButton;// 市价
    private TextView pendingButton;// 挂单
    private View pendingTimeLayout;// 挂单过期时间
    private EditText pendingPriceEdit;// 挂单价格
    private TextView pendingDespText;// 挂单价格描述
    private EditText volumeEdit;// 手数
    private EditText stopLossEdit;// 止损
    private EditText takeProfitEdit;// 止盈
    private TextView takeProfitPriceText;// 止盈价格
    private TextView estimateLossText;// 预计亏损
    private TextView estimateProfitText;// 预计盈利
    private TextView marginFreeText;// 可用保证金
    private TextView stopLossPriceText;// 止损价格
    private TextView costText;
    private Button makeOrderButton;// 下单按钮
    private View statusBarView;
    private Toolbar toolbar;
    private FrameLayout toolbarLayout;
    private FrameLayout frameLayout;
    private View contentView;
    private View topNameLayout;
    private View topInfoView;
    private View bottomLayout;
    private HorizontalIndicatorLayout topIndicator;
    private HorizontalIndicatorLayout bottomIndicator;
    private HorizontalScrollView topIndicatorScroll;
    private DetailCurveFragment curveFragment;
    private DetailKLineFragment klineFragment;
    private View bottomActionLayout;
    private View backImage;
    private ScrollView scrollView;
    private View bottomShadowView;
    private TextView changeText1;
    private TextView changeText2;
    private LinearLayout pendingLayout;
    /**
     * Holds the edit that last gained focus, as set by the focus listener. The global layout
     * listener validates that edit once the keyboard is hidden and then sets this back to null, so
     * each edit session is handled once.
     */
    private View focusedView;
    /**
     * Created on the first order tap and reused after that. While it is showing for a market
     * order, onQuoteUpdate pushes each new price into it.
     */
    private CommitOrderDialog commitOrderDialog;

    private String symbolCode;//品种code
    private String symbolChName;
    /**
     * Null until it is found in the database or built from the id 3 response. loadSymbolData and
     * convertAmount both read it, so they need it set.
     */
    private SymbolInfoEntity symbolInfo;
    private ProgressDialog progressDialog;
    // 市场类型  0外汇 1贵金属 2能源 3CFD
    private int marketType = 0;
    private double lastPrice = 0;//最新价  
    private double yesterdayClose = 0;//昨收
    /**
     * Starts at the int extremes so that the first price passed to updatePrice replaces both high
     * and low. The id 1 response then overwrites them with the server's daily values.
     */
    private double highPrice = Integer.MIN_VALUE;//最高
    private double lowPrice = Integer.MAX_VALUE;//最低
    /**
     * Both stay 0 until the first matching quote arrives. recalcEstimates and updatePriceRange do
     * nothing while bidPrice is 0.
     */
    private float bidPrice = 0;//买价:买涨
    private float askPrice = 0;//卖价:买跌
    /**
     * Only recalcEstimates fills these from the current or pending price. Side and mode switches
     * reset them to -1, and the global layout listener resets them to 0. The stop-loss and
     * take-profit step buttons act only while the matching limit is above 0.
     */
    private double stopLossLimit = 0;//止损限制
    private double takeProfitLimit = 0;//止盈限制
    /**
     * -1 means the user has set no price, and the edit then shows "未设置". Every check uses > 0, so
     * any value of 0 or below counts as unset, and commit methods then send "0".
     */
    private double stopLossPrice = -1;//实际止损
    private double takeProfitPrice = -1;//实际止盈
    private boolean isBuy = true;//买涨 买跌
    private boolean isPending = false;//是否是挂单
    /**
     * Example: with volumeLots 1 and contractSize 1 the volume edit shows 0.01; with contractSize
     * 100 (index symbols) it shows 1.
     */
    private int volumeLots = 1;//手数乘以100=合约数=交易单位
    /**
     * Null means the order has no expiry, and commitPendingOrder then leaves out the
     * expiration_time parameter.
     */
    private Date pendingExpireDate;//挂单计划过期时间点
    private TimePickerView expirePicker;
    /**
     * A distance in price points, as a whole number. It stays 0 until loadSymbolData runs, and
     * recalcEstimates does nothing while it is 0, so no limits or estimates appear before symbol
     * data loads.
     */
    private int stopLevel = 0;//限制距离
    /**
     * loadSymbolData sets both from digits. Example: digits 5 gives pointScale 100000 and
     * pointValue 0.00001, so a stopLevel of 30 is a price distance of 0.0003.
     */
    private double pointScale = 1;// 10=1位小数  100=2位小数
    private int digits = 1;// 小数位数
    private double pointValue = 0.00001;// 最小浮动 0.00001 或 0.01
    /**
     * Stays 1 except for index symbols, where loadSymbolData sets it to 100. It only scales the
     * volume display and lot count. tickValue, not this field, receives the symbol record's
     * contract size.
     */
    private double contractSize = 1;// 合约大小 1手=?合约=?单位
    private int minVolume = 1;//最小手数
    private double tickValue = 0;// 点值(最小变动值)
    /**
     * Written by updatePriceRange around the current price. An upper bound of 0 means no range has
     * been computed yet, and the pending-price step buttons ignore taps in that state.
     */
    private double pendingLowerBound = 0;//挂单范围min
    private double pendingUpperBound = 0;//挂单范围max
    /**
     * -1 until the user enters or steps a pending price. getOrderCmd compares it against the two
     * bounds.
     */
    private double pendingPrice = -1;
    private double marginFactor = -1;
    /**
     * The ctm string of the last matching quote. While it is empty, both commit methods leave out
     * price_time and price_record.
     */
    private String priceTime = "";
    /**
     * Computed in loadSymbolData as 100 divided by the symbol's margin divider. For example, a
     * divider of 2 gives 50, which halves every cost that updateTotalCost computes.
     */
    private double tradeFeeRatio = -1;
    private int leverageBase = 100;//杠杆因子
    /**
     * The symbol whose quote converts amounts into dollars. When it is empty or "USD",
     * sendQuoteSubscription subscribes to no second symbol.
     */
    private String profitCurrency;
    private LoginPreferences accountManager;
    /**
     * The latest quote for profitCurrency, stored by onQuoteUpdate. While it is null,
     * convertAmount and the index branch of updateTotalCost have no rate to use, and they show
     * "--".
     */
    private SymbolQuoteInfo profitCurrencyQuote;
    /**
     * A formatted string, not a number, because it is handed as-is to the confirm dialog. It holds
     * "--" whenever no cost can be computed.
     */
    private String totalCost = "--";// 合计
    private CommonDialog loginDialog;
    private OnClickListener loginClickListener;
    private TradeTimeEntity tradeTime;

    private int colorSelected;
    private int colorGreen;
    private int colorGray;
    private int colorText;

    private SocketThreadManager socketManager;

    /**
     * Static, so a theme toggled in one DetailActivity carries over to the next one opened in the
     * same process.
     */
    public static boolean darkMode = false;
    private int darkBackgroundColor = Color.parseColor("#232830");
    /**
     * Indexed by the chart tab number. switchTab reads it only for tabs 1 and up, since tab 0
     * shows the curve fragment. For example, tab 1 opens the K-line with period 1440.
     */
    private static final int[] INTERVAL_MINUTES = {1, 1440, 10080, 5, 15, 30, 60, 240};

    /**
     * Runs each quote event on the thread it was created on, which is the main thread in onCreate.
     * It is also passed to the socket manager together with the subscription packet.
     */
    private ActivityHandler quoteHandler;

    /**
     * Holds the activity only through a WeakReference, so pending messages do not keep a finished
     * activity alive. handleMessage adds nothing to Handler's default behaviour; the activity uses
     * this class for post() and as the socket callback target.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<AppCompatActivity> activityRef;

        public ActivityHandler(AppCompatActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    /**
     * The order of steps matters. tradeTime must be read before initViews, which uses it for the
     * closed-market look. Views and the curve fragment must exist before any response or quote
     * writes to them. The handler and socket manager must be assigned before sendQuoteSubscription
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        symbolCode = getIntent().getStringExtra("extraSymbol");
        symbolChName = getIntent().getStringExtra("extraSymbolCh");
        SymbolDatabaseHelper dbHelper = new SymbolDatabaseHelper(this);

        tradeTime = dbHelper.findTradeTime(symbolCode);
        setTitle("");
        accountManager = new LoginPreferences(this);
        initViews();
        // ApiClient answers these three requests through onResponse with ids 1, 2 and 3.
        requestPrice();
        requestAsset();
        symbolInfo = dbHelper.findSymbol(symbolCode);
        // The currency is read here so that sendQuoteSubscription below can subscribe to its
        // conversion pair.
        profitCurrency = symbolInfo != null ? symbolInfo.getProfitCalcCurrency() : null;
        // When the database has no record for the symbol, the id 3 response later builds one, then
        // runs loadSymbolData and subscribes again, this time including the profit currency.
        if (symbolInfo == null) {
            requestSymbolInfo();
        } else {
            loadSymbolData();
        }

        // Registers for the QuotePlaceholder and SymbolQuoteList events handled by the @Subscribe
        // methods. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        quoteHandler = new ActivityHandler(this);
        socketManager = SocketThreadManager.getInstance();

        sendQuoteSubscription();

        if (darkMode) {
            applyTheme();
        }

        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Finds and wires every view, sets up keyboard-driven validation, sizes the status bar spacer
     * and the chart frame, and shows the first chart tab. Colours are read at the end for
     * updatePrice.
     */
    private void initViews() {
        // A null trade-time record is treated as an open market.
        boolean isClose = (tradeTime != null) ? tradeTime.isClose() : false;

        titleText = (TextView) findViewById(R.id.detail_title_tv);
        topLineView = findViewById(R.id.detail_top_line);
        String suffix = "";
        if (isClose) {
            suffix = "(闭市中)";
        }
        titleText.setText(symbolChName + suffix);
        symbolEnText = (TextView) findViewById(R.id.detail_symbol_en_tv);
        symbolEnText.setText(symbolCode);
        findViewById(R.id.detail_title_layout).setOnClickListener(this);

        chineseNameText = (TextView) findViewById(R.id.detail_ch_name);
        timeText = (TextView) findViewById(R.id.detail_time);
        currentPriceText = (TextView) findViewById(R.id.detail_current_price);
        todayOpenText = (TextView) findViewById(R.id.detail_today_open);
        yesterdayCloseText = (TextView) findViewById(R.id.detail_yesterday_close);
        maxPriceText = (TextView) findViewById(R.id.detail_max_price);
        minPriceText = (TextView) findViewById(R.id.detail_min_price);
        chineseNameText.setText(symbolChName);
        pendingTimeLayout = findViewById(R.id.detail_pending_time_layout);
        pendingTimeLayout.setOnClickListener(this);
        pendingExpireText = (TextView) findViewById(R.id.detail_pending_expire);
        backImage = findViewById(R.id.detail_back_image);

        scrollView = (ScrollView) findViewById(R.id.detail_scrollview);
        buyButton = (TextView) findViewById(R.id.detail_maizhang_tv);
        // When the market is closed, the buy button, the market-price button and the order button
        // get gray backgrounds instead of their coloured ones.
        buyButton.setBackgroundResource(isClose ? R.drawable.detail_left_gray2 : R.drawable.detail_left_red);
        sellButton = (TextView) findViewById(R.id.detail_maidie_tv);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        marketPriceButton = (TextView) findViewById(R.id.detail_market_price_btn);
        marketPriceButton.setBackgroundResource(isClose ? R.drawable.detail_left_gray2 : R.drawable.detail_left_gray);
        marketPriceButton.setOnClickListener(this);

        pendingLayout = (LinearLayout) findViewById(R.id.detail_pending_layout);
        pendingButton = (TextView) findViewById(R.id.detail_pending_btn);
        pendingButton.setOnClickListener(this);
        pendingPriceEdit = (EditText) findViewById(R.id.detail_pending_content);
        pendingDespText = (TextView) findViewById(R.id.detail_pending_desp);

        volumeEdit = (EditText) findViewById(R.id.detail_buy_count_tv);
        stopLossEdit = (EditText) findViewById(R.id.detail_sl_content);
        takeProfitEdit = (EditText) findViewById(R.id.detail_tp_content);
        estimateLossText = (TextView) findViewById(R.id.detail_estimate_loss);
        estimateProfitText = (TextView) findViewById(R.id.detail_estimate_profit);
        contentView = findViewById(R.id.detail_content);
        // Must run after the four edits and contentView above are found, because the listeners it
        // installs refer to them.
        initFocusListeners();

        costText = (TextView) findViewById(R.id.detail_cost_tv);
        marginFreeText = (TextView) findViewById(R.id.detail_margin_Free_tv);
        findViewById(R.id.detail_add0).setOnClickListener(this);
        findViewById(R.id.detail_add1).setOnClickListener(this);
        findViewById(R.id.detail_add2).setOnClickListener(this);
        findViewById(R.id.detail_add3).setOnClickListener(this);
        findViewById(R.id.detail_sub0).setOnClickListener(this);
        findViewById(R.id.detail_sub1).setOnClickListener(this);
        findViewById(R.id.detail_sub2).setOnClickListener(this);
        findViewById(R.id.detail_sub3).setOnClickListener(this);
        bottomActionLayout = findViewById(R.id.detail_bottom_action_layout);
        bottomShadowView = findViewById(R.id.detail_bottom_shadow);
        stopLossPriceText = (TextView) findViewById(R.id.detail_sl_tv);
        takeProfitPriceText = (TextView) findViewById(R.id.detail_tp_tv);
        smallScreenImage = (ImageView) findViewById(R.id.detail_small_screen);

        statusBarView = findViewById(R.id.detail_status_bar_position);
        toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        topNameLayout = findViewById(R.id.detail_top_name_layout);
        topInfoView = findViewById(R.id.detail_top_info);
        setSupportActionBar(toolbar);
        toolbarLayout = (FrameLayout) findViewById(R.id.detail_toolbar_layout);
        bottomLayout = findViewById(R.id.detail_bottom_layout);
        // Gives the bottom order panel a 250 ms LayoutTransition, so children that appear or hide
        // in that layout animate.
        setLayoutAnimation((LinearLayout) bottomLayout);
        frameLayout = (FrameLayout) findViewById(R.id.detail_framelayout);

        topIndicator = (HorizontalIndicatorLayout) findViewById(R.id.detail_top_indicator);
        topIndicatorScroll = (HorizontalScrollView) findViewById(R.id.detail_top_indicator_scroll);

        bottomIndicator = (HorizontalIndicatorLayout) findViewById(R.id.detail_bottom_indicator);
        changeText1 = (TextView) findViewById(R.id.detail_mp_margin1);
        changeText2 = (TextView) findViewById(R.id.detail_mp_margin2);

        makeOrderButton = (Button) findViewById(R.id.detail_make_order);
        makeOrderButton.setBackgroundResource(isClose ? R.drawable.corner_gray2 : R.drawable.corner_red2);
        makeOrderButton.setOnClickListener(this);
        findViewById(R.id.detail_small_screen).setOnClickListener(this);
        // When the helper turns on a transparent status bar, the placeholder view is given the
        // status bar height so that content starts below it. Otherwise the placeholder is removed.
        if (AppUtils.setTransparentStatusBar(this)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = AppUtils.getStatusBarHeight(this);
            statusBarView.setLayoutParams(params);
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        // The chart frame is set to the screen height minus 92 dp. For example, a 1920 px screen
        // at density 3 leaves 1920 − 276 = 1644 px.
        int[] screenSize = AppUtils.getScreenSize(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = screenSize[1] - AppUtils.dpToPx(this, 92);
        frameLayout.setLayoutParams(params);

        // switchTab(0) creates curveFragment here. onResponse, applyTheme and applyLayoutMode call
        // it without a null check, so it must exist by then.
        initIndicators();

        switchTab(0);

        colorSelected = getResources().getColor(R.color.tab_seleted);
        colorGreen = getResources().getColor(R.color.green);
        colorGray = getResources().getColor(R.color.color9);
        colorText = getResources().getColor(R.color.color5);

    }

    /**
     * Pairs focus tracking with keyboard detection. Gaining focus pre-fills the field and moves
     * the cursor to the end. The keyboard closing then triggers validation, clamping and estimate
     * updates for that field.
     */
    private void initFocusListeners() {
        OnFocusChangeListener focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled here; the loss of focus is handled through the
                // global layout listener.
                if (hasFocus) {
                    focusedView = v;
                    if (v == pendingPriceEdit) {
                        // An unset pending price is pre-filled with the lower bound of the allowed
                        // range, so the user edits from a valid starting value.
                        if (pendingPrice <= 0) {
                            pendingPrice = pendingLowerBound;
                            pendingPriceEdit.setText(AppUtils.formatPriceBySymbol(pendingPrice, symbolCode));
                        }

                        final String text = pendingPriceEdit.getText().toString();
                        // The cursor is also placed at the end from a posted Runnable, which runs
                        // after the pending setText and focus handling, so the selection is not
                        // reset by them.
                        pendingPriceEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                pendingPriceEdit.setSelection(text.length());
                            }
                        });
                        pendingPriceEdit.setSelection(text.length(), text.length());
                    } else if (v == volumeEdit) {
                        final String text = volumeEdit.getText().toString();
                        volumeEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                volumeEdit.setSelection(text.length());
                            }
                        });
                    } else if (v == stopLossEdit) {
                        // An unset stop-loss or take-profit is pre-filled with its current limit
                        // from recalcEstimates, so editing starts at the nearest allowed price.
                        if (stopLossPrice <= 0) {
                            stopLossPrice = stopLossLimit;
                            stopLossEdit.setText(AppUtils.formatPriceBySymbol(stopLossPrice, symbolCode));
                        }

                        final String text = stopLossEdit.getText().toString();
                        stopLossEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                stopLossEdit.setSelection(text.length());
                            }
                        });
                    } else if (v == takeProfitEdit) {
                        if (takeProfitPrice <= 0) {
                            takeProfitPrice = takeProfitLimit;
                            takeProfitEdit.setText(AppUtils.formatPriceBySymbol(takeProfitPrice, symbolCode));
                        }

                        final String text = takeProfitEdit.getText().toString();
                        takeProfitEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                takeProfitEdit.setSelection(text.length());
                            }
                        });
                    }
                }
            }
        };
        pendingPriceEdit.setOnFocusChangeListener(focusListener);
        volumeEdit.setOnFocusChangeListener(focusListener);
        stopLossEdit.setOnFocusChangeListener(focusListener);
        takeProfitEdit.setOnFocusChangeListener(focusListener);

        // Layout passes also occur while the keyboard opens and while the user types. Only a pass
        // with the keyboard hidden and a remembered field counts as the end of an edit.
        final View rootView = findViewById(R.id.detail_root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Ignore layout change when keyboard is shown
                        if (isKeyboardShown(rootView))
                            return;
                        if (focusedView != null) {
                            // Moving focus to the content view takes it away from the edit, so
                            // focusing the same field again fires the focus listener and pre-fill
                            // once more.
                            contentView.requestFocus();
                            if (focusedView == pendingPriceEdit) {
                                double price = -1;
                                String text = pendingPriceEdit.getText().toString();
                                // "未设置" is the placeholder text and a lone "." is no number yet,
                                // so both count as empty. Any other non-empty text parses as a
                                // number.
                                if (text.length() > 0 && !"未设置".equals(text) && !".".equals(text)) {
                                    price = Double.parseDouble(text);

                                    if (price > 0) {
                                        pendingPrice = price;

                                        // A price strictly inside the band around the market is
                                        // not accepted. It is replaced by the lower bound. For
                                        // example, with bounds 1.0997 and 1.1003, an entry of
                                        // 1.1000 becomes 1.0997.
                                        if (pendingPrice > pendingLowerBound
                                                && pendingPrice < pendingUpperBound) {
                                            pendingPrice = pendingLowerBound;
                                        }
                                        pendingPriceEdit.setText(AppUtils
                                                .formatPriceBySymbol(pendingPrice, symbolCode));

                                        recalcEstimates();
                                    }

                                } else {
                                    // An empty entry clears the pending price and, with it,
                                    // stop-loss, take-profit, their limits and both estimates,
                                    // because all of these are measured from the pending price.
                                    pendingPriceEdit.setText("未设置");
                                    pendingPrice = -1;
                                    stopLossPrice = -1;
                                    stopLossEdit.setText("未设置");
                                    takeProfitPrice = -1;
                                    takeProfitEdit.setText("未设置");
                                    stopLossLimit = 0;
                                    stopLossPriceText.setText("价格--");
                                    takeProfitLimit = 0;
                                    takeProfitPriceText.setText("价格--");
                                    estimateLossText.setText("预计亏损：--");
                                    estimateProfitText.setText("预计盈利：--");
                                }

                            } else if (focusedView == volumeEdit) {
                                // Empty text or a lone "." keeps the current lot count.
                                String text = volumeEdit.getText()
                                        .toString();
                                int volume = volumeLots;
                                if (text.length() > 0 && !".".equals(text)) {
                                    // Turns the typed amount back into whole lots, rounded to the
                                    // nearest one. For example, "0.05" with contractSize 1 gives
                                    // 0.05/0.01 = 5, plus 0.5, truncated to 5. "2" with
                                    // contractSize 100 gives 200/100 = 2. Anything below minVolume
                                    // is raised to it.
                                    volume = (int) ((Double
                                            .parseDouble(text) / 0.01f)
                                            / contractSize + 0.5);

                                    if (volume < minVolume) {
                                        volume = minVolume;
                                    }
                                }
                                volumeLots = volume;
                                // The edit is rewritten in the same format the step buttons use,
                                // so the text always matches volumeLots.
                                if (marketType == 3) {
                                    volumeEdit.setText(AppUtils.formatPrice(
                                            (double) volumeLots * contractSize * 0.01f));
                                } else {
                                    volumeEdit.setText(AppUtils
                                            .formatPriceTwoDecimals((double) volumeLots
                                                    * contractSize * 0.01f));
                                }

                                // Cost and estimates both scale with volumeLots, so both are
                                // recomputed after the new lot count is set.
                                updateTotalCost();
                                recalcEstimates();
                            } else if (focusedView == stopLossEdit) {
                                double price = -1;
                                String text = stopLossEdit.getText()
                                        .toString();
                                if (text.length() > 0 && !"未设置".equals(text) && !".".equals(text)) {
                                    price = Double.parseDouble(text);

                                    // A buy stop-loss may not be above its limit, and a sell
                                    // stop-loss may not be below it. Out-of-range entries are
                                    // pulled back to the limit.
                                    if (!isBuy) {
                                        // 买跌
                                        if (price < stopLossLimit) {
                                            price = stopLossLimit;
                                        }
                                    } else {
                                        // 买涨
                                        if (price > stopLossLimit) {
                                            price = stopLossLimit;
                                        }
                                    }

                                    stopLossPrice = price;
                                    stopLossEdit.setText(AppUtils
                                            .formatPriceBySymbol(stopLossPrice, symbolCode));

                                    // Uses the same loss formula as recalcEstimates. For example,
                                    // a buy with volume 0.01, bid 1.1000, stop 1.0990 and
                                    // tickValue 100000 gives 0.01 × 0.001 × 100000 = 1.0.
                                    double volume = (double) volumeLots
                                            * contractSize * 0.01d;

                                    double amount = 0;
                                    if (isPending) {
                                        amount = volume
                                                * ((pendingPrice - stopLossPrice) * tickValue);
                                        if(!isBuy){
                                            amount = -amount;
                                        }
                                    }else {
                                        if (isBuy) {
                                            amount = volume
                                                    * ((bidPrice - stopLossPrice) * tickValue);
                                        } else {
                                            amount = volume
                                                    * ((stopLossPrice - askPrice) * tickValue);
                                        }
                                    }

                                    amount = convertAmount(amount);

                                    // Only a converted loss above 0 and below 1000 is shown. Zero,
                                    // negative values (including convertAmount's missing-rate
                                    // result) and large values show "--".
                                    if (amount > 0 && amount < 1000) {
                                        estimateLossText
                                                .setText("预计亏损：-$"
                                                        + AppUtils
                                                        .formatPriceTwoDecimals(amount));
                                    } else {
                                        estimateLossText.setText("预计亏损：--");
                                    }

                                } else {
                                    stopLossPrice = -1;
                                    stopLossEdit.setText("未设置");
                                    estimateLossText.setText("预计亏损：--");
                                }

                            } else if (focusedView == takeProfitEdit) {
                                double price = -1;
                                String text = takeProfitEdit.getText()
                                        .toString();
                                if (text.length() > 0 && !"未设置".equals(text) && !".".equals(text)) {
                                    price = Double.parseDouble(text);

                                    // A buy take-profit is raised to at least its limit, and a
                                    // sell take-profit is lowered to at most its limit, which
                                    // matches the ≥ and ≤ hints that recalcEstimates writes.
                                    if (!isBuy) {
                                        // 买跌
                                        if (price > takeProfitLimit) {
                                            price = takeProfitLimit;
                                        }
                                    } else {
                                        // 买涨
                                        if (price < takeProfitLimit) {
                                            price = takeProfitLimit;
                                        }
                                    }

                                    takeProfitPrice = price;
                                    takeProfitEdit.setText(AppUtils
                                            .formatPriceBySymbol(takeProfitPrice, symbolCode));

                                    double volume = (double) volumeLots
                                            * contractSize * 0.01d;

                                    double amount = 0;
                                    if (isPending) {
                                        amount = volume
                                                * ((takeProfitPrice - pendingPrice) * tickValue);
                                        if(!isBuy){
                                            amount = -amount;
                                        }
                                    } else {
                                        if (isBuy) {
                                            amount = volume
                                                    * ((takeProfitPrice - bidPrice) * tickValue);
                                        } else {
                                            amount = volume
                                                    * ((askPrice - takeProfitPrice) * tickValue);
                                        }
                                    }
                                    amount = convertAmount(amount);
                                    // Any positive converted profit is shown; here there is no
                                    // upper cut-off, unlike the loss display.
                                    if (amount > 0) {
                                        estimateProfitText
                                                .setText("预计盈利：$"
                                                        + AppUtils
                                                        .formatPriceTwoDecimals(amount));
                                    } else {
                                        estimateProfitText.setText("预计盈利：--");
                                    }
                                } else {
                                    takeProfitPrice = -1;
                                    takeProfitEdit.setText("未设置");
                                    estimateProfitText.setText("预计盈利：--");
                                }
                            }
                            // Clearing the field here ensures that later layout passes, with the
                            // keyboard still hidden, do not validate the same field again.
                            focusedView = null;
                        }
                    }

                });
    }

    /**
     * Treats the keyboard as open when the root view extends more than 128 dp below the visible
     * window frame. At density 3, that is a gap of more than 384 px.
     */
    private boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        // heightDiff = rootView height - status bar height (r.top) - visible
        // frame
        // height (r.bottom - r.top)
        int heightDiff = rootView.getBottom() - r.bottom;
        // Threshold size: dp to pixels, multiply with display density
        return heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD
                * metrics.density;
    }

    /**
     * Copies the symbol record into the fields used for pricing. It then classifies the symbol
     * into a market type and adjusts the lot defaults and display for energy and index symbols
     * before computing the cost. It needs symbolInfo to be set and the views to be found.
     */
    private void loadSymbolData() {
        digits = symbolInfo.getDigits();
        tickValue = symbolInfo.getContractSize();
        stopLevel = symbolInfo.getStopsLevel();
        // For example, digits 2 gives pointScale 100 and pointValue 0.01.
        pointScale = Math.pow(10, digits);
        pointValue = 1 / pointScale;
        // For example, a margin divider of 1 gives 100, and updateTotalCost then uses the full
        // computed amount.
        tradeFeeRatio = 100d / symbolInfo.getMarginDivider();

        marginFactor = symbolInfo.getMarginInitial();
        leverageBase = 100;

        // The checks run in order, so a code containing a metal pair is typed as 1 even if it
        // matches later checks. A code that matches none and is not an index stays at type 0.
        if (symbolCode.contains("XAUUSD") || symbolCode.contains("XAGUSD")) {
            marketType = 1;
        } else if (symbolCode.contains("XNGUSD") || symbolCode.contains("XBRUSD")
                || symbolCode.contains("XTIUSD")) {
            marketType = 2;
            // Only the exact code raises the minimum and the default to 10 lots; codes that merely
            // contain it keep a minimum of 1.
            if ("XNGUSD".equals(symbolCode)) {
                minVolume = 10;
                volumeLots = 10;
                volumeEdit.setText(AppUtils.formatPrice((double) volumeLots
                        * contractSize * 0.01f));
            }
        } else if (AppUtils.isIndexSymbol(symbolCode)) {
            marketType = 3;
            // Index symbols count 100 units per lot, so one lot appears as 1 in the volume edit
            // rather than 0.01.
            contractSize = 100;
            volumeEdit.setText(AppUtils.formatPrice((double) volumeLots
                    * contractSize * 0.01f));
        }

        updateTotalCost();
    }

    /**
     * Subscribes to the symbol's quotes. When the profit currency is set and is not "USD", that
     * currency's pair is subscribed too, because convertAmount and updateTotalCost need its quote
     * (profitCurrencyQuote).
     */
    private void sendQuoteSubscription() {
        String[] symbols = null;
        if (!TextUtils.isEmpty(profitCurrency) && !"USD".equals(profitCurrency)){
            symbols = new String[]{symbolCode, profitCurrency};
        }else {
            symbols = new String[]{symbolCode};
        }
        // The body arguments are passed exactly as written; only the symbol list changes between
        // calls.
        byte[] quoteBody = new QuoteModel(symbols, "0", "00001").getBodyBytes();

        // The last two header bytes carry the body length, high byte first. For example, a
        // 300-byte body gives 1 and 44. Bodies of 65536 bytes or more do not fit in those two
        // bytes.
        byte[] quoteHead = { (byte) 0x01, (byte) 0x03, (byte) 0x03,
                (byte) (quoteBody.length / 256), (byte) (quoteBody.length % 256) };

        // The packet is the five header bytes followed directly by the body.
        byte[] allpack = new byte[quoteHead.length + quoteBody.length];

        System.arraycopy(quoteHead, 0, allpack, 0, quoteHead.length);
        System.arraycopy(quoteBody, 0, allpack, quoteHead.length, quoteBody.length);

        socketManager.sendMsg(allpack, quoteHandler);
    }

    /**
     * Asks for the daily price summary; onResponse handles it under id 1.
     */
    private void requestPrice() {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbolCode);
        ApiClient.request("api/third/symbol/price/collect", params, 1, this);
    }

    /**
     * Asks for account assets; onResponse handles it under id 2 and shows only the free margin.
     */
    private void requestAsset() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        ApiClient.request("api/third/v2/centre/asset", params, 2, this);
    }

    /**
     * Asks for the symbol's trading settings when the database has none; onResponse handles it
     * under id 3.
     */
    private void requestSymbolInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbolCode);
        ApiClient.request("api/third/symbol/info", params, 3, this);
    }

    /**
     * Sends an order at the market price, answered under id 5. Volume, stop-loss and take-profit
     * are sent as the text shown in their edits, because the edits always hold the formatted
     * value.
     */
    private void commitMarketOrder(){
        showProgress();

        Map<String, String> params = new HashMap<>();
        // Buy sends "0" and sell sends "1".
        params.put("cmd", isBuy ? "0" : "1");
        params.put("symbol", symbolCode);
        params.put("volume", volumeEdit.getText().toString());
        // "0" is sent for a stop-loss or take-profit whose stored price is unset, whatever
        // placeholder text the edit shows.
        String sl = "0";
        String tp = "0";
        if (stopLossPrice > 0) {
            sl = stopLossEdit.getText().toString();
        }
        if (takeProfitPrice > 0) {
            tp = takeProfitEdit.getText().toString();
        }
        params.put("sl", sl);
        params.put("tp", tp);

        // price_time and price_record are only sent once a quote has arrived, and they pair the
        // quote's ctm with lastPrice formatted for the symbol.
        if (!TextUtils.isEmpty(priceTime)) {
            params.put("price_time", priceTime);
            params.put("price_record", AppUtils.formatPriceBySymbol(lastPrice, symbolCode));
        }

        ApiClient.request("api/third/trade/open", params, 5, this);
    }

    /**
     * Sends a pending order, answered under id 6. Its checks repeat those in onClick, and the
     * expiry is measured again at send time, so a time that passed while the confirm dialog was
     * open is still refused.
     */
    private void commitPendingOrder(){
        if (pendingPrice < 0){
            showToast("请设置挂单价格");
            return;
        }
        // Seconds from now to the chosen expiry. For example, a time 90 s ahead gives 90. A result
        // in the same second gives 0, which passes the check but sends no expiration_time.
        long expire = -1;
        if (pendingExpireDate != null) {
            expire = (pendingExpireDate.getTime() - System.currentTimeMillis()) / 1000;
            if (expire < 0) {
                showToast("挂单截止时间不能早于当前时间");
                return;
            }
        }
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("cmd", getOrderCmd());
        params.put("symbol", symbolCode);
        params.put("volume", volumeEdit.getText().toString());
        params.put("pending_price", pendingPriceEdit.getText().toString());
        String sl = "0";
        String tp = "0";
        if (stopLossPrice > 0) {
            sl = stopLossEdit.getText().toString();
        }
        if (takeProfitPrice > 0) {
            tp = takeProfitEdit.getText().toString();
        }
        params.put("sl", sl);
        params.put("tp", tp);
        if (expire > 0) {
            params.put("expiration_time", "" + expire);
        }
        if (!TextUtils.isEmpty(priceTime)){
            params.put("price_time", priceTime);
            params.put("price_record",AppUtils.formatPriceBySymbol(lastPrice,symbolCode));
        }
        ApiClient.request("api/third/pending_trade/add", params, 6, this);
    }

    /**
     * Picks the pending order command from the side and where the price lies against the range. A
     * buy at or above the upper bound gives "4", otherwise "2". A sell at or below the lower bound
     * gives "5", otherwise "3". For example, a buy at 1.1010 with upper bound 1.1003 gives "4".
     */
    private String getOrderCmd(){
        String cmd = "0";
        if (isBuy){
            if (pendingPrice >= pendingUpperBound){
                cmd = "4";
            }else {
                cmd = "2";
            }
        }else {
            if (pendingPrice <= pendingLowerBound){
                cmd = "5";
            }else {
                cmd = "3";
            }
        }
        return cmd;
    }

    @Override
    public void onResponse(ApiResponse response, int id) {
        // Dismissing the dialog first covers the order responses that showed it. hideProgress
        // checks isShowing, so calling it for price and asset responses is harmless.
        hideProgress();
        // Each request id has its own branch: 1 price, 2 asset, 3 symbol info, 5 market order, 6
        // pending order. For these ids, the data is read when isFailed() is false, and the true
        // branch only shows the message or the login dialog.
        if (id == 1) {
            if (response.isFailed()) {
                showToast(response.getMessage());
            } else {
                // The price summary is keyed by the symbol code inside "data". If there is no
                // entry for this symbol, the screen keeps its current values.
                JSONObject data = response.getData().optJSONObject("data");
                JSONObject priceObject = data.optJSONObject(symbolCode);
                if (priceObject != null) {
                    // ctm is in seconds and is converted to milliseconds for formatting.
                    long time = priceObject.optLong("ctm") * 1000;
                    double open = priceObject.optDouble("today_open_price");
                    highPrice = priceObject.optDouble("today_high");
                    lowPrice = priceObject.optDouble("today_low");
                    yesterdayClose = priceObject.optDouble("yesterday_close_price");
                    double week_high = priceObject.optDouble("week_high");
                    double week_low = priceObject.optDouble("week_low");
                    double month_high = priceObject.optDouble("month_high");
                    double month_low = priceObject.optDouble("month_low");
                    double year_high = priceObject.optDouble("year_high");
                    double year_low = priceObject.optDouble("year_low");

                    todayOpenText.setText(Html.fromHtml("<font color='#999999'>今开</font>  " + AppUtils.formatPriceBySymbol(open,symbolCode)));
                    yesterdayCloseText.setText(Html.fromHtml("<font color='#999999'>昨收</font>  " + AppUtils.formatPriceBySymbol(yesterdayClose,symbolCode)));
                    maxPriceText.setText(Html.fromHtml("<font color='#999999'>最高</font>  " + AppUtils.formatPriceBySymbol(highPrice,symbolCode)));
                    minPriceText.setText(Html.fromHtml("<font color='#999999'>最低</font>  " + AppUtils.formatPriceBySymbol(lowPrice,symbolCode)));
                    timeText.setText(AppUtils.formatDateTime(time));

                    // The curve fragment needs yesterday's close as its reference line. It exists
                    // because initViews already showed tab 0.
                    curveFragment.setYesterdayClosePrice(yesterdayClose);

                    // If a quote arrived before this response, updatePrice could not colour the
                    // change without yesterday's close. Running it again now fills in the change
                    // line and colours.
                    if (lastPrice > 0) {
                        updatePrice(lastPrice, System.currentTimeMillis());
                    }
                }

            }
            return;
        }

        if (id == 2) {
            if (!response.isFailed()) {
                // margin_free is shown as the raw string from the server, without reformatting.
                JSONObject data = response.getData().optJSONObject("data");
                String margin_free = data.optString("margin_free");
                marginFreeText.setText("可用保证金:$" + margin_free);
            }
            return;
        }

        if (id == 3){
            if (!response.isFailed()){
                JSONObject data = response.getData().optJSONObject("data");
                // After the record is built, loadSymbolData, recalcEstimates and a new
                // subscription run in that order. The subscription now sees profitCurrency and can
                // add the conversion pair.
                symbolInfo = new SymbolInfoEntity(data);
                profitCurrency = symbolInfo.getProfitCalcCurrency();
                loadSymbolData();
                recalcEstimates();
                sendQuoteSubscription();
            }
            return;
        }

        if (id == 5){
            if (response.isFailed()){
                // The two login error codes open the re-login dialog; any other failure shows the
                // server message as a toast.
                if (response.getCode() == MainActivity.ERR_LOGIN_INVALID || response.getCode() == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
                    showLoginDialog(response.getCode());
                }else {
                    showToast(response.getMessage());
                }
            }else {
                showToast("下单成功");
                // Sets two preference flags before finishing. They are read elsewhere on resume;
                // the same pair is set for pending orders.
                PreferenceStore ps = new PreferenceStore(this);
                ps.setBoolean("gotoTab3Fragment", true);
                ps.setBoolean("refreshOrderListOnResume",true);
                finish();
            }
            return;
        }

        if (id == 6){
            if (response.isFailed()){
                if (response.getCode() == MainActivity.ERR_LOGIN_INVALID || response.getCode() == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
                    showLoginDialog(response.getCode());
                }else {
                    showToast(response.getMessage());
                }
            }else {
                showToast("挂单成功");
                PreferenceStore ps = new PreferenceStore(this);
                ps.setBoolean("gotoTab3Fragment", true);
                ps.setBoolean("refreshOrderListOnResume",true);
                finish();
            }
            return;
        }
    }

    /**
     * Builds the dialog and its login listener once and reuses them. The confirm label and the
     * message are set again on every call, because they depend on which login error occurred.
     */
    private void showLoginDialog(int errCode){
        if (loginDialog == null){
            loginDialog = new CommonDialog(this);
            loginClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            };
            loginDialog.setCancel(null, "知道了");
        }
        loginDialog.setConfirm(loginClickListener, errCode==MainActivity.ERR_LOGIN_INVALID?"去登录":"重新登录");

        if (errCode==MainActivity.ERR_LOGIN_INVALID){
            loginDialog.setMessage("登录信息已过期，请重新登录。");
        }else if (errCode==MainActivity.ERR_LOGIN_OTHER_DEVICE){
            loginDialog.setMessage("您的账号已在其它设备登录，是否要重新登录？");
        }
        loginDialog.show();
    }

    // 根据当前价格/挂单价重新计算止损止盈限制和预计盈亏
    private void recalcEstimates() {
        double profit = -1;
        if (stopLevel > 0 && bidPrice > 0) {
            double loss;
            if (isPending) {
                if (pendingPrice > 0) {
                    String slText;
                    String tpText;
                    if (isBuy) {
                        // For example, a buy with pending price 1.1000, stopLevel 30 and
                        // pointScale 100000 gives a stop-loss limit of 1.0997 and a take-profit
                        // limit of 1.1003.
                        stopLossLimit = pendingPrice - stopLevel / pointScale;
                        takeProfitLimit = pendingPrice + stopLevel / pointScale;
                        slText = "价格\u2264" + AppUtils.formatPriceBySymbol(stopLossLimit, symbolCode);
                        tpText = "价格\u2265" + AppUtils.formatPriceBySymbol(takeProfitLimit, symbolCode);
                    } else {
                        stopLossLimit = pendingPrice + stopLevel / pointScale;
                        takeProfitLimit = pendingPrice - stopLevel / pointScale;
                        slText = "价格\u2265" + AppUtils.formatPriceBySymbol(stopLossLimit, symbolCode);
                        tpText = "价格\u2264" + AppUtils.formatPriceBySymbol(takeProfitLimit, symbolCode);
                    }
                    stopLossPriceText.setText(slText);
                    takeProfitPriceText.setText(tpText);

                    if (stopLossPrice > 0) {
                        // For a pending order, loss and profit are measured from the pending price
                        // and negated for sells, so a sell's stop-loss above the entry still gives
                        // a positive loss.
                        loss = (double) volumeLots * contractSize * 0.01d * ((pendingPrice - stopLossPrice) * tickValue);
                        if (!isBuy) {
                            loss = -loss;
                        }
                    } else {
                        loss = -1;
                    }
                    if (takeProfitPrice > 0) {
                        profit = (double) volumeLots * contractSize * 0.01d * ((takeProfitPrice - pendingPrice) * tickValue);
                        if (!isBuy) {
                            profit = -profit;
                        }
                    }
                } else {
                    // With no pending price yet, no limits or estimates can be derived, and both
                    // estimate texts fall back to "--" below.
                    loss = -1;
                }
            } else if (isBuy) {
                // Market buy limits come from ask, but loss and profit are measured from bid.
                // Market sell does the reverse.
                stopLossLimit = askPrice - stopLevel / pointScale;
                takeProfitLimit = askPrice + stopLevel / pointScale;
                if (stopLossPrice > 0) {
                    loss = (double) volumeLots * contractSize * 0.01d * ((bidPrice - stopLossPrice) * tickValue);
                } else {
                    loss = -1;
                }
                if (takeProfitPrice > 0) {
                    profit = (double) volumeLots * contractSize * 0.01d * ((takeProfitPrice - bidPrice) * tickValue);
                }
                stopLossPriceText.setText("价格\u2264" + AppUtils.formatPriceBySymbol(stopLossLimit, symbolCode));
                takeProfitPriceText.setText("价格\u2265" + AppUtils.formatPriceBySymbol(takeProfitLimit, symbolCode));
            } else {
                stopLossLimit = bidPrice + stopLevel / pointScale;
                takeProfitLimit = bidPrice - stopLevel / pointScale;
                if (stopLossPrice > 0) {
                    loss = (double) volumeLots * contractSize * 0.01d * ((stopLossPrice - askPrice) * tickValue);
                } else {
                    loss = -1;
                }
                if (takeProfitPrice > 0) {
                    profit = (double) volumeLots * contractSize * 0.01d * ((askPrice - takeProfitPrice) * tickValue);
                }
                stopLossPriceText.setText("价格\u2265" + AppUtils.formatPriceBySymbol(stopLossLimit, symbolCode));
                takeProfitPriceText.setText("价格\u2264" + AppUtils.formatPriceBySymbol(takeProfitLimit, symbolCode));
            }

            // Here a loss is shown only between 0 and 2000 after conversion, while the direct edit
            // and step paths use 1000 as the upper cut-off.
            if (stopLossPrice > 0) {
                double amount = convertAmount(loss);
                if (amount > 0 && amount < 2000) {
                    estimateLossText.setText("预计亏损：-$" + AppUtils.formatPriceTwoDecimals(amount));
                } else {
                    estimateLossText.setText("预计亏损：--");
                }
            } else {
                estimateLossText.setText("预计亏损：--");
            }

            if (takeProfitPrice > 0) {
                double amount = convertAmount(profit);
                if (amount > 0) {
                    estimateProfitText.setText("预计盈利：$" + AppUtils.formatPriceTwoDecimals(amount));
                } else {
                    estimateProfitText.setText("预计盈利：--");
                }
            } else {
                estimateProfitText.setText("预计盈利：--");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The closed state is read again on each tap, so the button styles and the order gate
        // follow the current trade-time record.
        boolean isClose = (tradeTime != null) ? tradeTime.isClose() : false;
        Intent intent;
        switch (v.getId()) {
            case R.id.detail_title_layout:
                intent = new Intent(this, SymbolInfoActivity.class);
                intent.putExtra("extraSymbol", symbolCode);
                intent.putExtra("extraSymbolCn", symbolChName);
                startActivity(intent);

                break;
            case R.id.detail_small_screen:
                toggleOrientation();
                break;
            // Switching side clears stop-loss and take-profit, because their allowed direction and
            // limits flip with the side.
            case R.id.detail_maizhang_tv:// 买涨
                if (!isBuy) {
                    isBuy = true;
                    buyButton.setBackgroundResource(isClose ? R.drawable.detail_left_gray2 : R.drawable.detail_left_red);
                    buyButton.setTextColor(Color.WHITE);
                    sellButton.setBackgroundColor(0);
                    sellButton.setTextColor(getResources().getColor(R.color.color5));
                    makeOrderButton.setBackgroundResource(isClose ? R.drawable.corner_gray2 : R.drawable.corner_red2);

                    stopLossEdit.setText("未设置");
                    takeProfitEdit.setText("未设置");
                    estimateLossText.setText("预计亏损：--");
                    estimateProfitText.setText("预计盈利：--");
                    stopLossLimit = -1;
                    stopLossPrice = -1;
                    takeProfitLimit = -1;
                    takeProfitPrice = -1;

                    recalcEstimates();

                    // Only the index cost depends on the side, through bid or ask, so only that
                    // market type needs a new total.
                    if (marketType == 3){
                        updateTotalCost();
                    }

                    // The pending range is centred on bid for buys and ask for sells, so it is
                    // recomputed when the side changes.
                    if (isPending) {
                        updatePriceRange();
                    }
                }
                break;
            case R.id.detail_maidie_tv:// 买跌

                if (isBuy) {
                    isBuy = false;
                    buyButton.setBackgroundColor(0);
                    buyButton.setTextColor(getResources().getColor(R.color.color5));
                    sellButton.setBackgroundResource(isClose ? R.drawable.detail_right_gray2 : R.drawable.detail_right_green);
                    sellButton.setTextColor(Color.WHITE);
                    makeOrderButton.setBackgroundResource(isClose ? R.drawable.corner_gray2 : R.drawable.corner_green);

                    stopLossEdit.setText("未设置");
                    takeProfitEdit.setText("未设置");
                    estimateLossText.setText("预计亏损：--");
                    estimateProfitText.setText("预计盈利：--");
                    stopLossLimit = -1;
                    stopLossPrice = -1;
                    takeProfitLimit = -1;
                    takeProfitPrice = -1;

                    recalcEstimates();

                    if (marketType == 3){
                        updateTotalCost();
                    }

                    if (isPending) {
                        updatePriceRange();
                    }
                }

                break;
            // Leaving pending mode hides the pending rows and clears stop-loss and take-profit.
            // The limit texts are reset to "价格--" first; recalcEstimates then replaces them with
            // market-based limits if a quote and symbol data exist.
            case R.id.detail_market_price_btn:// 市价
                if (isPending) {
                    isPending = false;
                    marketPriceButton.setTextColor(Color.WHITE);
                    marketPriceButton.setBackgroundResource(isClose ? R.drawable.detail_left_gray2 : R.drawable.detail_left_gray);
                    pendingButton.setTextColor(getResources().getColor(R.color.color5));
                    pendingButton.setBackgroundColor(0);

                    pendingLayout.setVisibility(View.GONE);
                    pendingTimeLayout.setVisibility(View.GONE);
                    
                    stopLossEdit.setText("未设置");
                    takeProfitEdit.setText("未设置");
                    estimateLossText.setText("预计亏损：--");
                    estimateProfitText.setText("预计盈利：--");
                    stopLossPriceText.setText("价格--");
                    takeProfitPriceText.setText("价格--");
                    stopLossLimit = -1;
                    stopLossPrice = -1;
                    takeProfitLimit = -1;
                    takeProfitPrice = -1;
                    
                    recalcEstimates();
                }

                break;
            case R.id.detail_pending_btn:// 挂单
                if (!isPending) {
                    isPending = true;
                    marketPriceButton.setTextColor(getResources().getColor(R.color.color5));
                    marketPriceButton.setBackgroundColor(0);
                    pendingButton.setTextColor(Color.WHITE);
                    pendingButton.setBackgroundResource(isClose?R.drawable.detail_right_gray2:R.drawable.detail_right_gray);

                    pendingLayout.setVisibility(View.VISIBLE);
                    pendingTimeLayout.setVisibility(View.VISIBLE);

                    stopLossEdit.setText("未设置");
                    takeProfitEdit.setText("未设置");
                    estimateLossText.setText("预计亏损：--");
                    estimateProfitText.setText("预计盈利：--");
                    stopLossPriceText.setText("价格--");
                    takeProfitPriceText.setText("价格--");
                    stopLossLimit = -1;
                    stopLossPrice = -1;
                    takeProfitLimit = -1;
                    takeProfitPrice = -1;

                    // The range must be computed before recalcEstimates runs, because the focus
                    // pre-fill and step buttons read it.
                    updatePriceRange();
                    recalcEstimates();
                }

                break;
            // Steps the pending price down by one point. An unset price starts just below the
            // lower bound. A step that lands inside the closed range jumps to one point below the
            // lower bound. For example, with bounds 1.0997 and 1.1003, stepping from 1.1004 gives
            // 1.1003, which jumps to 1.09969.
            case R.id.detail_sub0:// 挂单
                if (pendingUpperBound > 0) {
                    if (pendingPrice <= 0) {
                        pendingPrice = pendingLowerBound - this.pointValue;
                    }else {
                        pendingPrice = pendingPrice - this.pointValue;
                    }
                    if (pendingPrice >= pendingLowerBound && pendingPrice <= pendingUpperBound) {
                        pendingPrice = pendingLowerBound - this.pointValue;
                    }
                    pendingPriceEdit.setText(AppUtils.formatPriceBySymbol(pendingPrice, symbolCode));
                    recalcEstimates();
                }

                break;
            // This is the mirror of the step down: an unset price starts one point above the upper
            // bound, and a step into the range jumps to one point above it.
            case R.id.detail_add0:// 挂单
                if (pendingUpperBound > 0) {
                    if (pendingPrice <= 0) {
                        pendingPrice = pendingUpperBound + this.pointValue;
                    }else {
                        pendingPrice = pendingPrice + this.pointValue;
                    }
                    if (pendingPrice >= pendingLowerBound && pendingPrice <= pendingUpperBound) {
                        pendingPrice = pendingUpperBound + this.pointValue;
                    }
                    pendingPriceEdit.setText(AppUtils.formatPriceBySymbol(pendingPrice, symbolCode));
                    recalcEstimates();
                }


                break;
            // The lot count never drops below minVolume. recalcEstimates runs even when the count
            // is already at the minimum.
            case R.id.detail_sub1:	// 手数
                if (volumeLots > minVolume) {
                    volumeLots--;
                    if (marketType == 3) {
                        volumeEdit.setText(AppUtils.formatPrice((double) volumeLots * contractSize * 0.01f));
                    } else {
                        volumeEdit.setText(AppUtils.formatPriceTwoDecimals((double) volumeLots * contractSize * 0.01f));
                    }

                    updateTotalCost();
                }
                recalcEstimates();
                break;
            // There is no upper limit on the lot count here.
            case R.id.detail_add1:	// 手数
                volumeLots++;
                if (marketType == 3) {
                    volumeEdit.setText(AppUtils.formatPrice((double) volumeLots * contractSize * 0.01f));
                } else {
                    volumeEdit.setText(AppUtils.formatPriceTwoDecimals((double) volumeLots * contractSize * 0.01f));
                }

                updateTotalCost();
                recalcEstimates();
                break;
            // Stepping the stop-loss down: for a buy, an unset value starts one point below the
            // limit and is capped at the limit; for a sell, an unset value starts at the limit and
            // may not go below it, so at the limit it stays.
            case R.id.detail_sub2:// 止损
                if (stopLossLimit > 0) {
                    if (!isBuy) {
                        // 买跌
                        if (stopLossPrice < 0) {
                            stopLossPrice = stopLossLimit;
                        }else {
                            stopLossPrice -= pointValue;
                        }
                        if (stopLossPrice < stopLossLimit) {
                            stopLossPrice = stopLossLimit;
                        }
                    } else {
                        // 买涨
                        if (stopLossPrice < 0) {
                            stopLossPrice = stopLossLimit - pointValue;
                        }else {
                            stopLossPrice -= pointValue;
                        }
                        if (stopLossPrice > stopLossLimit) {
                            stopLossPrice = stopLossLimit;
                        }
                    }

                    stopLossEdit.setText(AppUtils.formatPriceBySymbol(stopLossPrice, symbolCode));

                    // The loss is recomputed with the same formula as the focus-loss path,
                    // including the 1000 display cap.
                    double volume = (double) volumeLots * contractSize * 0.01d;

                    double amount = 0;
                    if (isPending) {
                        amount = volume * ((pendingPrice - stopLossPrice) * tickValue);

                        if (!isBuy) {
                            amount = -amount;
                        }
                    } else {
                        if (isBuy) {
                            amount = volume * ((bidPrice - stopLossPrice) * tickValue);
                        } else {
                            amount = volume * ((stopLossPrice - askPrice) * tickValue);
                        }
                    }

                    amount = convertAmount(amount);

                    if (amount > 0 && amount < 1000) {
                        estimateLossText.setText("预计亏损：-$" + AppUtils.formatPriceTwoDecimals(amount));
                    } else {
                        estimateLossText.setText("预计亏损：--");
                    }
                }

                break;
            // Stepping the stop-loss up: for a sell, an unset value starts one point above the
            // limit; for a buy, it starts at the limit and cannot rise past it.
            case R.id.detail_add2:// 止损
                if (stopLossLimit > 0) {
                    if (!isBuy) {
                        // 买跌
                        if (stopLossPrice < 0) {
                            stopLossPrice = stopLossLimit + pointValue;
                        }else {
                            stopLossPrice += pointValue;
                        }
                        if (stopLossPrice < stopLossLimit) {
                            stopLossPrice = stopLossLimit;
                        }
                    } else {
                        // 买涨
                        if (stopLossPrice < 0) {
                            stopLossPrice = stopLossLimit;
                        }else {
                            stopLossPrice += pointValue;
                        }
                        if (stopLossPrice > stopLossLimit) {
                            stopLossPrice = stopLossLimit;
                        }
                    }

                    stopLossEdit.setText(AppUtils.formatPriceBySymbol(stopLossPrice, symbolCode));

                    double volume = (double) volumeLots * contractSize * 0.01d;

                    double amount = 0;
                    if (isPending) {
                        amount = volume * ((pendingPrice - stopLossPrice) * tickValue);
                        if (!isBuy) {
                            amount = -amount;
                        }
                    } else {
                        if (isBuy) {
                            amount = volume * ((bidPrice - stopLossPrice) * tickValue);
                        } else {
                            amount = volume * ((stopLossPrice - askPrice) * tickValue);
                        }
                    }

                    amount = convertAmount(amount);

                    if (amount > 0 && amount < 1000) {
                        estimateLossText.setText("预计亏损：-$" + AppUtils.formatPriceTwoDecimals(amount));
                    } else {
                        estimateLossText.setText("预计亏损：--");
                    }
                }

                break;
            // Stepping take-profit down: for a sell, an unset value starts one point below the
            // limit and is capped there; for a buy, it starts at the limit and cannot fall below
            // it.
            case R.id.detail_sub3:// 止盈
                if (takeProfitLimit > 0) {
                    if (!isBuy) {
                        // 买跌
                        if (takeProfitPrice < 0) {
                            takeProfitPrice = takeProfitLimit - pointValue;
                        }else {
                            takeProfitPrice -= pointValue;
                        }
                        if (takeProfitPrice > takeProfitLimit) {
                            takeProfitPrice = takeProfitLimit;
                        }
                    } else {
                        // 买涨
                        if (takeProfitPrice < 0) {
                            takeProfitPrice = takeProfitLimit;
                        }else {
                            takeProfitPrice -= pointValue;
                        }
                        if (takeProfitPrice < takeProfitLimit) {
                            takeProfitPrice = takeProfitLimit;
                        }
                    }

                    takeProfitEdit.setText(AppUtils.formatPriceBySymbol(takeProfitPrice, symbolCode));

                    double volume = (double) volumeLots * contractSize * 0.01d;

                    double amount = 0;
                    if (isPending) {
                        amount = volume * ((takeProfitPrice - pendingPrice) * tickValue);
                        if (!isBuy) {
                            amount = -amount;
                        }
                    } else {
                        if (isBuy) {
                            amount = volume * ((takeProfitPrice - bidPrice) * tickValue);
                        } else {
                            amount = volume * ((askPrice - takeProfitPrice) * tickValue);
                        }
                    }

                    amount = convertAmount(amount);

                    if (amount > 0) {
                        estimateProfitText.setText("预计盈利：$" + AppUtils.formatPriceTwoDecimals(amount));
                    } else {
                        estimateProfitText.setText("预计盈利：--");
                    }
                }

                break;
            // Stepping take-profit up: for a sell, an unset value starts at the limit and cannot
            // rise above it; for a buy, it starts one point above the limit.
            case R.id.detail_add3:// 止盈
                if (takeProfitLimit > 0) {
                    if (!isBuy) {
                        // 买跌
                        if (takeProfitPrice < 0) {
                            takeProfitPrice = takeProfitLimit;
                        }else {
                            takeProfitPrice += pointValue;
                        }
                        if (takeProfitPrice > takeProfitLimit) {
                            takeProfitPrice = takeProfitLimit;
                        }
                    } else {
                        // 买涨
                        if (takeProfitPrice < 0) {
                            takeProfitPrice = takeProfitLimit + pointValue;
                        }else {
                            takeProfitPrice += pointValue;
                        }
                        if (takeProfitPrice < takeProfitLimit) {
                            takeProfitPrice = takeProfitLimit;
                        }
                    }

                    takeProfitEdit.setText(AppUtils.formatPriceBySymbol(takeProfitPrice, symbolCode));

                    double volume = (double) volumeLots * contractSize * 0.01d;

                    double amount = 0;
                    if (isPending) {
                        amount = volume * ((takeProfitPrice - pendingPrice) * tickValue);
                        if (!isBuy) {
                            amount = -amount;
                        }
                    } else {
                        if (isBuy) {
                            amount = volume * ((takeProfitPrice - bidPrice) * tickValue);
                        } else {
                            amount = volume * ((askPrice - takeProfitPrice) * tickValue);
                        }
                    }
                    amount = convertAmount(amount);

                    if (amount > 0) {
                        estimateProfitText.setText("预计盈利：$" + AppUtils.formatPriceTwoDecimals(amount));
                    } else {
                        estimateProfitText.setText("预计盈利：--");
                    }
                }

                break;
            // The picker is built once. Its callback stores the chosen date and shows it formatted
            // to the minute.
            case R.id.detail_pending_time_layout:
                if (expirePicker == null){
                    expirePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            pendingExpireDate = date;
                            pendingExpireText.setText(AppUtils.formatDateMinute(date));
                        }
                    }).build();
                }
                // The picker opens on the current expiry if one is set, otherwise on the present
                // time.
                Calendar cal = Calendar.getInstance();
                if (pendingExpireDate != null){
                    cal.setTime(pendingExpireDate);
                }
                expirePicker.setDate(cal);
                expirePicker.show();
                break;
            // The checks run in order: market closed, not logged in, account not opened, under
            // review, rejected, no trade password set, and trade password not entered. Each one
            // stops at the first failure and opens the matching screen or message. Pending orders
            // also need a price and an expiry in the future.
            case R.id.detail_make_order:// 下单
                if (isClose){
                    Toaster.getInstance().show("当前闭市中..");
                    return;
                }
                if (!accountManager.isLoggedIn()){
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (accountManager.isUnchecked()){
                    intent = new Intent(this, OpenAccountActivity.class);
                    startActivity(intent);
                    return;
                }
                if (accountManager.isChecking()){
                    CommonDialog dialog = new CommonDialog(this);
                    dialog.setMessage("交易账户正在审核中...");
                    dialog.setConfirm(null, "我知道了");
                    dialog.setCancelHidden(true);
                    dialog.show();
                    return;
                }
                if (accountManager.isRejected()){
                    Toaster.getInstance().show("资料审核失败，请重新开户");
                    intent = new Intent(this, OpenAccountActivity.class);
                    startActivity(intent);
                    return;
                }
                if (!accountManager.hasSetPayToken()){
                    showToast("请设置交易密码");
                    intent = new Intent(this, SetPayTokenActivity.class);
                    startActivity(intent);
                    return;
                }
                if (TextUtils.isEmpty(accountManager.getPayToken())){
                    showToast("请输入交易密码");
                    intent = new Intent(this, RefreshPayTokenActivity.class);
                    startActivity(intent);
                    return;
                }
                // The dialog is shown the pending price, or for market orders bid for buys and ask
                // for sells; onQuoteUpdate keeps the market price current while the dialog is
                // open.
                double price;
                if (isPending) {
                    if (pendingPrice < 0){
                        showToast("请设置挂单价格");
                        return;
                    }
                    if (pendingExpireDate != null){
                        long expire = (pendingExpireDate.getTime()-System.currentTimeMillis())/1000;
                        if (expire<0){
                            showToast("挂单截止时间不能早于当前时间");
                            return;
                        }
                    }
                    price = pendingPrice;
                }else {
                    price = isBuy?bidPrice:askPrice;
                }

                // The confirm listener reads isPending when the user confirms, not when the dialog
                // was built, so one listener serves both order kinds.
                if (commitOrderDialog == null){
                    commitOrderDialog = new CommitOrderDialog(this);
                    commitOrderDialog.setOnConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isPending) {
                                commitPendingOrder();
                            }else {
                                commitMarketOrder();
                            }
                        }
                    });
                }

                // The dialog gets the texts exactly as shown, so unset stop-loss and take-profit
                // appear as "未设置".
                String symbolFullName = symbolChName+"("+symbolCode+")";
                String volume = volumeEdit.getText().toString();
                String tp = takeProfitEdit.getText().toString();
                String sl = stopLossEdit.getText().toString();
                String expire = pendingExpireText.getText().toString();
                commitOrderDialog.setOrderData(symbolFullName, isBuy, volume, price, tp, sl, totalCost,isPending, symbolCode,expire);
                        commitOrderDialog.show();
                break;

        }
    }

    /**
     * Computes the cost line and totalCost using one formula per market type. For index symbols,
     * the result depends on the live price and, for non-dollar symbols, on a conversion quote.
     */
    private void updateTotalCost(){
        String costStr = "--";
        if (marketType == 0){//外汇
            // For example, 1 lot with contractSize 1 and tickValue 100000 gives a fee of 1000.
            // Dividing by 100 leverage gives 10, and with tradeFeeRatio 100 the total is 10.00.
            double fee = (double) volumeLots * contractSize * 0.01d * tickValue;
            double amount = (fee / leverageBase) * tradeFeeRatio / 100d;
            totalCost = AppUtils.formatPriceTwoDecimals(amount);
            costStr = "合计:$" + totalCost;
        }else if (marketType == 1 || marketType == 2){
            // Metals and energy use the symbol's initial margin instead of tickValue and no
            // leverage division. For example, 1 lot with marginFactor 1000 and ratio 100 gives
            // 10.00.
            double fee = (double) volumeLots * contractSize * 0.01d * marginFactor;
            double amount = fee * tradeFeeRatio / 100d;
            totalCost = AppUtils.formatPriceTwoDecimals(amount);
            costStr = "合计:$" + totalCost;
        }else {
            // Index cost scales with the side's live price, so it shows "--" until a quote has set
            // lastPrice.
            if (lastPrice > 0){
                double basePrice = isBuy?bidPrice:askPrice;
                double fee = (double) volumeLots * contractSize * 0.01d * tickValue;
                double amount = ((basePrice * fee) / leverageBase) * tradeFeeRatio / 100d;
                // For a non-dollar profit currency, the amount is divided by the rate when the
                // pair starts with USD and multiplied otherwise. With no conversion quote yet, it
                // shows "--".
                if (!"USD".equals(profitCurrency)){
                    if (profitCurrencyQuote != null){
                        double buyPrice = isBuy?profitCurrencyQuote.getBid():profitCurrencyQuote.getAsk();
                        if (profitCurrency.startsWith("USD")){
                            amount = amount/buyPrice;
                        } else {
                            amount = amount*buyPrice;
                        }
                        totalCost = AppUtils.formatPriceTwoDecimals(amount);
                        costStr = "合计:$" + totalCost;
                    } else {
                        totalCost = "--";
                        costStr = "合计:--";
                    }
                }else {
                    totalCost = AppUtils.formatPriceTwoDecimals(amount);
                    costStr = "合计:$" + totalCost;
                }
            } else {
                totalCost = "--";
                costStr = "合计:--";
            }
        }
        costText.setText(costStr);
    }

    /**
     * Sets the band a pending price may not fall inside, centred on bid for buys and ask for
     * sells. For example, bid 1.1000 with stopLevel 30 and pointValue 0.00001 gives 1.0997 to
     * 1.1003. Before the first quote it leaves the bounds untouched.
     */
    private void updatePriceRange(){
        if (bidPrice > 0) {
            if (isBuy) {
                pendingUpperBound = bidPrice + stopLevel * pointValue;
                pendingLowerBound = bidPrice - stopLevel * pointValue;
                pendingDespText.setText("价格(\u2264"
                        + AppUtils
                        .formatPriceBySymbol(pendingLowerBound,symbolCode)
                        + " 或 \u2265" + AppUtils
                        .formatPriceBySymbol(pendingUpperBound,symbolCode) + ")");
            } else {
                pendingUpperBound = askPrice + stopLevel * pointValue;
                pendingLowerBound = askPrice - stopLevel * pointValue;
                pendingDespText.setText("价格(\u2264"
                        + AppUtils
                        .formatPriceBySymbol(pendingLowerBound,symbolCode)
                        + " 或 \u2265" + AppUtils
                        .formatPriceBySymbol(pendingUpperBound,symbolCode) + ")");
            }
        }
    }

    /**
     * Turns an amount in the symbol's profit currency into dollars using profitCurrencyQuote,
     * taking bid for buys and ask for sells. For example, USDJPY at 150 turns 1500 into 10, and
     * EURUSD at 1.1 turns 100 into 110. A pair that neither starts nor ends with USD is returned
     * unchanged. It needs symbolInfo to be set.
     */
    private double convertAmount(double amount){
        //将盈亏换算成账号币种对应的盈亏
        String calcCurrency = symbolInfo.getProfitCalcCurrency();
        if (!"USD".equals(calcCurrency)){
            if (profitCurrencyQuote != null){
                double buyPrice = isBuy?profitCurrencyQuote.getBid():profitCurrencyQuote.getAsk();
                if(calcCurrency.startsWith("USD")){
                    amount /= buyPrice;
                }else if (calcCurrency.endsWith("USD")){
                    amount *= buyPrice;
                }
            }else {
                // With no conversion quote yet, a very large negative value is returned, so every
                // caller's amount > 0 check fails and the estimate shows "--".
                amount = Integer.MIN_VALUE;
            }
        }
        return amount;
    }

    /**
     * In landscape, back returns to portrait instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            toggleOrientation();
            return;
        }
        super.onBackPressed();
    }

    public void enableFullscreenFlags() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the fullscreen flag through the window attributes and also clears
     * FLAG_LAYOUT_NO_LIMITS, so portrait layout sits below the status bar again.
     */
    public void clearFullscreenFlags() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Sends the subscription again on the main thread whenever this event is posted, with the same
     * symbol list as at start-up.
     */
    @Subscribe
    public void onEvent(QuotePlaceholder quotePlaceholder) {
        quoteHandler.post(new Runnable() {
            @Override
            public void run() {
                sendQuoteSubscription();
            }
        });

    }

    /**
     * EventBus may deliver this off the main thread, so the whole batch is posted to quoteHandler
     * before any view is touched. Quotes are then applied in list order.
     */
    @Subscribe
    public void onEvent(final SymbolQuoteList quoteList) {
        quoteHandler.post(new Runnable() {
            @Override
            public void run() {
                if (quoteList != null && quoteList.getQuotes() != null) {
                    int len = quoteList.getQuotes().size();
                    for (int i = 0; i < len; i++) {
                        onQuoteUpdate(quoteList.getQuotes().get(i));
                    }
                }
            }
        });
    }

    /**
     * Applies one quote. A quote for this symbol updates the price display, chart, bid and ask,
     * range, estimates and, for indexes, the cost. A quote for the profit currency updates the
     * conversion rate. Every quote refreshes the order button colour for the current side and
     * closed state.
     */
    private void onQuoteUpdate(SymbolQuoteInfo quote) {
        // Digits are removed from the local code before comparing, so a code such as "ABC1"
        // matches quotes for "ABC".
        String symbol = symbolCode.replaceAll("[0-9]", "");
        if (symbol.equals(quote.getSymbol_en())) {
            // ctm arrives as a string of seconds.
            long time = Long.parseLong(quote.getCtm()) * 1000;
            time -= 3 * 3600000;// 报价时间减去3小时偏移

            // Quotes with no ask still update bid and ask below but leave lastPrice, the price
            // text and the chart unchanged.
            if (quote.getAsk() > 0){
                curveFragment.onQuoteUpdate(quote);
                updatePrice(quote.getAsk(), time);
            }

            bidPrice = quote.getBid();
            askPrice = quote.getAsk();
            priceTime = quote.getCtm();
            // Market orders in the open confirm dialog follow the live price; pending orders keep
            // their own fixed price.
            if (!isPending && commitOrderDialog != null && commitOrderDialog.isShowing()){
                commitOrderDialog.setBuyPrice(isBuy ? (double) bidPrice : askPrice);
            }
            buyButton.setText("买涨  " + AppUtils.formatPriceBySymbol(bidPrice,symbolCode));
            sellButton.setText("买跌  " + AppUtils.formatPriceBySymbol(askPrice,symbolCode));

            if (isPending) {
                updatePriceRange();
            }

            recalcEstimates();

            if (marketType == 3){
                updateTotalCost();
            }
        }

        // When the quote is for the profit currency, it becomes the conversion rate, and estimates
        // are recomputed so that "--" can turn into real amounts.
        if (quote.getSymbol_en().equals(profitCurrency)){
            this.profitCurrencyQuote = quote;
            recalcEstimates();

        }

        boolean isClose = (tradeTime != null) ? tradeTime.isClose() : false;
        if (isClose){
            makeOrderButton.setBackgroundResource(R.drawable.corner_gray2);
        }else {
            makeOrderButton.setBackgroundResource(isBuy ? R.drawable.corner_red2 : R.drawable.corner_green);
        }
    }

    /**
     * Stores the latest price and shows it. Once yesterday's close is known, it also shows the
     * change and percentage, coloured by direction, and the quote time. The day's high and low
     * widen to include the price.
     */
    private void updatePrice(double latestPrice ,long ctm) {
        lastPrice = latestPrice;
        currentPriceText.setText(AppUtils.formatPriceBySymbol(latestPrice,symbolCode));

        String deltaText = "";
        String percentText = "";

        if (yesterdayClose > 0) {
            double delta = latestPrice - yesterdayClose;
            // For example, yesterday's close 1.1000 and a price of 1.1011 give a delta of 0.0011
            // and a rate of 0.1, shown as "+0.10%".
            double rate = delta * 100 / yesterdayClose;

            deltaText = AppUtils.formatChangeBySymbol(delta,symbolCode);
            percentText = AppUtils.formatPriceTwoDecimals(rate);

            // The direction is read from the formatted delta, so a change that formats with a
            // leading "-" gets the green colour. Exactly zero is gray, and anything else gets the
            // selected colour with an explicit "+".
            if (deltaText.startsWith("-")) {
                currentPriceText.setTextColor(colorGreen);
                changeText1.setTextColor(colorGreen);
                changeText2.setTextColor(colorGreen);
                changeText1.setText(deltaText + "  " + percentText + "%");
                changeText2.setText(deltaText + "  " + percentText + "%");
            } else if (delta == 0) {
                currentPriceText.setTextColor(colorGray);
                changeText1.setTextColor(colorGray);
                changeText2.setTextColor(colorGray);
                changeText1.setText(deltaText + "  " + percentText + "%");
                changeText2.setText(deltaText + "  " + percentText + "%");
            } else {
                currentPriceText.setTextColor(colorSelected);
                changeText1.setTextColor(colorSelected);
                changeText2.setTextColor(colorSelected);
                changeText1.setText(deltaText + "  " + "+" + percentText + "%");
                changeText2.setText(deltaText + "  " + "+" + percentText + "%");
            }

            timeText.setText(AppUtils.formatDateTime(ctm));

        }

        // Prices outside today's range move the high or low, so they stay current between summary
        // requests.
        if (latestPrice > highPrice) {
            highPrice = latestPrice;
            maxPriceText.setText(Html.fromHtml("<font color='#999999'>最高</font>  " + AppUtils.formatPriceBySymbol(highPrice,symbolCode)));
        }
        if (latestPrice < lowPrice) {
            lowPrice = latestPrice;
            minPriceText.setText(Html.fromHtml("<font color='#999999'>最低</font>  "
                    + AppUtils.formatPriceBySymbol(lowPrice,symbolCode)));
        }
    }

    /**
     * The portrait (top) and landscape (bottom) tab rows mirror each other, so a tap on either
     * selects the same index on the other before switching the chart.
     */
    private void initIndicators(){

        topIndicator.setItemClickListener(new HorizontalIndicatorLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                bottomIndicator.setSelectedItem(index);
                switchTab(index);
            }
        });

        bottomIndicator.setItemClickListener(new HorizontalIndicatorLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                topIndicator.setSelectedItem(index);
                switchTab(index);
            }
        });
    }

    /**
     * Shows the curve for tab 0 and the K-line for any other tab, hiding the other fragment. Each
     * fragment is created on first use. The existing K-line fragment reloads only when the tab's
     * period differs from its current one.
     */
    private void switchTab(int index){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (index == 0){
            if (klineFragment != null){
                ft.hide(klineFragment);
            }
            if (curveFragment == null){
                curveFragment = new DetailCurveFragment();
                curveFragment.setDarkMode(darkMode);
                curveFragment.setSymbol(symbolCode);
                ft.add(R.id.detail_framelayout,curveFragment);
            }else {
                ft.show(curveFragment);
            }
        }else {
            if (curveFragment != null){
                ft.hide(curveFragment);
            }
            if (klineFragment == null){
                klineFragment = new DetailKLineFragment();
                klineFragment.applyTheme(darkMode);
                klineFragment.setSymbol(symbolCode);
                klineFragment.setPeriod(INTERVAL_MINUTES[index]);
                ft.add(R.id.detail_framelayout,klineFragment);
            }else {
                ft.show(klineFragment);


                int period = INTERVAL_MINUTES[index];
                if (klineFragment.getPeriod() != period){
                    klineFragment.setPeriod(period);
                    klineFragment.loadData();
                }
            }
        }

        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, instead of throwing.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        MenuItem item = menu.findItem(R.id.detail_dark_mode);
        // The icon shows the mode a tap switches to, based on the static darkMode.
        item.setIcon(darkMode? R.drawable.detail_white : R.drawable.detail_dark);
        return true;
    }

    /**
     * Recolours the page, both tab rows and the bottom bar for the current darkMode and passes the
     * mode to both chart fragments. The back image is hidden in dark mode.
     */
    private void applyTheme(){
        if (darkMode){
            backImage.setVisibility(View.INVISIBLE);
            scrollView.setBackgroundColor(darkBackgroundColor);

            topIndicator.setBackgroundColor(darkBackgroundColor);
            topIndicator.setUnselectedColor(Color.WHITE);

            bottomIndicator.setBackgroundColor(darkBackgroundColor);
            bottomIndicator.setUnselectedColor(Color.WHITE);

            topLineView.setBackgroundColor(getResources().getColor(R.color.color3));
            bottomActionLayout.setBackgroundColor(darkBackgroundColor);
            bottomShadowView.setBackgroundResource(R.drawable.bottom_shadow_dark);
        }else {
            backImage.setVisibility(View.VISIBLE);
            scrollView.setBackgroundColor(Color.WHITE);

            topIndicator.setBackgroundColor(Color.WHITE);
            topIndicator.setUnselectedColor(getResources().getColor(R.color.tab_normal));

            bottomIndicator.setBackgroundColor(Color.WHITE);
            bottomIndicator.setUnselectedColor(getResources().getColor(R.color.tab_normal));

            topLineView.setBackgroundColor(getResources().getColor(R.color.color8));
            bottomActionLayout.setBackgroundColor(Color.WHITE);
            bottomShadowView.setBackgroundResource(R.drawable.bottom_shadow);
        }
        curveFragment.setDarkMode(darkMode);
        if (klineFragment != null){
            klineFragment.applyTheme(darkMode);
        }
    }

    /**
     * Home finishes the screen, the full-screen item toggles orientation, and the theme item flips
     * the static darkMode, swaps the icon and reapplies colours.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }else if (item.getItemId() == R.id.detail_full_screen){
            toggleOrientation();
        }else if (item.getItemId() == R.id.detail_dark_mode){
            darkMode = !darkMode;
            if (darkMode){
                item.setIcon(R.drawable.detail_white);
            }else {
                item.setIcon(R.drawable.detail_dark);
            }
            applyTheme();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From any requested orientation other than landscape, it goes fullscreen landscape. From
     * landscape, it returns to portrait and clears the fullscreen flags. It then rearranges the
     * views for the new orientation.
     */
    private void toggleOrientation(){
        boolean isPortrait = false;
        // 切换
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            enableFullscreenFlags();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            clearFullscreenFlags();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        }else {
            isPortrait = true;
        }
        applyLayoutMode(isPortrait);
    }

    /**
     * Portrait shows the toolbar, top tabs, order panel and first change line. Landscape hides
     * these and shows the name row, bottom tabs, second change line and the exit icon. Both chart
     * fragments are told the new mode.
     */
    private void applyLayoutMode(boolean isPortrait) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topInfoView.getLayoutParams();
        if (isPortrait){
            toolbarLayout.setVisibility(View.VISIBLE);
            topNameLayout.setVisibility(View.GONE);
            changeText1.setVisibility(View.VISIBLE);
            changeText2.setVisibility(View.GONE);
            smallScreenImage.setVisibility(View.GONE);
            topLineView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            topIndicatorScroll.setVisibility(View.VISIBLE);
            bottomIndicator.setVisibility(View.GONE);
            bottomShadowView.setVisibility(View.VISIBLE);
            bottomActionLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarView.setVisibility(View.VISIBLE);
            }
            // In portrait, the info block is moved up 12 dp; landscape removes that offset.
            params.setMargins(0, AppUtils.dpToPx(this, -12), 0, 0);
        }else {
            toolbarLayout.setVisibility(View.GONE);
            topNameLayout.setVisibility(View.VISIBLE);
            changeText1.setVisibility(View.GONE);
            topLineView.setVisibility(View.GONE);
            changeText2.setVisibility(View.VISIBLE);
            smallScreenImage.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            topIndicatorScroll.setVisibility(View.GONE);
            bottomIndicator.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarView.setVisibility(View.GONE);
            }
            bottomShadowView.setVisibility(View.GONE);
            bottomActionLayout.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        }
        topInfoView.setLayoutParams(params);

        curveFragment.setBottomLineHidden(!isPortrait);
        if (klineFragment != null){
            klineFragment.setFullScreen(isPortrait);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the dialog once and shows it only while the activity is not finishing and the dialog
     * is not already showing.
     */
    public void showProgress() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toaster.getInstance().show(message);
    }


    /**
     * Dismisses any open progress dialog so none stays attached to the destroyed window, and
     * unregisters from EventBus to match the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setLayoutAnimation(LinearLayout layout){
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(250);
        layout.setLayoutTransition(transition);

    }

    /**
     * Resume and pause are reported to the analytics agent so it can track the session for this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
