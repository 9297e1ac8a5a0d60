/*
 * Shows the account's orders in a pull-to-refresh list with three views (all, open, pending) under
 * a summary of floating profit, equity, available margin and margin ratio. A trade response (key
 * 1000) rebuilds three parallel lists, reusing entities by ticket. It then sorts the combined
 * list, re-points the shown list and sends a socket subscription for every traded symbol plus each
 * non-USD profit currency. Quote lists arrive through EventBus and are moved onto the main thread
 * by the handler. They update close prices and recomputed profits in place, after which the
 * summary is redrawn. Asset info (key 2) supplies balance and margin, which the summary needs
 * before it writes its money fields.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.ChargeDepositActivity;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.activity.OrderDetailActivity;
import com.jaldafen.app.adapter.DividerDecoration;
import com.jaldafen.app.adapter.PlaceholderHolder;
import com.jaldafen.app.entity.QuoteModel;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.entity.TradeEntity;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.tcp.SocketThreadManager;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.CommonDialog;
import com.jaldafen.app.widget.HorizontalIndicatorLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three lists hold distinct TradeEntity objects even for the same ticket, so every price
 * change must be applied to each list separately; shownTrades only aliases one of them and is
 * never a copy.
 */
public class Tab3Sub1Fragment extends BaseFragment {

    private TextView profitText, depositMoneyText, depositUsedText, depositRatioText, balanceText;
    private HorizontalIndicatorLayout tabIndicator;

    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    /**
     * Shared by every order row; the row's TradeEntity is read back from the view tag that bind
     * sets, and its symbol, Chinese name, profit currency and ticket go to the detail screen as
     * extras.
     */
    private View.OnClickListener itemClickListener;

    private LoginPreferences accountHelper;

    /**
     * Built in onCreateView on the main thread, so it posts work to the main Looper; it is also
     * handed to the socket manager with each send. handleMessage only defers to the base class,
     * and the activity is held through a weak reference.
     */
    public static class ActivityHandler extends Handler {

        private WeakReference<AppCompatActivity> activityRef;

        public ActivityHandler(AppCompatActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Last app bar offset: 0 when fully expanded, negative while it collapses.
     */
    private int scrollOffset = 0;

    private RecyclerView.Adapter adapter;

    private int colorProfit, colorLoss, colorNeutral;

    private SymbolDatabaseHelper symbolHelper;

    /**
     * Integer.MIN_VALUE marks that no asset response has arrived yet; refreshSummary compares
     * balance against it before writing equity, available margin and ratio.
     */
    private double margin = Integer.MIN_VALUE;
    private double balance = Integer.MIN_VALUE;

    // 订单
    private List<TradeEntity> allTrades, shownTrades;
    /**
     * Together with allTrades these are null until the first successful trade response and are
     * then replaced together, so a non-null allTrades means the open and pending lists are set as
     * well.
     */
    private List<TradeEntity> openTrades;
    private List<TradeEntity> pendingTrades;
    /**
     * Selected view: 0 all, 1 open, 2 pending; it decides which list shownTrades points at and
     * which loop in updateQuotes may notify rows.
     */
    private int tabIndex = 0;

    // <商品代码,商品信息>
    private Map<String, SymbolInfoEntity> symbolInfoCache = new HashMap<>();
    /**
     * Keyed by the profit currency of open trades that do not settle in USD; each entry starts at
     * -1 bid and ask and is filled when a quote with that symbol arrives, then used by
     * computeProfit for conversion.
     */
    private Map<String, QuoteBounds> currencyQuotes = new HashMap<>();
    private SocketThreadManager socketManager;
    private ActivityHandler uiHandler;
    private PreferenceStore prefs;

    private CommonDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_tab3_sub1, null);

        accountHelper = new LoginPreferences(getActivity());
        symbolHelper = new SymbolDatabaseHelper(getActivity());

        initViews(mainView);
        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.requestAssetInfo();

        // The spinner is started through post so it runs once the view is attached, rather than on
        // the freshly inflated layout.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        requestTrades();
        mainActivity.requestAssetDetail();

        // Registered here and unregistered in onDestroyView, so quote events reach the fragment
        // only while its view exists.
        EventBus.getDefault().register(this);

        uiHandler = new ActivityHandler((MainActivity) getActivity());
        socketManager = SocketThreadManager.getInstance();
        prefs = new PreferenceStore(getActivity());
        // Cleared on creation because the new view has just requested everything; onResume
        // refreshes only when the flag reads true.
        prefs.setBoolean("refreshOrderListOnResume", false);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Sends an empty parameter map; the reply arrives in onResponse with key 1000, which also
     * stops the refresh spinner.
     */
    private void requestTrades() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.request("api/third/centre/active/all_trades", params, 1000, this);
    }

    private void initViews(View mainView) {
        swipeRefresh = (SwipeRefreshLayout) mainView.findViewById(R.id.tab31_swipe_refresh);
        // Pull to refresh repeats the three requests made on creation.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestTrades();
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.requestAssetInfo();
                mainActivity.requestAssetDetail();
            }
        });

        recyclerView = (RecyclerView) mainView.findViewById(R.id.tab31_recycler_view);
        appBarLayout = (AppBarLayout) mainView.findViewById(R.id.tab31_appbar);
        tabIndicator = (HorizontalIndicatorLayout) mainView.findViewById(R.id.tab31_second_indicator);
        profitText = (TextView) mainView.findViewById(R.id.tab31_profit_tv);
        depositMoneyText = (TextView) mainView.findViewById(R.id.tab31_deposit_money);
        depositUsedText = (TextView) mainView.findViewById(R.id.tab31_deposit_used);
        depositRatioText = (TextView) mainView.findViewById(R.id.tab31_deposit_ratio);
        balanceText = (TextView) mainView.findViewById(R.id.tab31_ballance);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        colorProfit = getResources().getColor(R.color.tab_seleted);
        colorLoss = getResources().getColor(R.color.green);
        colorNeutral = getResources().getColor(R.color.color3);
        // initAdapter must run before setAdapter, because it is what assigns adapter.
        initAdapter();
        recyclerView.setAdapter(adapter);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                onAppBarOffset(verticalOffset);
            }
        });

        tabIndicator.setItemClickListener(new HorizontalIndicatorLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Switching only re-points the list; a new request is made when nothing is loaded,
                // covering both a null list and an account with no trades.
                switchTab(index);
                if (allTrades == null || allTrades.size() == 0)
                    requestTrades();
            }
        });

        mainView.findViewById(R.id.tab31_charge_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChargeDepositActivity.class);
                startActivity(intent);
            }
        });

        // Opens the same activity as the charge button, adding extraPage 1.
        mainView.findViewById(R.id.tab31_deposit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChargeDepositActivity.class);
                intent.putExtra("extraPage", 1);
                startActivity(intent);
            }
        });

        mainView.findViewById(R.id.tab31_temp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One dialog is shared by both info buttons; it is built on first use and its
                // message is replaced on every show.
                if (dialog == null) {
                    dialog = new CommonDialog(getActivity());
                    dialog.setCancelHidden(true);
                    dialog.setConfirm(null, "知道了");
                }
                String text = "“可用保证金”低于账户净值的20%时，将无法开仓。“可用保证金”≤0时，将触发系统风控进行强制平仓。如同时有多笔订单持仓，将从浮动亏损最大的订单开始平仓。请保持可用保证金大于零。";
                dialog.setMessage(text);
                dialog.show();
            }
        });
        mainView.findViewById(R.id.tab31_temp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog == null) {
                    dialog = new CommonDialog(getActivity());
                    dialog.setCancelHidden(true);
                    dialog.setConfirm(null, "知道了");
                }

                // The text defines the margin ratio as equity over used margin, the same formula
                // refreshSummary displays.
                String text = "保证金比例=账户净值/已用保证金；\n当保证金比例≤125%的时候,将无法开仓；\n当保证金比例≤100%的时候，将处罚系统风控进行强制平仓。如同时有多笔订单持仓，将从浮动亏损最大的的订单开始平仓。\n为降低爆仓风险，建议将保证金比例维持在200%以上较为安全。";
                dialog.setMessage(text);
                dialog.show();
            }
        });
    }

    /**
     * Builds one subscription for the union of traded symbols and tracked profit currencies; using
     * map keys removes duplicates, so a currency that is also a traded symbol is sent once. With
     * no trades it returns early, so currencies are not subscribed on their own.
     */
    private void sendQuoteSubscription() {
        if (allTrades == null || allTrades.size() == 0)
            return;

        Map<String, String> symbols = new HashMap<>();
        for (int i = 0, len = allTrades.size(); i < len; i++) {
            symbols.put(allTrades.get(i).getSymbol(), allTrades.get(i).getSymbolCn());
        }
        List<String> currencies = new ArrayList(currencyQuotes.keySet());
        for (int i = 0, len = currencies.size(); i < len; i++) {
            symbols.put(currencies.get(i), currencies.get(i));
        }
        List<String> symbolsList = new ArrayList<>(symbols.keySet());
        String[] symbolsArr = new String[symbolsList.size()];
        for (int i = 0, len = symbolsArr.length; i < len; i++)
            symbolsArr[i] = symbolsList.get(i);

        QuoteModel reqModel = new QuoteModel(symbolsArr, "0", "00001");
        byte[] body = reqModel.getBodyBytes();
        // The last two header bytes carry the body length, high byte then low byte: a 300-byte
        // body gives 1 and 44. Header and body are then joined into one array for a single send.
        byte[] header = new byte[]{0x01, 0x03, 0x03, (byte) (body.length / 256), (byte) (body.length % 256)};
        byte[] sendByte = new byte[header.length + body.length];
        System.arraycopy(header, 0, sendByte, 0, header.length);
        System.arraycopy(body, 0, sendByte, header.length, body.length);
        socketManager.sendMsg(sendByte, uiHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing so a later resume does not repeat the requests.
        boolean refreshList = prefs.getBoolean("refreshOrderListOnResume", false);
        if (refreshList == true) {
            prefs.setBoolean("refreshOrderListOnResume", false);
            swipeRefresh.setRefreshing(true);
            requestTrades();
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.requestAssetInfo();
            mainActivity.requestAssetDetail();
        }
    }

    /**
     * The pull gesture stays enabled only while the app bar is fully expanded (offset 0) or a
     * refresh is already showing, so a downward drag with the header partly collapsed is not taken
     * as a refresh.
     */
    private void onAppBarOffset(int offset) {
        scrollOffset = offset;
        if (scrollOffset < 0 && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }
    }

    private void initAdapter() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeEntity trade = (TradeEntity) view.getTag();
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("extraSymbol", trade.getSymbol());
                intent.putExtra("extraSymbolCh", trade.getSymbolCn());
                intent.putExtra("extraProfitCurrency", trade.getProfitCurrency());
                intent.putExtra("extraTicket", "" + trade.getTicket());
                startActivity(intent);
            }
        };

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // One adapter serves all three views; it always reads shownTrades, so switchTab only has
        // to re-point that field and notify.
        adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemViewType(int position) {
                // 0 is the placeholder type, used only when the shown list is empty; RecyclerView
                // asks for types only when getItemCount is positive, so shownTrades is non-null
                // here.
                return shownTrades.size() == 0 ? 0 : 1;
            }

            @Override
            public int getItemCount() {
                // null (nothing loaded yet) gives no rows, an empty list gives one placeholder
                // row, otherwise one row per trade.
                return shownTrades == null ? 0 : (shownTrades.size() == 0 ? 1 : shownTrades.size());
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    final View emptyView = inflater.inflate(R.layout.order_empty2, parent, false);
                    // Stretches the placeholder to fill the space below the app bar; see
                    // adjustEmptyHeight.
                    adjustEmptyHeight(emptyView.findViewById(R.id.order_empty_layout));
                    View gotoTradeButton = emptyView.findViewById(R.id.order_empty_goto_bussiness);
                    gotoTradeButton.setVisibility(View.VISIBLE);
                    gotoTradeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks the main activity to switch to its tab at index 1.
                            final int pos = 1;
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.switchTab(pos);
                        }
                    });
                    return new PlaceholderHolder(emptyView);
                }
                final View orderView = inflater.inflate(R.layout.order_item, parent, false);
                return new OrderViewHolder(orderView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Placeholder holders need no binding.
                if (holder instanceof OrderViewHolder)
                    ((OrderViewHolder) holder).bind(position);
            }
        };
    }

    /**
     * Lets callers choose a view from outside; it does nothing before onCreateView has built the
     * adapter, and it keeps the indicator in step with the list.
     */
    public void selectTab(int index) {
        if (adapter == null)
            return;
        switchTab(index);
        tabIndicator.setSelectedItem(index);
    }

    /**
     * Redraws every row without reloading data; skipped before the views exist.
     */
    public void refreshList() {
        if (adapter == null || recyclerView == null)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Pending orders are skipped, so their profitFloat keeps whatever it held. Otherwise the
     * contract size comes from the cache or the database; only hits are cached, so an unknown
     * symbol is looked up again on each call and its server profit string is used as is.
     */
    private void computeProfit(TradeEntity trade) {
        if (trade.isPendingOrder() == true)
            return;
        SymbolInfoEntity symbol = symbolInfoCache.get(trade.getSymbol());
        if (symbol == null) {
            symbol = symbolHelper.findSymbol(trade.getSymbol());
            if (symbol != null)
                symbolInfoCache.put(trade.getSymbol(), symbol);
        }
        if (symbol == null)
            trade.setProfitFloat(Double.parseDouble(trade.getProfit()));
        else {
            double profit;
            // cmd 0 gains when the price rises, every other cmd when it falls. Example: contract
            // size 100000, open 1.1000, close 1.1050, volume 0.1 gives 100000 × 0.005 × 0.1 = 50.
            if (trade.getCmd() == 0) {// buy
                double diff = Double.parseDouble(trade.getClosePrice()) - Double.parseDouble(trade.getOpenPrice());
                profit = symbol.getContractSize() * diff * Double.parseDouble(trade.getVolume());
            } else {
                double diff = Double.parseDouble(trade.getOpenPrice()) - Double.parseDouble(trade.getClosePrice());
                profit = symbol.getContractSize() * diff * Double.parseDouble(trade.getVolume());
            }
            // A non-USD profit currency is converted with its tracked quote, using bid when
            // isMaizhang is true and ask otherwise. A currency starting with USD divides (50 at
            // 125 gives 0.4), one ending in USD multiplies (50 at 1.25 gives 62.5), and one
            // matching neither keeps the unconverted value.
            String currency = trade.getProfitCurrency();
            if (!"USD".equals(currency)) {
                QuoteBounds quote = currencyQuotes.get(currency);
                // Until both bid and ask are positive, including the -1 a fresh QuoteBounds starts
                // with, the server's profit replaces the computed one.
                if (quote != null && quote.isValid()) {
                    double price;
                    if (trade.isMaizhang())
                        price = quote.bid;
                    else
                        price = quote.ask;
                    if (currency.startsWith("USD")) {
                        if (price > 0)
                            profit /= price;
                    } else if (currency.endsWith("USD")) {
                        if (price > 0)
                            profit *= price;
                    }
                } else
                    profit = Double.parseDouble(trade.getProfit());
            }
            trade.setProfitFloat(profit);
        }
    }

    @Override
    public void onResponse(ApiResponse response, int key) {
        super.onResponse(response, key);
        // On a failed asset response nothing changes and the previous balance and margin stay in
        // use.
        if (key == 2) {// asset info
            if (response.isFailed())
                return;
            JSONObject object = response.getData().optJSONObject("data");
            String deposit_amount = object.optString("deposit_amount");
            margin = Double.parseDouble(object.optString("margin"));
            String withdraw_amount = object.optString("withdraw_amount");
            int self_profit_trade = object.optInt("self_profit_trade");
            String profit_rate = object.optString("profit_rate");
            balance = Double.parseDouble(object.optString("balance"));
            String credit = object.optString("credit");
            int self_trade = object.optInt("self_trade");
            String copy_profit = object.optString("copy_profit");

            // The used-margin field shows the raw double, and balanceText first gets margin +
            // balance; refreshSummary overwrites it with balance + floating profit whenever open
            // trades are loaded.
            depositUsedText.setText("$" + margin);
            double money = margin + balance;
            balanceText.setText("$" + AppUtils.formatPriceTwoDecimals(money));
            refreshSummary();
        } else if (key == 3) {// nothing to do for this request
        } else if (key == 1000) {
            // The spinner is cleared after 300 ms whether the request succeeded or failed.
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            }, 300);
            if (response.isFailed()) {
                // A login-elsewhere code is handed to the activity and other failures only show
                // the server message; the current lists stay as they are.
                if (response.getCode() == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showLoginError(response.getCode());
                } else
                    showToast(response.getMessage());
                return;
            }

            // The old lists serve as pools: each incoming trade looks for an entity with the same
            // ticket, which is removed and reused so prices already set by quotes survive the
            // reload; only new tickets are built fresh and get computeProfit.
            if (allTrades == null)
                allTrades = new ArrayList<>();
            List<TradeEntity> newAll = new ArrayList<>();

            if (openTrades == null)
                openTrades = new ArrayList<>();
            List<TradeEntity> newOpen = new ArrayList<>();

            if (pendingTrades == null)
                pendingTrades = new ArrayList<>();
            List<TradeEntity> newPending = new ArrayList<>();

            try {
                JSONObject object = response.getData().optJSONObject("data");
                JSONArray openArray = object.optJSONArray("open_trades");
                if (openArray != null) {
                    for (int i = 0, len = openArray.length(); i < len; i++) {
                        JSONObject one = openArray.getJSONObject(i);

                        // Each open trade is parsed twice so allTrades and openTrades get separate
                        // objects for the same ticket.
                        TradeEntity entity1 = new TradeEntity(one, false);
                        TradeEntity recycle1 = findAndRemove(allTrades, entity1);
                        if (recycle1 != null)
                            newAll.add(recycle1);
                        else {
                            newAll.add(entity1);
                            computeProfit(entity1);
                        }

                        TradeEntity entity2 = new TradeEntity(one, false);
                        TradeEntity recycle2 = findAndRemove(openTrades, entity2);
                        if (recycle2 != null)
                            newOpen.add(recycle2);
                        else {
                            newOpen.add(entity2);
                            computeProfit(entity2);
                        }

                        // Each non-USD profit currency gets a new QuoteBounds, replacing any
                        // existing one, so its conversion falls back to the server profit until
                        // the next quote for that currency.
                        String currency = entity2.getProfitCurrency();
                        if (!"USD".equals(currency))
                            currencyQuotes.put(currency, new QuoteBounds());
                    }
                }
                JSONArray pendingArray = object.optJSONArray("pending_trades");
                if (pendingArray != null) {
                    for (int i = 0, len = pendingArray.length(); i < len; i++) {
                        JSONObject one = pendingArray.getJSONObject(i);
                        // Pending trades are matched the same way but get no profit calculation,
                        // which computeProfit would skip anyway.
                        TradeEntity entity1 = new TradeEntity(one, true);
                        TradeEntity recycle1 = findAndRemove(allTrades, entity1);
                        if (recycle1 != null)
                            newAll.add(recycle1);
                        else {
                            newAll.add(entity1);
                        }

                        TradeEntity entity2 = new TradeEntity(one, true);
                        TradeEntity recycle2 = findAndRemove(pendingTrades, entity2);
                        if (recycle2 != null)
                            newPending.add(recycle2);
                        else {
                            newPending.add(entity2);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error ends the loops, but the trades collected so far are still swapped
                // in below.
                e.printStackTrace();
            }

            // Entities left in the old lists belong to tickets no longer returned and are dropped
            // here.
            allTrades = newAll;
            openTrades = newOpen;
            pendingTrades = newPending;
            // Newest open time comes first; equal times compare as 0 and keep their order.
            Collections.sort(allTrades, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByOpenTime((TradeEntity) lhs, (TradeEntity) rhs);
                }

                public int compareByOpenTime(TradeEntity t1, TradeEntity t2) {
                    if (t1.getOpenTime() > t2.getOpenTime())
                        return -1;
                    return t1.getOpenTime() < t2.getOpenTime() ? 1 : 0;
                }
            });

            // switchTab re-points shownTrades at the new list objects, which the adapter needs to
            // show them; the subscription is then rebuilt for the current symbols and the summary
            // recomputed.
            switchTab(tabIndex);
            sendQuoteSubscription();
            refreshSummary();
        }
    }

    /**
     * Linear search by ticket that removes and returns the first match, or null when there is none
     * or the list is null; because a match is removed, a ticket repeated in one response reuses at
     * most one old entity.
     */
    private TradeEntity findAndRemove(List<TradeEntity> container, TradeEntity search) {
        if (container != null) {
            for (int i = 0, len = container.size(); i < len; i++) {
                if (container.get(i).getTicket() == search.getTicket())
                    return container.remove(i);
            }
            return null;
        }
        return null;
    }

    /**
     * Sums profitFloat over open trades only. Once balance is known: equity = balance + profit,
     * available = equity − margin, ratio = equity × 100 / margin. Example: balance 1000, profit
     * −50, margin 200 gives 950, 750 and 475.00%. A margin of 0 shows 0.00% instead of dividing.
     */
    private void refreshSummary() {
        if (openTrades == null)
            return;
        int len = openTrades.size();
        double profit = 0;
        for (int i = 0; i < len; i++) {
            profit += openTrades.get(i).getProfitFloat();
        }
        profitText.setText(formatSignedMoney(profit));

        if (balance != Integer.MIN_VALUE) {
            double temp = balance + profit;
            balanceText.setText("$" + AppUtils.formatPriceTwoDecimals(temp));

            temp = temp - margin;
            depositMoneyText.setText("$" + AppUtils.formatPriceTwoDecimals(temp));

            if (margin == 0)
                depositRatioText.setText("0.00%");
            else {
                temp = balance + profit;
                temp = temp * 100 / margin;
                depositRatioText.setText(AppUtils.formatPriceTwoDecimals(temp) + "%");
            }
        }
    }

    /**
     * Applies one quote to every list. Trade symbols are compared with their digits removed, so a
     * trade on EURUSD2 matches a quote for EURUSD. A quote whose symbol is a tracked profit
     * currency first refreshes that bid and ask, so computeProfit below converts with the newest
     * rate.
     */
    private void updateQuotes(SymbolQuoteInfo quote) {
        // A non-null allTrades means the open and pending lists are set too, so the later loops
        // need no check.
        if (allTrades == null)
            return;

        boolean assetChanged = false;

        String symbol = quote.getSymbol_en();
        if (currencyQuotes.containsKey(symbol)) {
            QuoteBounds bounds = currencyQuotes.get(symbol);
            bounds.ask = quote.getAsk();
            bounds.bid = quote.getBid();
        }

        for (int i = 0, len = allTrades.size(); i < len; i++) {
            TradeEntity trade = allTrades.get(i);
            if (symbol.equals(trade.getSymbol().replaceAll("[0-9]", ""))) {// update the order
                // Pending entries close at bid when isMaizhang is true and ask otherwise; open
                // entries take the reverse. transPrice is bid when isMaizhang is true and ask
                // otherwise in every case.
                double closePrice, transPrice;
                // 此处只比较字母字符。
                if (trade.isPendingOrder()) {
                    if (trade.isMaizhang())
                        closePrice = quote.getBid();
                    else
                        closePrice = quote.getAsk();
                } else {
                    if (trade.isMaizhang())
                        closePrice = quote.getAsk();
                    else
                        closePrice = quote.getBid();
                }
                if (trade.isMaizhang())
                    transPrice = quote.getBid();
                else
                    transPrice = quote.getAsk();
                // The close price is stored as a string formatted for the quote's symbol; only
                // open entries get a new profit and mark the summary for redrawing.
                trade.setClosePrice(AppUtils.formatPriceBySymbol(closePrice, quote.getSymbol_en()));
                trade.setTransPrice(transPrice);
                if (trade.isPendingOrder() == false) {
                    assetChanged = true;
                    computeProfit(trade);
                }
                // Row indices equal list indices only while view 0 is showing, because shownTrades
                // is then this same list.
                if (tabIndex == 0)
                    adapter.notifyItemChanged(i);
            }
            // Rows whose profit currency is tracked are redrawn on any quote, not only one for
            // that currency, since their converted profit can depend on the rate just stored.
            if (tabIndex == 0) {// update the profit currency
                String currency = trade.getProfitCurrency();
                if (currencyQuotes.containsKey(currency))
                    adapter.notifyItemChanged(i);
            }
        }
        // The open list holds separate objects, so the update is repeated: close price is ask when
        // isMaizhang is true and bid otherwise, and profit is always recomputed.
        int len = openTrades.size();
        for (int i = 0; i < len; i++) {
            TradeEntity trade = openTrades.get(i);
            if (symbol.equals(trade.getSymbol().replaceAll("[0-9]", ""))) {// update the open order
                double closePrice = 0, transPrice = 0;
                // 此处只比较字母字符。
                if (trade.isMaizhang())
                    closePrice = quote.getAsk();
                else
                    closePrice = quote.getBid();
                if (trade.isMaizhang())
                    transPrice = quote.getBid();
                else
                    transPrice = quote.getAsk();
                trade.setClosePrice(AppUtils.formatPriceBySymbol(closePrice, quote.getSymbol_en()));
                trade.setTransPrice(transPrice);
                computeProfit(trade);
                if (tabIndex == 1)
                    adapter.notifyItemChanged(i);
                assetChanged = true;
            }
            if (tabIndex == 1) {// update the profit currency
                String currency = trade.getProfitCurrency();
                if (currencyQuotes.containsKey(currency))
                    adapter.notifyItemChanged(i);
            }
        }
        // The summary is refreshed once after both lists with open trades are updated, not once
        // per trade.
        if (assetChanged == true)
            refreshSummary();

        // Pending entries: close price is bid when isMaizhang is true and ask otherwise, no profit
        // is computed, and rows are redrawn only in view 2.
        len = pendingTrades.size();
        for (int i = 0; i < len; i++) {
            TradeEntity trade = pendingTrades.get(i);
            if (symbol.equals(trade.getSymbol().replaceAll("[0-9]", ""))) {// update the pending order
                double closePrice = 0, transPrice = 0;
                // 此处只比较字母字符。
                if (trade.isMaizhang())
                    closePrice = quote.getBid();
                else
                    closePrice = quote.getAsk();
                if (trade.isMaizhang())
                    transPrice = quote.getBid();
                else
                    transPrice = quote.getAsk();
                trade.setClosePrice(AppUtils.formatPriceBySymbol(closePrice, quote.getSymbol_en()));
                trade.setTransPrice(transPrice);
                if (tabIndex == 2)
                    adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * An index other than 0, 1 or 2 records the index but leaves shownTrades unchanged.
     */
    private void switchTab(int index) {
        tabIndex = index;
        if (index == 0)
            shownTrades = allTrades;
        else if (index == 1)
            shownTrades = openTrades;
        else if (index == 2)
            shownTrades = pendingTrades;

        adapter.notifyDataSetChanged();
    }

    /**
     * The sign is written before the dollar sign and the formatter receives the magnitude, so
     * −12.5 becomes "-$" followed by the formatted 12.5; exactly zero gives $0.00.
     */
    private String formatSignedMoney(double money) {
        if (money > 0)
            return "+$" + AppUtils.formatPriceTwoDecimals(money);
        else if (money < 0)
            return "-$" + AppUtils.formatPriceTwoDecimals(-money);
        return "$0.00";
    }

    /**
     * Reads shownTrades at bind time, so it must only be bound after switchTab has pointed that
     * field at the current list.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView orderNameCn, orderNameEn, profitView, openPrice, currentPrice, direction, pendingFlag;
        private TextView template;

        public OrderViewHolder(View itemView) {
            super(itemView);

            orderNameCn = (TextView) itemView.findViewById(R.id.order_name_cn);
            orderNameEn = (TextView) itemView.findViewById(R.id.order_name_en);
            direction = (TextView) itemView.findViewById(R.id.order_direction);
            pendingFlag = (TextView) itemView.findViewById(R.id.order_pending_flag);
            openPrice = (TextView) itemView.findViewById(R.id.order_open_price);
            currentPrice = (TextView) itemView.findViewById(R.id.order_current_price);
            profitView = (TextView) itemView.findViewById(R.id.order_profit_moeny);
            template = (TextView) itemView.findViewById(R.id.order_template);

            itemView.setClickable(true);
            itemView.setOnClickListener(itemClickListener);
        }

        public void bind(int position) {
            TradeEntity trade = shownTrades.get(position);
            this.itemView.setTag(trade);
            orderNameCn.setText(trade.getSymbolCn());
            orderNameEn.setText(trade.getSymbol());

            // template is shown unless isTrueAccount returns true.
            template.setVisibility(accountHelper.isTrueAccount() ? View.GONE : View.VISIBLE);

            // Pending cmd 2 and 4 get red backgrounds and 3 and 5 green; any other cmd keeps the
            // text and background left from the row's previous binding.
            if (trade.isPendingOrder()) {
                pendingFlag.setVisibility(View.VISIBLE);
                if (trade.getCmd() == 2) {
                    direction.setText("买涨");
                    direction.setBackgroundResource(R.drawable.corner_red2);
                } else if (trade.getCmd() == 3) {
                    direction.setText("买跌");
                    direction.setBackgroundResource(R.drawable.corner_green2);
                } else if (trade.getCmd() == 4) {
                    direction.setText("追涨");
                    direction.setBackgroundResource(R.drawable.corner_red2);
                } else if (trade.getCmd() == 5) {
                    direction.setText("追空");
                    direction.setBackgroundResource(R.drawable.corner_green2);
                }

            } else {
                pendingFlag.setVisibility(View.GONE);
                // Open orders: cmd 0 is shown red and every other cmd green.
                direction.setText(trade.getCmd() == 0 ? "买涨" : "买跌");
                direction.setBackgroundResource(trade.getCmd() == 0 ? R.drawable.corner_red2 : R.drawable.corner_green2);
            }
            openPrice.setText(trade.getOpenPrice());
            currentPrice.setText(trade.getClosePrice());

            // Profit is shown only for open orders whose symbol is in the cache, meaning
            // computeProfit could price them from contract size; the others show -- even though a
            // server profit was stored.
            if (trade.isPendingOrder()) {
                profitView.setText("--");
                profitView.setTextColor(colorNeutral);
            } else {
                if (symbolInfoCache.containsKey(trade.getSymbol())) {
                    double profit = trade.getProfitFloat();
                    showProfit(profitView, profit);
                } else {
                    profitView.setText("--");
                    profitView.setTextColor(colorNeutral);
                }
            }
        }

        /**
         * Positive values get + and colorProfit, negative ones - and colorLoss with the magnitude
         * formatted, zero shows $0.00 in colorNeutral.
         */
        private void showProfit(TextView view, double profit) {
            if (profit > 0) {
                view.setTextColor(colorProfit);
                view.setText("+$" + AppUtils.formatPriceTwoDecimals(profit));
            } else if (profit < 0) {
                view.setTextColor(colorLoss);
                view.setText("-$" + AppUtils.formatPriceTwoDecimals(-profit));
            } else {
                view.setTextColor(colorNeutral);
                view.setText("$0.00");
            }
        }
    }

    /**
     * Latest bid and ask of a profit currency; -1 means not yet quoted, and isValid requires both
     * to be positive before computeProfit uses them.
     */
    class QuoteBounds {
        double bid = -1;
        double ask = -1;

        public boolean isValid() {
            return ask > 0 && bid > 0;
        }
    }

    /**
     * Height left for the placeholder: screen height minus status bar (read only on KitKat and
     * later, otherwise 0), a 43dp bar, the app bar's measured height and 52dp of bottom tabs.
     * Example at density 3 with a 1920 px screen, 72 px status bar and 600 px app bar: 1920 − 72 −
     * 129 − 600 − 156 = 963.
     */
    private void adjustEmptyHeight(View emptyView) {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            statusBarHeight = AppUtils.getStatusBarHeight(this.getActivity());
        int actionBarHeight = AppUtils.dpToPx(getActivity(), 43);
        int appbarHeight = appBarLayout.getMeasuredHeight();
        int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
        int bottomTabsHeight = AppUtils.dpToPx(getActivity(), 52);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.height = screenHeight - statusBarHeight - actionBarHeight - appbarHeight - bottomTabsHeight;
        emptyView.setLayoutParams(layoutParams);
    }

    /**
     * Resends the subscription on the main thread.
     */
    @Subscribe
    public void onEvent(QuotePlaceholder ph) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                sendQuoteSubscription();
            }
        });
    }

    /**
     * EventBus delivers on the posting thread by default, so the work is posted to the handler and
     * the lists and adapter are touched only on the main thread; quotes are applied one at a time
     * in list order.
     */
    @Subscribe
    public void onEvent(final SymbolQuoteList quoteList) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (quoteList != null && quoteList.getQuotes() != null) {
                    for (int i = 0, len = quoteList.getQuotes().size(); i < len; i++) {
                        SymbolQuoteInfo quote = quoteList.getQuotes().get(i);
                        updateQuotes(quote);
                    }
                }
            }
        });
    }

    /**
     * Title of this page.
     */
    @Override
    public String getTitle() {
        return "持仓";
    }
}
