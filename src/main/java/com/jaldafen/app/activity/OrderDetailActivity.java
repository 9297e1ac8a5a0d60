/*
 * Shows one trading order beside a live chart of its symbol, taking the symbol, ticket and profit
 * currency from the launching intent. onCreate asks ApiClient for the day's price summary, the
 * symbol info and the order info, and onResponse routes each reply by its request id. A socket
 * subscription sends quotes back through EventBus into onQuoteUpdate, which stores ask and bid in
 * fields shared with the order view. updatePrice then redraws the price block, and
 * refreshProfitView recomputes floating profit from those fields, orderEntity and symbolInfo, so
 * replies and quotes may come in any order and each path checks what has arrived. Buttons close
 * the position, delete a pending order or edit stop loss and take profit, and a toggle switches
 * between a portrait layout and a full-screen landscape chart.
 */
package com.jaldafen.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.entity.HistoryOrderEntity;
import com.jaldafen.app.entity.QuoteModel;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.fragment.DetailCurveFragment;
import com.jaldafen.app.fragment.DetailKLineFragment;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.network.ResponseCallback;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.tcp.SocketThreadManager;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.widget.CloseOrderDialog;
import com.jaldafen.app.widget.CommonDialog;
import com.jaldafen.app.widget.HorizontalIndicatorLayout;
import com.jaldafen.app.widget.PendingDeleteDialog;
import com.jaldafen.app.widget.ProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 订单详情页面
 */

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener, ResponseCallback {
  /**
   * Chart periods in minutes, indexed by tab position. showTab reads an entry only for positions
   * above zero: position 1 gives 1440 (a day) and position 3 gives 5. Position 0 shows the curve
   * fragment instead.
   */
  private static final int[] TIMEFRAME_MINUTES = {1, 24 * 60, 7 * 24 * 60, 5, 15, 30, 60, 4 * 60};

  /**
   * Shared socket sender obtained in onCreate; subscribeQuote passes it the request bytes together
   * with uiHandler.
   */
  private SocketThreadManager socketManager;
  /**
   * Created in onCreate on the main thread; the EventBus handlers post onto it so quote work and
   * view updates run there.
   */
  private MessageHandler uiHandler;

  /**
   * Copied from intent extras in initViews; symbol feeds every request, the quote match and all
   * price formatting.
   */
  private String symbol, symbolCh, ticket;
  /**
   * dayHigh and dayLow start at the int extremes so the first price given to updatePrice replaces
   * both; the price summary reply then overwrites them with the server's values.
   */
  private double lastPrice = 0, yesterdayClosePrice = 0, dayHigh = Integer.MIN_VALUE, dayLow = Integer.MAX_VALUE;
  /**
   * pricePower becomes 10 to the power of digits (digits 5 gives 100000) once symbol info is
   * known. askPrice and bidPrice hold the latest matching quote and stay 0 until one arrives,
   * which the > 0 checks elsewhere rely on.
   */
  private double pricePower = 1, askPrice = 0, bidPrice;
  /**
   * digits stays 1 until initSymbolPrecision runs. The colors are read at the end of initViews:
   * selectedColor marks gains, greenColor losses, and zeroColor or grayColor no change.
   */
  private int digits = 1, greenColor, selectedColor, zeroColor, dimColor, grayColor;
  /**
   * Supplies the contract size to refreshProfitView and is passed to the stop loss screen; it
   * comes from the local database or from the symbol info reply.
   */
  private SymbolInfoEntity symbolInfo;
  /**
   * Latest quote whose symbol equals profitCurrency, used to convert profit to dollars; null until
   * such a quote arrives.
   */
  private SymbolQuoteInfo profitCurrencyQuote;
  private CloseOrderDialog closeOrderDialog;
  private PendingDeleteDialog pendingDeleteDialog;
  /**
   * Null until the order info reply; most handlers check for that, but the stop loss and close
   * buttons read it directly.
   */
  private HistoryOrderEntity orderEntity;
  private ProgressDialog progressDialog;
  private CommonDialog commonDialog;
  private View.OnClickListener loginClickListener;
  /**
   * Preference flags shared with other screens: refreshOrderInfo is read in onResume, and the list
   * refresh flags are set after a successful close or delete.
   */
  private PreferenceStore refreshFlags;

  // 图表
  private DetailKLineFragment klineFragment;
  /**
   * Both fragments are created lazily by showTab. curveFragment is built by the showTab(0) call in
   * initViews, so later code uses it without a null check.
   */
  private DetailCurveFragment curveFragment;
  private FrameLayout chartFrameLayout, toolbarLayout;
  private HorizontalIndicatorLayout topIndicator, bottomIndicator;
  private HorizontalScrollView topIndicatorScroll;
  private View topLine, topInfoLayout, topNameLayout, bottomContentLayout, bottomActionLayout, bottomShadow;
  private TextView changeView1, changeView2, chNameView, timeView;
  private TextView currentPriceView, todayOpenView, yesterdayCloseView;
  private TextView maxPriceView, minPriceView, openVolumeView, openFeeView, openTimeView, closeTimeView;
  private ImageView smallScreenButton;

  // 底部信息
  private View normalBottomLayout, pendingBottomLayout;
  private TextView pendingPriceView, orderIdView, profitView1, profitView2, titleTime1, titleTime2;
  private TextView valueView1, valueView2, valueView3, titleView1, titleView2, titleView3, swapsView, commissionView;
  private TextView slView, tpView;
  private View orderRow1, orderRow2, orderRow3, orderRow4, orderRow5;

  private Toolbar toolbar;
  private View statusBarPosition;
  private LoginPreferences loginPreferences;
  /**
   * Second symbol subscribed beside the order's own; an empty value or USD means profit needs no
   * conversion.
   */
  private String profitCurrency;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_detail);
    loginPreferences = new LoginPreferences(this);
    refreshFlags = new PreferenceStore(this);

    // 初始化控件
    initViews();

    // 获取当前价格信息
    requestSymbolPrice();

    //查询数据库是否有详细信息
    symbolInfo = new SymbolDatabaseHelper(this).findSymbol(symbol);
    // symbol was set by initViews, which must run before this lookup and the requests. A database
    // hit sets precision at once; in both cases the symbol info request below still runs and
    // replaces symbolInfo when it answers.
    if (symbolInfo == null) {
      requestSymbolInfo();
    } else {
      initSymbolPrecision();
    }

    // 获取详细信息
    requestSymbolInfo();
    // The order info reply fills orderEntity and draws the bottom panel.
    requestOrderInfo();
    // This registration is balanced by the unregister in onDestroy.
    EventBus.getDefault().register(this);

    // 设置Handler
    uiHandler = new MessageHandler(this);
    // uiHandler and socketManager must both be set before subscribeQuote, which uses them.
    socketManager = SocketThreadManager.getInstance();

    // 更新行情价格
    subscribeQuote();

    // Clears any stale flag so the first onResume does not request the order again right after
    // onCreate did.
    refreshFlags.setBoolean("refreshOrderInfo", false);

    PushAgent.getInstance(this).onAppStart();
  }

  /**
   * 初始化控件
   */
  private void initViews() {
    // These four extras drive the labels and requests; profitCurrency also decides in
    // subscribeQuote whether a second symbol is subscribed.
    symbol = getIntent().getStringExtra("extraSymbol");
    symbolCh = getIntent().getStringExtra("extraSymbolCh");
    ticket = getIntent().getStringExtra("extraTicket");
    profitCurrency = getIntent().getStringExtra("extraProfitCurrency");

    setTitle("");
    TextView title = (TextView) findViewById(R.id.detail_title_tv);
    TextView symbolEn = (TextView) findViewById(R.id.detail_symbol_en_tv);
    title.setText(symbolCh);
    symbolEn.setText(symbol);
    findViewById(R.id.detail_title_layout).setOnClickListener(this);

    chNameView = (TextView) findViewById(R.id.detail_ch_name);
    timeView = (TextView) findViewById(R.id.detail_time);
    currentPriceView = (TextView) findViewById(R.id.detail_current_price);
    todayOpenView = (TextView) findViewById(R.id.detail_today_open);
    yesterdayCloseView = (TextView) findViewById(R.id.detail_yesterday_close);
    maxPriceView = (TextView) findViewById(R.id.detail_max_price);
    minPriceView = (TextView) findViewById(R.id.detail_min_price);
    chNameView.setText(symbolCh);
    topLine = findViewById(R.id.detail_top_line);
    smallScreenButton = (ImageView) findViewById(R.id.detail_small_screen);
    statusBarPosition = findViewById(R.id.detail_status_bar_position);
    toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
    toolbarLayout = (FrameLayout) findViewById(R.id.detail_toolbar_layout);
    topNameLayout = findViewById(R.id.detail_top_name_layout);
    topInfoLayout = findViewById(R.id.detail_top_info);
    setSupportActionBar(toolbar);
    bottomContentLayout = findViewById(R.id.detail_bottom_content_layout);
    bottomActionLayout = findViewById(R.id.order_bottom_action_layout);
    bottomShadow = findViewById(R.id.order_bottom_shadow);
    orderRow1 = findViewById(R.id.order_temp1);
    orderRow2 = findViewById(R.id.order_temp2);
    orderRow3 = findViewById(R.id.order_temp3);
    orderRow4 = findViewById(R.id.order_temp4);
    orderRow5 = findViewById(R.id.order_temp5);

    titleView1 = (TextView) findViewById(R.id.order_title_tv1);
    titleView2 = (TextView) findViewById(R.id.order_title_tv2);
    titleView3 = (TextView) findViewById(R.id.order_title_tv3);
    valueView1 = (TextView) findViewById(R.id.order_value_tv1);
    valueView2 = (TextView) findViewById(R.id.order_value_tv2);
    valueView3 = (TextView) findViewById(R.id.order_value_tv3);

    orderIdView = (TextView) findViewById(R.id.order_id_tv);
    openVolumeView = (TextView) findViewById(R.id.order_open_volume);
    openFeeView = (TextView) findViewById(R.id.order_open_fee);
    openTimeView = (TextView) findViewById(R.id.order_open_time);
    closeTimeView = (TextView) findViewById(R.id.order_close_time);
    titleTime1 = (TextView) findViewById(R.id.order_title_time1);
    titleTime2 = (TextView) findViewById(R.id.order_title_time2);


    normalBottomLayout = findViewById(R.id.order_bottom_normal);
    pendingBottomLayout = findViewById(R.id.order_bottom_pending);
    pendingPriceView = (TextView) findViewById(R.id.order_pending_current_price);


    profitView1 = (TextView) findViewById(R.id.order_profit_tv1);
    profitView2 = (TextView) findViewById(R.id.order_profit_tv2);
    swapsView = (TextView) findViewById(R.id.order_swaps_tv);
    commissionView = (TextView) findViewById(R.id.order_commission_tv);
    slView = (TextView) findViewById(R.id.order_profit_sl);
    tpView = (TextView) findViewById(R.id.order_profit_tp);

    chartFrameLayout = (FrameLayout) findViewById(R.id.detail_framelayout);
    topIndicator = (HorizontalIndicatorLayout) findViewById(R.id.detail_top_indicator);
    topIndicatorScroll = (HorizontalScrollView) findViewById(R.id.detail_top_indicator_scroll);
    bottomIndicator = (HorizontalIndicatorLayout) findViewById(R.id.detail_bottom_indicator);
    changeView1 = (TextView) findViewById(R.id.detail_mp_margin1);
    changeView2 = (TextView) findViewById(R.id.detail_mp_margin2);

    findViewById(R.id.detail_small_screen).setOnClickListener(this);
    findViewById(R.id.detail_pending_delete).setOnClickListener(this);
    findViewById(R.id.order_pingcang_btn).setOnClickListener(this);
    findViewById(R.id.order_sltp).setOnClickListener(this);
    findViewById(R.id.order_profit_sl).setOnClickListener(this);
    findViewById(R.id.order_profit_tp).setOnClickListener(this);

    // When the status bar is made transparent, the placeholder view is sized to its height so
    // content starts below it; otherwise the placeholder is removed.
    if (AppUtils.setTransparentStatusBar(this)) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBarPosition.getLayoutParams();
      params.height = AppUtils.getStatusBarHeight(this);
      statusBarPosition.setLayoutParams(params);
    } else {
      statusBarPosition.setVisibility(View.GONE);
    }

    int[] sizes = AppUtils.getScreenSize(OrderDetailActivity.this);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chartFrameLayout.getLayoutParams();
    // The chart takes the screen width (index 1) minus 92dp; on a 1080px wide screen at density 3
    // this is 1080 - 276 = 804px.
    params.height = sizes[1] - AppUtils.dpToPx(this, 92);
    chartFrameLayout.setLayoutParams(params);

    // Creates and adds curveFragment, which onResponse, onQuoteUpdate and applyOrientationLayout
    // later call without null checks.
    setupIndicatorListeners();
    showTab(0);
    selectedColor = getResources().getColor(R.color.tab_seleted);
    greenColor = getResources().getColor(R.color.green);
    zeroColor = getResources().getColor(R.color.color9);
    dimColor = getResources().getColor(R.color.color5);
    grayColor = getResources().getColor(R.color.color4);
    orderIdView.setText(ticket);
  }

  /**
   * 初始化精度等关键数据.
   */
  private void initSymbolPrecision() {
    // Digits come from the symbol info; formatting itself goes through AppUtils by symbol name.
    digits = symbolInfo.getDigits();
    pricePower = Math.pow(10.0, digits);
  }

  /**
   * 刷新订单信息
   */
  private void refreshOrderView() {
    // Runs after each order reply and fills the bottom panel in one of two layouts. The numeric
    // fields are strings read with Double.parseDouble, which throws NumberFormatException on an
    // empty or non-numeric value.
    if (orderEntity != null) {
      bottomContentLayout.setVisibility(View.VISIBLE);

      //底部按钮显隐
      if (orderEntity.isClosed()) {
        // Closed orders hide the action buttons; open and pending ones show them.
        bottomActionLayout.setVisibility(View.GONE);
      } else {
        bottomActionLayout.setVisibility(View.VISIBLE);
      }

      //挂单
      if (orderEntity.isPendingOrder()) {
        // Pending orders keep only the time rows and swap the normal bottom block for the pending
        // one.
        orderRow1.setVisibility(View.GONE);
        orderRow2.setVisibility(View.GONE);
        orderRow3.setVisibility(View.GONE);
        orderRow4.setVisibility(View.VISIBLE);
        orderRow5.setVisibility(View.VISIBLE);

        normalBottomLayout.setVisibility(View.GONE);
        pendingBottomLayout.setVisibility(View.VISIBLE);

        titleView1.setText("交易手数");
        titleView2.setText("交易类型");
        titleView3.setText("挂单价格");

        valueView1.setText(orderEntity.getVolume());
        valueView2.setText("挂单" + orderEntity.getCmdName());
        valueView3.setText(orderEntity.getOpenPrice());

        // Order times are in seconds and are multiplied by 1000 to get milliseconds.
        openTimeView.setText(AppUtils.formatDateTime(orderEntity.getOpenTime() * 1000L));
        // An expiration of 0 shows 未设置. Otherwise it is added to the open time as seconds, so open
        // time 1,000,000 with expiration 3,600 shows the moment one hour after opening.
        closeTimeView.setText(orderEntity.getExpiration() == 0L ? "未设置" : AppUtils.formatDateTime(orderEntity.getOpenTime() * 1000L + orderEntity.getExpiration() * 1000L));
      } else {
        orderRow1.setVisibility(View.VISIBLE);
        orderRow2.setVisibility(View.VISIBLE);
        orderRow3.setVisibility(View.VISIBLE);
        orderRow4.setVisibility(View.GONE);
        orderRow5.setVisibility(View.GONE);

        normalBottomLayout.setVisibility(View.VISIBLE);
        pendingBottomLayout.setVisibility(View.GONE);

        titleView1.setText("跟随高手");
        titleView2.setText("开仓价格");
        titleView3.setText("现在价格");

        valueView1.setText("--");
        valueView2.setText(orderEntity.getOpenPrice());
        valueView3.setText(orderEntity.getClosePrice());

        openVolumeView.setText(orderEntity.getVolume());
        openFeeView.setText("$" + AppUtils.formatPriceTwoDecimals(orderEntity.getMargin()));

        // Before any quote, lastPrice is seeded from the order's close price so the current price
        // row has a value.
        if (lastPrice <= 0) {
          lastPrice = Double.parseDouble(orderEntity.getClosePrice());
        }

        valueView3.setText(AppUtils.formatPriceBySymbol(lastPrice, symbol));

        // 盈利
        double profit = Double.parseDouble(orderEntity.getProfit());
        double commission = Double.parseDouble(orderEntity.getCommission());
        double swap = Double.parseDouble(orderEntity.getSwaps());

        // Example: profit 50, commission -2 and swaps -1 give a total of 47, shown as +$47.00 in
        // profitView1, with +$50.00 in profitView2.
        double totalProfit = profit + commission + swap;
        setProfitText(profitView1, totalProfit);
        setProfitText(profitView2, profit);
        swapsView.setText(formatSignedProfit(swap));
        commissionView.setText(formatSignedProfit(commission));

        orderRow4.setVisibility(View.VISIBLE);
        // Replaced by 开仓时间 below when the order is closed.
        titleTime1.setText("建仓时间");
        openTimeView.setText(AppUtils.formatDateTime(orderEntity.getOpenTime() * 1000L));

        // 已经平仓
        if (orderEntity.isClosed()) {
          titleTime1.setText("开仓时间");
          orderRow5.setVisibility(View.VISIBLE);
          titleTime2.setText("平仓时间");
          closeTimeView.setText(AppUtils.formatDateTime(orderEntity.getCloseTime() * 1000L));
        }

        // For an open order with a live quote this replaces the server figures just drawn with a
        // locally computed profit; otherwise those figures stay.
        refreshProfitView();
      }

      // Stop loss and take profit are shown only when they parse to a positive number; a 0 leaves
      // the view's text unchanged.
      if (!TextUtils.isEmpty(orderEntity.getSl()) && Double.parseDouble(orderEntity.getSl()) > 0) {
        slView.setText(orderEntity.getSl());
      }

      if (!TextUtils.isEmpty(orderEntity.getTp()) && Double.parseDouble(orderEntity.getTp()) > 0) {
        tpView.setText(orderEntity.getTp());
      }

      // Once a quote has arrived, the pending price shows bid for isMaizhang orders and ask
      // otherwise, the same choice onQuoteUpdate makes.
      if (askPrice > 0) {
        double lastPrice = askPrice;

        if (orderEntity != null) {
          lastPrice = orderEntity.isMaizhang() ? bidPrice : askPrice;
        }

        pendingPriceView.setText(AppUtils.formatPriceBySymbol(lastPrice, symbol));
      }
    }
  }

  /**
   * Signed dollar text without color. The sign goes before the dollar sign because the absolute
   * value is formatted: 3.5 gives +$3.50, -3.5 gives -$3.50, and 0 gives $0.00.
   */
  private String formatSignedProfit(double value) {
    if (value > 0) {
      return "+$" + AppUtils.formatPriceTwoDecimals(value);
    }

    if (value < 0) {
      return "-$" + AppUtils.formatPriceTwoDecimals(-value);
    }

    return "$0.00";
  }

  // 设置盈利文本
  private void setProfitText(TextView textView, double value) {
    if (value > 0) {
      textView.setTextColor(selectedColor);
      textView.setText("+$" + AppUtils.formatPriceTwoDecimals(value));
    } else if (value < 0) {
      textView.setTextColor(greenColor);
      textView.setText("-$" + AppUtils.formatPriceTwoDecimals(-value));
    } else {
      textView.setTextColor(zeroColor);
      textView.setText("$0.00");
    }
  }

  /**
   * 刷新盈利
   */
  private void refreshProfitView() {
    // Needs both sides of a live quote, an open order, a known profit currency and the symbol's
    // info (its contract size); closed orders keep the server's profit figures.
    if (bidPrice > 0 && askPrice > 0 && orderEntity != null && !orderEntity.isClosed()
        && !TextUtils.isEmpty(profitCurrency) && symbolInfo != null) {
      // Both strings come from the order entity and are parsed on every quote.
      double openPrice = Double.parseDouble(orderEntity.getOpenPrice());
      double volume = Double.parseDouble(orderEntity.getVolume());
      // 当前价格
      double lastPrice = orderEntity.isMaizhang() ? askPrice : bidPrice;
      // Example: open 1.1000, price 1.1050, contract size 100000, volume 0.1 gives 0.0050 * 100000
      // * 0.1 = 50.
      double profit = (lastPrice - openPrice) * symbolInfo.getContractSize() * volume;

      // cmd 1 reverses the sign, so the 50 from the example above becomes -50.
      if (orderEntity.getCmd() == 1) {
        profit = -profit;
      }

      // The USD case skips this block, so profit stays in the value computed above.
      if (!"USD".equals(profitCurrency)) {
        if (profitCurrencyQuote != null) {
          // Uses the conversion quote's bid for isMaizhang orders and its ask otherwise.
          double currencyPrice = orderEntity.isMaizhang() ? profitCurrencyQuote.getBid() : profitCurrencyQuote.getAsk();

          // A currency beginning with USD divides: 7500 at 150 gives 50. One ending with USD
          // multiplies: 40 at 1.25 gives 50. Any other currency leaves the value as computed.
          if (profitCurrency.startsWith("USD")) {
            profit = profit / currencyPrice;
          } else if (profitCurrency.endsWith("USD")) {
            profit = profit * currencyPrice;
          }
        } else {
          // Until a conversion quote arrives, the server's profit figure is used instead.
          profit = Double.parseDouble(orderEntity.getProfit());
        }
      }

      // As in refreshOrderView, the first view shows the total with commission and swaps and the
      // second the profit alone. These texts carry no dollar sign, unlike setProfitText, and zero
      // uses the gray color rather than zeroColor.
      double totalProfit = profit + Double.parseDouble(orderEntity.getCommission())
          + Double.parseDouble(orderEntity.getSwaps());
      profitView1.setText((totalProfit > 0 ? "+" : "") + AppUtils.formatPriceTwoDecimals(totalProfit));
      profitView1.setTextColor(totalProfit > 0 ? selectedColor : totalProfit == 0 ? grayColor : greenColor);
      if (profit > 0) {
        profitView2.setText("+" + AppUtils.formatPriceTwoDecimals(profit));
        profitView2.setTextColor(selectedColor);
      } else {
        profitView2.setText(AppUtils.formatPriceTwoDecimals(profit));
        profitView2.setTextColor(profit == 0 ? grayColor : greenColor);
      }

      valueView3.setText(AppUtils.formatPriceBySymbol(lastPrice, symbol));

      // An open close dialog is given the new price and total so its figures follow the quote.
      if (closeOrderDialog != null && closeOrderDialog.isShowing()) {
        closeOrderDialog.setPriceAndProfit(lastPrice, profitView1.getText().toString());
      }
    }
  }

  /**
   * 请求行情报价
   */
  private void subscribeQuote() {
    String[] subscribeSymbols;
    // Subscribes to the profit currency as well when it is not USD, so onQuoteUpdate can fill
    // profitCurrencyQuote for conversion.
    if (!TextUtils.isEmpty(profitCurrency) && !"USD".equals(profitCurrency)) {
      subscribeSymbols = new String[2];
      subscribeSymbols[0] = symbol;
      subscribeSymbols[1] = profitCurrency;
    } else {
      subscribeSymbols = new String[1];
      subscribeSymbols[0] = symbol;
    }

    // Lists one or two symbols depending on profitCurrency, as chosen above.
    QuoteModel model = new QuoteModel(subscribeSymbols, "0", "00001");
    byte[] body = model.getBodyBytes();

    // The last two header bytes carry the body length as a high byte and a low byte: a 300-byte
    // body gives 1 and 44. Only lengths under 65536 fit in these two bytes.
    byte[] header = new byte[5];
    header[0] = 0x01;
    header[1] = 3;
    header[2] = 3;
    header[3] = (byte) (body.length / 256);
    header[4] = (byte) (body.length % 256);

    // The frame is the header followed directly by the body.
    byte[] sendBytes = new byte[header.length + body.length];
    System.arraycopy(header, 0, sendBytes, 0, header.length);
    System.arraycopy(body, 0, sendBytes, header.length, body.length);

    // uiHandler is handed along with the bytes.
    socketManager.sendMsg(sendBytes, uiHandler);
  }

  /**
   * Request ids passed to ApiClient.request; onResponse matches them to tell replies apart.
   */
  private static final int REQUEST_SYMBOL_PRICE = 1;
  private static final int REQUEST_ORDER_INFO = 2;
  private static final int REQUEST_SYMBOL_INFO = 3;
  private static final int REQUEST_DELETE_PENDING = 5;
  private static final int REQUEST_CLOSE_POSITION = 6;

  /**
   * 请求当前价格信息
   */
  private void requestSymbolPrice() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("symbol", symbol);
    // The reply fills the day's open, close and range in the REQUEST_SYMBOL_PRICE branch.
    ApiClient.request("api/third/symbol/price/collect", params, REQUEST_SYMBOL_PRICE, this);
  }

  private void requestOrderInfo() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("ticket", ticket);
    // Also sent again from onResume when the refreshOrderInfo flag is set.
    ApiClient.request("api/third/centre/trade/info", params, REQUEST_ORDER_INFO, this);
  }

  /**
   * 请求详情信息
   */
  private void requestSymbolInfo() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("symbol", symbol);
    // The reply sets symbolInfo and the precision fields.
    ApiClient.request("api/third/symbol/info", params, REQUEST_SYMBOL_INFO, this);
  }

  @Override
  public void onResponse(ApiResponse response, int requestId) {
    // Every reply dismisses the progress dialog first, including replies to requests that never
    // showed it.
    hideProgress();

    if (requestId == REQUEST_SYMBOL_PRICE) {
      // In these branches a true isFailed leads to the message or error path, and a false one
      // leads to reading the data object.
      if (response.isFailed()) {
        showToast(response.getMessage());
      } else {
        // The reply nests this symbol's figures under a key equal to the symbol name; a missing
        // entry skips the update.
        JSONObject obj = response.getData().optJSONObject("data");
        JSONObject symbolObj = obj.optJSONObject(symbol);

        if (symbolObj != null) {
          // ctm is in seconds.
          long timestamp = symbolObj.optLong("ctm") * 1000;
          // optDouble gives NaN for a missing key.
          double todayOpen = symbolObj.optDouble("today_open_price");
          dayHigh = symbolObj.optDouble("today_high");
          dayLow = symbolObj.optDouble("today_low");
          yesterdayClosePrice = symbolObj.optDouble("yesterday_close_price");
          double weekHigh = symbolObj.optDouble("week_high");
          double weekLow = symbolObj.optDouble("week_low");
          double monthHigh = symbolObj.optDouble("month_high");
          double monthLow = symbolObj.optDouble("month_low");
          double yearHigh = symbolObj.optDouble("year_high");
          double yearLow = symbolObj.optDouble("year_low");

          todayOpenView.setText(Html.fromHtml("<font color='#999999'>今开</font>  " + AppUtils.formatPriceBySymbol(todayOpen, symbol)));
          yesterdayCloseView.setText(Html.fromHtml("<font color='#999999'>昨收</font>  " + AppUtils.formatPriceBySymbol(yesterdayClosePrice, symbol)));
          maxPriceView.setText(Html.fromHtml("<font color='#999999'>最高</font>  " + AppUtils.formatPriceBySymbol(dayHigh, symbol)));
          minPriceView.setText(Html.fromHtml("<font color='#999999'>最低</font>  " + AppUtils.formatPriceBySymbol(dayLow, symbol)));
          timeView.setText(AppUtils.formatDateTime(timestamp));
          // curveFragment always exists here because initViews created it.
          curveFragment.setYesterdayClosePrice(yesterdayClosePrice);

          // If a quote came before this reply, it is redrawn now that yesterday's close is known,
          // so the change line can be shown.
          if (lastPrice > 0) {
            updatePrice(lastPrice, System.currentTimeMillis());
          }
        }
      }
    } else if (requestId == REQUEST_ORDER_INFO) {
      // Failures of the order info and symbol info requests are ignored without a message.
      if (!response.isFailed()) {
        JSONObject obj = response.getData().optJSONObject("data");

        if (obj != null) {
          orderEntity = new HistoryOrderEntity(obj);
          refreshOrderView();
        }
      }
    } else if (requestId == REQUEST_SYMBOL_INFO) {
      if (!response.isFailed()) {
        JSONObject obj = response.getData().optJSONObject("data");
        symbolInfo = new SymbolInfoEntity(obj);

        //拿到数据后精度初始化
        initSymbolPrecision();
      }
    } else if (requestId == REQUEST_DELETE_PENDING) {
      if (response.isFailed()) {
        // The two login error codes open the login dialog; any other failure shows its message as
        // a toast.
        if (response.getCode() == MainActivity.ERR_LOGIN_INVALID || response.getCode() == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
          showErrorDialog(response.getCode());
        } else {
          showToast(response.getMessage());
        }
      } else {
        showToast("删除挂单成功");
        // Flags the order list to refresh when it is shown again, then leaves this screen.
        refreshFlags.setBoolean("refreshOrderListOnResume", true);
        finish();
      }
    } else if (requestId == REQUEST_CLOSE_POSITION) {
      if (response.isFailed()) {
        if (response.getCode() == MainActivity.ERR_LOGIN_INVALID || response.getCode() == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
          showErrorDialog(response.getCode());
        } else {
          showToast(response.getMessage());
        }
      } else {
        showToast("平仓成功");
        refreshFlags.setBoolean("refreshOrderListOnResume", true);
        // A successful close also flags the history list for a refresh.
        refreshFlags.setBoolean("refreshHistoryOrderOnResume", true);
        finish();
      }
    }
  }

  /**
   * The dialog and its login listener are built once and reused; only the confirm label and the
   * message change. ERR_LOGIN_INVALID gives 去登录, and any other code gives 重新登录.
   */
  private void showErrorDialog(int code) {
    if (commonDialog == null) {
      commonDialog = new CommonDialog(this);
      loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
          startActivity(intent);
        }
      };

      commonDialog.setCancel(null, "知道了");
    }

    commonDialog.setConfirm(loginClickListener, code == MainActivity.ERR_LOGIN_INVALID ? "去登录" : "重新登录");

    if (code == MainActivity.ERR_LOGIN_INVALID) {
      commonDialog.setMessage("登录信息已过期，请重新登录。");
    } else if (code == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
      commonDialog.setMessage("您的账号已在其它设备登录，是否要重新登录？");
    }

    commonDialog.show();
  }

  /**
   * The top row is used in portrait and the bottom row in landscape. A click on either selects the
   * same position on the other, so both agree after an orientation switch.
   */
  private void setupIndicatorListeners() {
    topIndicator.setItemClickListener(new HorizontalIndicatorLayout.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        bottomIndicator.setSelectedItem(position);
        showTab(position);
      }
    });

    bottomIndicator.setItemClickListener(new HorizontalIndicatorLayout.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        topIndicator.setSelectedItem(position);
        showTab(position);
      }
    });
  }

  /**
   * Each fragment is added to the frame once and afterwards only hidden or shown, so its state
   * survives tab switches.
   */
  private void showTab(int position) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    if (position == 0) {
      if (klineFragment != null) {
        fragmentTransaction.hide(klineFragment);
      }

      if (curveFragment == null) {
        curveFragment = new DetailCurveFragment();
        curveFragment.setSymbol(symbol);
        fragmentTransaction.add(R.id.detail_framelayout, curveFragment);
      } else {
        fragmentTransaction.show(curveFragment);
      }
    } else {
      if (curveFragment != null) {
        fragmentTransaction.hide(curveFragment);
      }

      if (klineFragment == null) {
        klineFragment = new DetailKLineFragment();
        klineFragment.setSymbol(symbol);
        klineFragment.setPeriod(TIMEFRAME_MINUTES[position]);
        fragmentTransaction.add(R.id.detail_framelayout, klineFragment);
      } else {
        fragmentTransaction.show(klineFragment);
        int timeframeMinutes = TIMEFRAME_MINUTES[position];

        // K-line data is reloaded only when the period changes; reselecting the current period
        // just shows the fragment.
        if (klineFragment.getPeriod() != timeframeMinutes) {
          klineFragment.setPeriod(timeframeMinutes);
          klineFragment.loadData();
        }
      }
    }

    // commitAllowingStateLoss lets the commit run even after state has been saved, and the change
    // is lost if the activity is later restored.
    fragmentTransaction.commitAllowingStateLoss();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.detail_small_screen:
        toggleOrientation();
        break;
      case R.id.detail_title_layout:
        // Opens the symbol info screen for the same symbol.
        Intent intent = new Intent(this, SymbolInfoActivity.class);
        intent.putExtra("extraSymbol", symbol);
        intent.putExtra("extraSymbolCn", symbolCh);
        startActivity(intent);
        break;
      case R.id.detail_pending_delete: {
        // The delete dialog is created once; its confirm button sends the delete request.
        if (pendingDeleteDialog == null) {
          pendingDeleteDialog = new PendingDeleteDialog(this);
          pendingDeleteDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              requestDeletePending();
            }
          });
        }

        pendingDeleteDialog.show();
        break;
      }
      case R.id.order_sltp:
      case R.id.order_profit_sl:
      case R.id.order_profit_tp:
        // orderEntity must already be loaded; the stop loss and take profit screen opens only for
        // orders not yet closed, once the symbol's info it needs has arrived.
        if (!orderEntity.isClosed() && symbolInfo != null) {
          intent = new Intent(this, ModifySltpActivity.class);
          intent.putExtra("extraSymbolInfoEntity", symbolInfo);
          intent.putExtra("extraOrderEntity", orderEntity);
          startActivity(intent);
        }
        break;
      case R.id.order_pingcang_btn: {
        // A pay token must first be set and then be present locally. Each missing step opens its
        // own screen and returns before the dialog.
        if (!loginPreferences.hasSetPayToken()) {
          showToast("请设置交易密码");

          Intent intent1 = new Intent(this, SetPayTokenActivity.class);
          startActivity(intent1);
          return;
        }

        if (TextUtils.isEmpty(loginPreferences.getPayToken())) {
          showToast("请输入交易密码");

          Intent intent1 = new Intent(this, RefreshPayTokenActivity.class);
          startActivity(intent1);
          return;
        }

        if (closeOrderDialog == null) {
          closeOrderDialog = new CloseOrderDialog(this);
          closeOrderDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              requestClosePosition();
            }
          });
        }

        // Ask for isMaizhang orders and bid otherwise, as in refreshProfitView; this is 0 if no
        // quote has arrived.
        double price = orderEntity.isMaizhang() ? askPrice : bidPrice;

        // The profit shown is profitView1's current text, the total including commission and
        // swaps.
        closeOrderDialog.setOrderData(ticket, orderEntity.getOpenPrice(), price, profitView1.getText().toString(), symbol);
        closeOrderDialog.show();
        break;
      }
    }
  }

  private void requestClosePosition() {
    // The progress dialog stays up until onResponse hides it.
    showProgress();
    Map<String, String> params = new HashMap<String, String>();
    params.put("ticket", ticket);
    ApiClient.request("api/third/trade/close", params, REQUEST_CLOSE_POSITION, this);
  }

  /**
   * 请求删除订单
   */
  private void requestDeletePending() {
    // Shown here and dismissed when the delete reply arrives.
    showProgress();
    Map<String, String> params = new HashMap<String, String>();
    params.put("ticket", ticket);
    ApiClient.request("api/third/pending_trade/delete", params, REQUEST_DELETE_PENDING, this);
  }

  @Override
  public void onBackPressed() {
    // In landscape, back returns to portrait instead of leaving the screen.
    if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      toggleOrientation();
    } else {
      super.onBackPressed();
    }
  }

  public void enterFullScreenFlags() {
    // Pairs with exitFullScreenFlags; toggleOrientation calls it before switching to landscape.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  public void exitFullScreenFlags() {
    WindowManager.LayoutParams attr = getWindow().getAttributes();
    // The fullscreen bit is cleared through the window attributes, and FLAG_LAYOUT_NO_LIMITS is
    // cleared as well.
    attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setAttributes(attr);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
  }

  /**
   * 重新订阅行情报价.
   *
   * @param placeholder 报价事件
   */
  @Subscribe
  public void onEvent(QuotePlaceholder placeholder) {
    // EventBus delivers on the posting thread by default; posting to uiHandler moves the
    // resubscribe onto the main thread.
    uiHandler.post(new Runnable() {
      public void run() {
        subscribeQuote();
      }
    });
  }

  @Subscribe
  public void onEvent(final SymbolQuoteList quoteList) {
    // Each quote in the list is handled in order on the main thread.
    uiHandler.post(new Runnable() {
      public void run() {
        if (quoteList != null && quoteList.getQuotes() != null) {
          int size = quoteList.getQuotes().size();

          for (int i = 0; i < size; ++i) {
            onQuoteUpdate(quoteList.getQuotes().get(i));
          }
        }
      }
    });
  }

  private void onQuoteUpdate(SymbolQuoteInfo quoteInfo) {
    // The activity's symbol with its digits removed must equal the quote's symbol (EURUSD1 matches
    // EURUSD), and mid must be positive.
    if (symbol.replaceAll("[0-9]", "").equals(quoteInfo.getSymbol_en()) && quoteInfo.getMid() > 0) {
      // ctm in seconds is turned into milliseconds and 10,800,000 ms (three hours) is subtracted:
      // ctm 1,700,000,000 gives 1,699,989,200,000.
      long timestamp = Long.parseLong(quoteInfo.getCtm()) * 1000 - 3 * 60 * 60 * 1000;
      askPrice = quoteInfo.getAsk();
      bidPrice = quoteInfo.getBid();

      double lastPrice = askPrice;

      if (orderEntity != null) {
        lastPrice = orderEntity.isMaizhang() ? bidPrice : askPrice;
      }

      pendingPriceView.setText(AppUtils.formatPriceBySymbol(lastPrice, symbol));

      // The ask, not the side chosen above, drives the price block and the profit refresh.
      if (quoteInfo.getAsk() > 0) {
        updatePrice(quoteInfo.getAsk(), timestamp);
      }

      curveFragment.onQuoteUpdate(quoteInfo);
    }

    // This check runs for every quote, so a quote for profitCurrency is stored for conversion even
    // when it also matched above.
    if (quoteInfo.getSymbol_en().equals(profitCurrency)) {
      profitCurrencyQuote = quoteInfo;
    }
  }

  private void updatePrice(double lastPrice, long timestamp) {
    // The field is set first because refreshOrderView falls back to it when no quote is present.
    this.lastPrice = lastPrice;

    // Floating profit is recomputed only for loaded orders that are not pending.
    if (orderEntity != null && !orderEntity.isPendingOrder()) {
      refreshProfitView();
    }

    // 现价
    currentPriceView.setText(AppUtils.formatPriceBySymbol(lastPrice, symbol));

    // The change line needs yesterday's close from the price reply; before it arrives only the
    // price and extremes are updated.
    if (yesterdayClosePrice > 0) {
      // 涨跌幅度
      double change = (lastPrice - yesterdayClosePrice);
      // Example: price 1.1050 against a close of 1.1000 gives a change of 0.0050 and 0.45 percent.
      double changePercent = change * 100 / yesterdayClosePrice;
      String amount = AppUtils.formatChangeBySymbol(change, symbol);
      String percent = AppUtils.formatPriceTwoDecimals(changePercent);

      // The sign is taken from the formatted amount; a positive change gets a + before the
      // percent, which is formatted without one.
      if (amount.startsWith("-")) {
        currentPriceView.setTextColor(greenColor);
        changeView1.setTextColor(greenColor);
        changeView2.setTextColor(greenColor);
        changeView1.setText(amount + "  " + percent + "%");
        changeView2.setText(amount + "  " + percent + "%");
      } else if (change == 0) {
        currentPriceView.setTextColor(zeroColor);
        changeView1.setTextColor(zeroColor);
        changeView2.setTextColor(zeroColor);
        changeView1.setText(amount + "  " + percent + "%");
        changeView2.setText(amount + "  " + percent + "%");
      } else {
        currentPriceView.setTextColor(selectedColor);
        changeView1.setTextColor(selectedColor);
        changeView2.setTextColor(selectedColor);
        changeView1.setText(amount + "  +" + percent + "%");
        changeView2.setText(amount + "  +" + percent + "%");
      }

      // 时间
      timeView.setText(AppUtils.formatDateTime(timestamp));
    }

    // 更新最高价
    if (lastPrice > dayHigh) {
      // A price above the known high raises it and redraws the label; the high is only ever
      // extended here.
      dayHigh = lastPrice;
      maxPriceView.setText(Html.fromHtml("<font color='#999999'>最高</font>  " + AppUtils.formatPriceBySymbol(dayHigh, symbol)));
    }

    // 更新最低价
    if (lastPrice < dayLow) {
      // Likewise a price below the known low lowers it.
      dayLow = lastPrice;
      minPriceView.setText(Html.fromHtml("<font color='#999999'>最低</font>  " + AppUtils.formatPriceBySymbol(dayLow, symbol)));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu holds the full-screen item handled in onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.menu_order_detail, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home closes the screen and the full-screen item toggles orientation; both then fall through
    // to super.
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.detail_full_screen) {
      toggleOrientation();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * A requested landscape orientation switches back to portrait; any other request, including the
   * unset default, switches to full-screen landscape. isPortrait names the layout then applied.
   */
  private void toggleOrientation() {
    boolean isPortrait = false;

    if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      enterFullScreenFlags();
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      exitFullScreenFlags();
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      isPortrait = true;
    } else {
      isPortrait = true;
    }

    applyOrientationLayout(isPortrait);
  }

  private void applyOrientationLayout(boolean isPortrait) {
    // Portrait shows the toolbar, order panel and top tab row; landscape hides them for the chart
    // and shows the name header and the bottom tab row.
    if (isPortrait) {
      toolbarLayout.setVisibility(View.VISIBLE);
      topNameLayout.setVisibility(View.GONE);
      changeView1.setVisibility(View.VISIBLE);
      changeView2.setVisibility(View.GONE);
      smallScreenButton.setVisibility(View.GONE);

      bottomContentLayout.setVisibility(View.VISIBLE);
      topLine.setVisibility(View.VISIBLE);

      // The action buttons return only for a loaded order that is still open.
      if (orderEntity == null || orderEntity.isClosed()) {
        bottomActionLayout.setVisibility(View.GONE);
      } else {
        bottomActionLayout.setVisibility(View.VISIBLE);
      }

      bottomShadow.setVisibility(View.VISIBLE);
      topIndicatorScroll.setVisibility(View.VISIBLE);
      bottomIndicator.setVisibility(View.GONE);

      // The status bar placeholder is toggled only from KitKat on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        statusBarPosition.setVisibility(View.VISIBLE);
      }

      topInfoLayout.setVisibility(View.GONE);
    } else {
      toolbarLayout.setVisibility(View.GONE);
      topNameLayout.setVisibility(View.VISIBLE);
      changeView1.setVisibility(View.GONE);
      changeView2.setVisibility(View.VISIBLE);
      smallScreenButton.setVisibility(View.VISIBLE);

      bottomContentLayout.setVisibility(View.GONE);
      bottomActionLayout.setVisibility(View.GONE);

      bottomShadow.setVisibility(View.GONE);
      topIndicatorScroll.setVisibility(View.GONE);
      bottomIndicator.setVisibility(View.VISIBLE);

      topLine.setVisibility(View.GONE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        statusBarPosition.setVisibility(View.GONE);
      }

      topInfoLayout.setVisibility(View.VISIBLE);
    }

    // The curve hides its bottom line in landscape, and the k-line fragment receives isPortrait.
    curveFragment.setBottomLineHidden(!isPortrait);

    if (klineFragment != null) {
      klineFragment.setFullScreen(isPortrait);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Only defers to the superclass.
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Does nothing while finishing; a single dialog is reused and never shown twice.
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
    // Safe to call whether or not the dialog was created.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  public void showToast(String text) {
    // Goes through the shared Toaster instance.
    Toaster.getInstance().show(text);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Analytics resume, paired with MobclickAgent.onPause in onPause.
    MobclickAgent.onResume(this);
    // When another screen sets this flag, the order is fetched again and the flag is cleared so
    // the fetch happens once.
    boolean refreshOrderInfo = refreshFlags.getBoolean("refreshOrderInfo", false);

    if (refreshOrderInfo) {
      requestOrderInfo();
      refreshFlags.setBoolean("refreshOrderInfo", false);
    }
  }

  /**
   * Static and holding the activity only through a weak reference, so queued runnables keep no
   * strong reference to it; handleMessage only defers to Handler.
   */
  public static class MessageHandler extends Handler {
    private WeakReference<AppCompatActivity> activityRef;

    public MessageHandler(AppCompatActivity activity) {
      activityRef = new WeakReference<AppCompatActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  }

  @Override
  protected void onDestroy() {
    // Dismisses the progress dialog before the window goes away and balances the EventBus
    // registration from onCreate.
    hideProgress();
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Analytics pause, paired with the resume call in onResume.
    MobclickAgent.onPause(this);
  }
}
