/*
 * Shows a paged, two-tab history list (closed orders on tab 0, fund records on tab 1) above a
 * header of seven account figures. setTab, pull-to-refresh and onResume call loadOrderHistory or
 * loadPaymentHistory, which send requests through ApiClient with this fragment as the callback.
 * onResponse parses each JSON reply into historyOrders or moneyRecords and notifies one adapter,
 * whose row count and row types follow currentTab. Each tab keeps its own page index, loading flag
 * and end flag, and binding a tab's footer row asks for that tab's next page. A response with
 * request code 2 fills the header texts.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.CloseOrderDetailActivity;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.adapter.DividerDecoration;
import com.jaldafen.app.entity.HistoryOrderEntity;
import com.jaldafen.app.entity.MoneyRecordEntity;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.HorizontalIndicatorLayout;
import com.jaldafen.app.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab3Sub2Fragment extends BaseFragment {

    /**
     * Reads whether the signed-in account is a real one; OrderHolder.bind uses this to show or
     * hide the template label.
     */
    private LoginPreferences accountHelper;
    /**
     * Holds the "refreshHistoryOrderOnResume" flag, which onCreateView clears and onResume checks.
     */
    private PreferenceStore prefs;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * One adapter serves both tabs; after currentTab changes it must be notified so it recounts
     * rows and rebinds them.
     */
    private RecyclerView.Adapter listAdapter;
    private AppBarLayout appBarLayout;
    private HorizontalIndicatorLayout indicator;

    /**
     * Null until the first successful order response, so null means "never loaded" while an empty
     * list means "loaded, nothing to show"; setTab relies on this difference.
     */
    private List<HistoryOrderEntity> historyOrders;
    private List<MoneyRecordEntity> moneyRecords;

    private View.OnClickListener itemClickListener;

    /**
     * Profit colours read once in bindViews: positive values use selectedColor, negative use
     * greenColor, zero uses neutralColor.
     */
    private int selectedColor;
    private int greenColor;
    private int neutralColor;
    /**
     * Last AppBarLayout offset: 0 when fully expanded, negative while collapsing.
     */
    private int verticalOffset = 0;

    private TextView topText1;
    private TextView topText2;
    private TextView topText3;
    private TextView topText4;
    private TextView topText5;
    private TextView topText6;
    private TextView topText7;

    /**
     * -1 means no tab is selected yet, so the first setTab call always passes its change check.
     */
    private int currentTab = -1;

    /**
     * Index of the last page merged into the list; -1 means the next response starts a new list.
     * The next request offset is (page + 1) * 10.
     */
    private int orderPage = -1;
    private int paymentPage = -1;
    /**
     * Set while a request is in flight, so a footer rebinding or a pull-to-refresh cannot send a
     * second request for the same tab; onResponse clears it.
     */
    private boolean orderLoading = false;
    private boolean paymentLoading = false;
    /**
     * True once the list holds at least the server's record_count; the footer then shows its "all
     * loaded" text and stops asking for pages.
     */
    private boolean orderEnd = false;
    private boolean paymentEnd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_tab3_sub2, null);
        accountHelper = new LoginPreferences(getActivity());
        prefs = new PreferenceStore(getActivity());
        bindViews(root);
        // Posted so the spinner is switched on from the message queue after the view is attached,
        // not during inflation.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Reset here so setTab(0) reloads and notifies even when the view is created again for an
        // existing fragment instance.
        currentTab = -1;
        setTab(0);
        // The first load happens through setTab(0), so any pending resume refresh is dropped to
        // avoid a second request.
        prefs.setBoolean("refreshHistoryOrderOnResume", false);
        return root;
    }

    private void bindViews(View root) {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.tab32_swipe_refresh);
        // Pull-to-refresh restarts only the visible tab from offset 0, and it also asks
        // MainActivity for fresh asset figures.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (currentTab == 0) {
                    orderPage = -1;
                    orderEnd = false;
                    loadOrderHistory();
                } else {
                    paymentPage = -1;
                    paymentEnd = false;
                    loadPaymentHistory();
                }
                ((MainActivity) getActivity()).requestAssetInfo();
            }
        });
        indicator = (HorizontalIndicatorLayout) root.findViewById(R.id.tab32_indicator);
        recyclerView = (RecyclerView) root.findViewById(R.id.tab32_recycler_view);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.tab32_appbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds a divider between rows; the 1 is passed straight to DividerDecoration.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 1));

        topText1 = (TextView) root.findViewById(R.id.tab32_top_tv1);
        topText2 = (TextView) root.findViewById(R.id.tab32_top_tv2);
        topText3 = (TextView) root.findViewById(R.id.tab32_top_tv3);
        topText4 = (TextView) root.findViewById(R.id.tab32_top_tv4);
        topText5 = (TextView) root.findViewById(R.id.tab32_top_tv5);
        topText6 = (TextView) root.findViewById(R.id.tab32_top_tv6);
        topText7 = (TextView) root.findViewById(R.id.tab32_top_tv7);

        selectedColor = getResources().getColor(R.color.tab_seleted);
        greenColor = getResources().getColor(R.color.green);
        neutralColor = getResources().getColor(R.color.color3);

        // initAdapter must run first: it creates listAdapter and also itemClickListener, which
        // each OrderHolder constructor attaches to its row.
        initAdapter();
        recyclerView.setAdapter(listAdapter);
        // Forwards header scroll offsets so pull-to-refresh only works while the header is fully
        // expanded.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                Tab3Sub2Fragment.this.onOffsetChanged(i);
            }
        });
        indicator.setItemClickListener(new HorizontalIndicatorLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setTab(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen can set this flag to make the closed-order list reload from its first
        // page on return; the flag is cleared right away so it fires once.
        boolean needRefresh = prefs.getBoolean("refreshHistoryOrderOnResume", false);
        if (needRefresh) {
            orderPage = -1;
            orderEnd = false;
            loadOrderHistory();
            prefs.setBoolean("refreshHistoryOrderOnResume", false);
        }
    }

    /**
     * Does nothing if the tab is already selected. A tab loads only if its list is still null, so
     * switching back to a loaded tab reuses the cached rows.
     */
    private void setTab(int position) {
        if (currentTab != position) {
            currentTab = position;
            if (currentTab == 0) {
                if (historyOrders == null) {
                    loadOrderHistory();
                }
            } else {
                if (moneyRecords == null) {
                    // Only the fund tab shows the base progress indicator; the order tab relies on
                    // the refresh spinner started in onCreateView.
                    showProgress();
                    loadPaymentHistory();
                }
            }
            // Notified at once so the adapter shows the new tab's cached rows, or zero rows while
            // its list is still null.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Example: orderPage -1 gives offset (−1 + 1) * 10 = 0; after that reply orderPage is 0, so
     * the next call asks for offset 10.
     */
    private void loadOrderHistory() {
        if (!orderLoading) {
            orderLoading = true;
            Map<String, String> params = new HashMap<>();
            int offset = (orderPage + 1) * 10;
            params.put("limit", "10");
            params.put("offset", offset + "");
            // Request code 1000 sends the reply to the closed-order branch of onResponse.
            ApiClient.request("api/third/centre/past/trades", params, 1000, this);
        }
    }

    /**
     * Same paging scheme as loadOrderHistory, using the fund-record fields and request code 1001.
     */
    private void loadPaymentHistory() {
        if (!paymentLoading) {
            paymentLoading = true;
            Map<String, String> params = new HashMap<>();
            int offset = (paymentPage + 1) * 10;
            params.put("limit", "10");
            params.put("offset", offset + "");
            ApiClient.request("api/third/payment/histories", params, 1001, this);
        }
    }

    /**
     * Handles every ApiClient reply for this fragment, picking the branch by request code. Loading
     * flags are cleared before the failure check, so a failed page can be requested again.
     */
    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        super.onResponse(response, requestCode);
        // Every reply, including a failed one, stops the refresh spinner after a 300 ms delay.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 300L);
        if (requestCode == 1000) {
            orderLoading = false;
            if (response.isFailed()) {
                // A login-on-another-device error goes to MainActivity.showLoginError; any other
                // failure only shows its message as a toast.
                if (response.getCode() == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.showLoginError(response.getCode());
                } else {
                    showToast(response.getMessage());
                }
            } else {
                try {
                    if (historyOrders == null) {
                        historyOrders = new ArrayList<HistoryOrderEntity>();
                    }
                    // A reply to a page -1 request replaces the list. This is how refresh and
                    // onResume discard stale rows without clearing them first.
                    if (orderPage == -1) {
                        historyOrders.clear();
                    }
                    orderPage++;
                    JSONObject result = response.getData();
                    JSONObject data = result.optJSONObject("data");
                    int recordCount = data.optInt("record_count");
                    data.optInt("page_count");
                    JSONArray records = data.optJSONArray("records");
                    for (int i = 0, size = records.length(); i < size; i++) {
                        JSONObject item = records.getJSONObject(i);
                        HistoryOrderEntity order = new HistoryOrderEntity(item);
                        historyOrders.add(order);
                    }
                    // Example: with record_count 25, pages of 10, 10 and 5 give size 25, so
                    // orderEnd becomes true after the third reply.
                    if (historyOrders.size() >= recordCount) {
                        orderEnd = true;
                    } else {
                        orderEnd = false;
                    }
                    // A reply that lands while the other tab is shown only updates the cached
                    // list; setTab notifies when the user switches back.
                    if (currentTab == 0) {
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1001) {
            paymentLoading = false;
            if (response.isFailed()) {
                showToast(response.getMessage());
            } else {
                try {
                    if (moneyRecords == null) {
                        moneyRecords = new ArrayList<MoneyRecordEntity>();
                    }
                    // Same replace-on-first-page rule as the order branch, applied to moneyRecords
                    // and paymentPage.
                    if (paymentPage == -1) {
                        moneyRecords.clear();
                    }
                    paymentPage++;
                    JSONObject result = response.getData();
                    JSONObject data = result.optJSONObject("data");
                    int recordCount = data.optInt("record_count");
                    data.optInt("page_count");
                    JSONArray records = data.optJSONArray("records");
                    for (int i = 0, size = records.length(); i < size; i++) {
                        JSONObject item = records.getJSONObject(i);
                        MoneyRecordEntity record = new MoneyRecordEntity(item);
                        moneyRecords.add(record);
                    }
                    // Same end rule: stop paging once the list holds record_count items.
                    if (moneyRecords.size() >= recordCount) {
                        paymentEnd = true;
                    } else {
                        paymentEnd = false;
                    }
                    if (currentTab == 1) {
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2 && !response.isFailed()) {
            // Fills the seven header texts from the reply's data object; a failed reply leaves the
            // header unchanged.
            JSONObject result = response.getData();
            JSONObject data = result.optJSONObject("data");
            data.optString("deposit_amount");
            data.optString("margin");
            data.optString("withdraw_amount");
            data.optInt("self_profit_trade");
            float walletBalance = (float) data.optDouble("wallet_balance");
            String copyCommission = data.optString("copy_commission");
            String profitRate = data.optString("profit_rate");
            String volume = data.optString("volume");
            String balance = data.optString("balance");
            String credit = data.optString("credit");
            data.optInt("self_trade");
            String profit = data.optString("profit");
            String copyProfit = data.optString("copy_profit");
            topText1.setText("$" + balance);
            topText2.setText(credit);
            topText3.setText(volume);
            topText4.setText(profitRate + "%");
            // Profit strings are parsed as doubles and passed to formatProfit, so the sign appears
            // before the dollar symbol.
            topText5.setText(formatProfit(Double.parseDouble(profit)));
            topText6.setText(formatProfit(Double.parseDouble(copyProfit)));
            topText7.setText(copyCommission);
        }
    }

    /**
     * Puts the sign before "$" and formats the absolute value with two decimals through AppUtils.
     * Example: -12.5 becomes "-$" followed by the formatted 12.5, and exactly 0 becomes "$0.00".
     */
    private String formatProfit(double value) {
        if (value > 0) {
            return "+$" + AppUtils.formatPriceTwoDecimals(value);
        } else if (value < 0) {
            return "-$" + AppUtils.formatPriceTwoDecimals(-value);
        } else {
            return "$0.00";
        }
    }

    /**
     * Any negative offset turns off pull-to-refresh so the gesture cannot start mid-scroll. It
     * stays on while a refresh is running, so the spinner is not cut off.
     */
    private void onOffsetChanged(int offset) {
        this.verticalOffset = offset;
        if (verticalOffset < 0 && !refreshLayout.isRefreshing()) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Builds the order-row click handler and the shared adapter. Both read fields of this fragment
     * live, so they always reflect currentTab and the current lists.
     */
    private void initAdapter() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the HistoryOrderEntity that OrderHolder.bind stores on the row, so
                // the handler only works on order rows.
                HistoryOrderEntity order = (HistoryOrderEntity) view.getTag();
                Intent detail = new Intent(getActivity(), CloseOrderDetailActivity.class);
                detail.putExtra("extraSymbol", order.getSymbol());
                detail.putExtra("extraSymbolCh", order.getSymbolCn());
                // The ticket is passed as a String extra, not a number.
                detail.putExtra("extraTicket", order.getTicket() + "");
                startActivity(detail);
            }
        };

        listAdapter = new RecyclerView.Adapter() {

            // Created on the first onCreateViewHolder call and reused for every later row.
            private LayoutInflater inflater;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getActivity());
                }
                RecyclerView.ViewHolder holder = null;
                // View types: 1 is the empty placeholder, 2 the footer, 3 a closed-order row and 4
                // a fund-record row.
                if (viewType == 2) {
                    View v = inflater.inflate(R.layout.list_end, parent, false);
                    holder = new EndHolder(v);
                } else if (viewType == 1) {
                    View v = inflater.inflate(R.layout.order_empty, parent, false);
                    holder = new EmptyHolder(v);
                } else if (viewType == 3) {
                    View v = inflater.inflate(R.layout.order_item, parent, false);
                    holder = new OrderHolder(v);
                } else if (viewType == 4) {
                    View v = inflater.inflate(R.layout.money_record_item, parent, false);
                    holder = new MoneyRecordHolder(v);
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // EmptyHolder gets the tab so it can pick its picture and text; order and fund
                // holders index into their tab's list by position.
                if (holder instanceof EmptyHolder) {
                    ((EmptyHolder) holder).bind(currentTab);
                } else if (holder instanceof OrderHolder) {
                    ((OrderHolder) holder).bind(position);
                } else if (holder instanceof MoneyRecordHolder) {
                    ((MoneyRecordHolder) holder).bind(position);
                } else if (holder instanceof EndHolder) {
                    EndHolder end = (EndHolder) holder;
                    // The footer shows a spinning progress view while more pages remain, and the
                    // "all loaded" text once orderEnd is true.
                    if (currentTab == 0) {
                        if (orderEnd) {
                            end.progress.stop();
                            end.bottomLayout.setVisibility(View.GONE);
                            end.allLoadedText.setVisibility(View.VISIBLE);
                        } else {
                            end.progress.start();
                            end.bottomLayout.setVisibility(View.VISIBLE);
                            end.allLoadedText.setVisibility(View.GONE);
                        }
                        // The footer is always the last row, so binding it means the user scrolled
                        // to the end. That loads the next page, and the loading flag stops
                        // repeated binds from sending it twice.
                        if (position == getItemCount() - 1 && !orderEnd) {
                            loadOrderHistory();
                        }
                    } else if (currentTab == 1) {
                        if (paymentEnd) {
                            end.progress.stop();
                            end.bottomLayout.setVisibility(View.GONE);
                            end.allLoadedText.setVisibility(View.VISIBLE);
                        } else {
                            end.progress.start();
                            end.bottomLayout.setVisibility(View.VISIBLE);
                            end.allLoadedText.setVisibility(View.GONE);
                        }
                        if (position == getItemCount() - 1 && !paymentEnd) {
                            loadPaymentHistory();
                        }
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Defaults to the placeholder type for an empty list. The footer type is used only
                // at position == size, and only when the list has 7 or more items.
                int type = 1;
                if (currentTab == 0) {
                    if (historyOrders.size() != 0) {
                        // Example: with 10 orders, positions 0 to 9 are order rows and position 10
                        // is the footer. With 5 orders there is no footer, so no further page is
                        // ever requested.
                        if (historyOrders.size() < 7 || position != historyOrders.size()) {
                            type = 3;
                        } else {
                            type = 2;
                        }
                    }
                } else if (currentTab == 1) {
                    if (moneyRecords.size() != 0) {
                        if (moneyRecords.size() < 7 || position != moneyRecords.size()) {
                            type = 4;
                        } else {
                            type = 2;
                        }
                    }
                } else {
                    type = super.getItemViewType(position);
                }
                return type;
            }

            @Override
            public int getItemCount() {
                // An empty list shows one placeholder row; lists of 7 or more get a footer row
                int count = 0;
                // Example: a null list gives 0 rows, an empty list 1, 5 items 5 rows, and 10 items
                // 11 rows.
                if (currentTab == 0) {
                    if (historyOrders != null) {
                        if (historyOrders.size() == 0) {
                            count = 1;
                        } else if (historyOrders.size() < 7) {
                            count = historyOrders.size();
                        } else {
                            count = historyOrders.size() + 1;
                        }
                    }
                } else if (currentTab == 1) {
                    if (moneyRecords != null) {
                        if (moneyRecords.size() == 0) {
                            count = 1;
                        } else if (moneyRecords.size() < 7) {
                            count = moneyRecords.size();
                        } else {
                            count = moneyRecords.size() + 1;
                        }
                    }
                }
                return count;
            }
        };
    }

    /**
     * Placeholder row shown when the current tab's list was loaded but is empty.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView emptyText;

        public EmptyHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.order_empty_iv);
            emptyText = (TextView) itemView.findViewById(R.id.order_empty_tv);
        }

        /**
         * Tab 0 gets the order-list picture and text; any other tab gets the fund-record picture
         * and text.
         */
        public void bind(int tab) {
            if (tab == 0) {
                icon.setImageResource(R.drawable.empty_list);
                emptyText.setText("暂无平仓订单");
            } else {
                icon.setImageResource(R.drawable.money_empty);
                emptyText.setText("暂无资金记录");
            }
        }
    }

    /**
     * Footer row; onBindViewHolder toggles its progress view, bottomLayout and allLoadedText
     * directly.
     */
    class EndHolder extends RecyclerView.ViewHolder {

        TextView infoText;
        View bottomLayout;
        TextView allLoadedText;
        ProgressImageView progress;

        public EndHolder(View view) {
            super(view);
            infoText = (TextView) view.findViewById(R.id.end_info_tv);
            bottomLayout = view.findViewById(R.id.end_bottom_layout);
            allLoadedText = (TextView) view.findViewById(R.id.end_all_loaded_tv);
            progress = (ProgressImageView) view.findViewById(R.id.end_progress);
        }
    }

    /**
     * Closed-order row; the constructor overrides two column titles so the shared order_item
     * layout reads as a closed order.
     */
    class OrderHolder extends RecyclerView.ViewHolder {
        private TextView nameCn;
        private TextView nameEn;
        private TextView direction;
        private TextView pendingFlag;

        private TextView openPrice;
        private TextView currentPrice;
        private TextView template;
        private TextView profit;

        public OrderHolder(View view) {
            super(view);
            view.setClickable(true);
            nameCn = (TextView) view.findViewById(R.id.order_name_cn);
            nameEn = (TextView) view.findViewById(R.id.order_name_en);
            direction = (TextView) view.findViewById(R.id.order_direction);
            pendingFlag = (TextView) view.findViewById(R.id.order_pending_flag);

            openPrice = (TextView) view.findViewById(R.id.order_open_price);
            currentPrice = (TextView) view.findViewById(R.id.order_current_price);
            template = (TextView) view.findViewById(R.id.order_template);
            profit = (TextView) view.findViewById(R.id.order_profit_moeny);

            TextView closeTitle = (TextView) view.findViewById(R.id.order_title_close_tv);
            closeTitle.setText("平仓价");
            TextView profitTitle = (TextView) view.findViewById(R.id.order_title_profit);
            profitTitle.setText("总盈亏");
            view.setClickable(true);
            // Set once per holder; which order is opened depends on the tag set in bind, since
            // holders are recycled.
            view.setOnClickListener(itemClickListener);
        }

        /**
         * Stores the order as the row's tag for itemClickListener, then fills the row's texts,
         * badge colour and profit.
         */
        public void bind(int position) {
            HistoryOrderEntity order = historyOrders.get(position);
            itemView.setTag(order);
            nameCn.setText(order.getSymbolCn());
            nameEn.setText(order.getSymbol());
            // The template label shows only when the account is not a real account.
            int templateVisibility = accountHelper.isTrueAccount() ? View.GONE : View.VISIBLE;
            template.setVisibility(templateVisibility);

            // For a pending order, cmd 2 and 4 get the red badge and cmd 3 and 5 the green one;
            // other cmd values keep whatever background the recycled view had.
            if (order.isPendingOrder()) {
                pendingFlag.setVisibility(View.VISIBLE);
                if (order.getCmd() == 2) {
                    direction.setBackgroundResource(R.drawable.corner_red2);
                } else if (order.getCmd() == 3) {
                    direction.setBackgroundResource(R.drawable.corner_green2);
                } else if (order.getCmd() == 4) {
                    direction.setBackgroundResource(R.drawable.corner_red2);
                } else if (order.getCmd() == 5) {
                    direction.setBackgroundResource(R.drawable.corner_green2);
                }
            } else {
                pendingFlag.setVisibility(View.GONE);
                // For a non-pending order, cmd 0 gets the red badge and every other value gets the
                // green one.
                direction.setBackgroundResource(order.getCmd() == 0 ?
                        R.drawable.corner_red2 : R.drawable.corner_green2);
            }
            direction.setText(order.getCmdName());

            openPrice.setText(order.getOpenPrice());
            currentPrice.setText(order.getClosePrice());
            // The net profit string is parsed to a double so setProfitText can choose the sign and
            // colour.
            setProfitText(profit, Double.parseDouble(order.getNetProfit()));
        }

        /**
         * Same sign and format rules as formatProfit, plus a text colour picked from the three
         * colours read in bindViews.
         */
        private void setProfitText(TextView textView, double profit) {
            if (profit > 0) {
                textView.setTextColor(selectedColor);
                textView.setText("+$" + AppUtils.formatPriceTwoDecimals(profit));
            } else if (profit < 0) {
                textView.setTextColor(greenColor);
                textView.setText("-$" + AppUtils.formatPriceTwoDecimals(-profit));
            } else {
                textView.setTextColor(neutralColor);
                textView.setText("$0.00");
            }
        }
    }

    /**
     * Fund-record row, bound from moneyRecords by adapter position.
     */
    class MoneyRecordHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView amount;
        TextView date;
        TextView desc;

        public MoneyRecordHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.money_title);
            amount = (TextView) view.findViewById(R.id.money_amount);
            date = (TextView) view.findViewById(R.id.money_date);
            desc = (TextView) view.findViewById(R.id.money_desp);
        }

        public void bind(int position) {
            MoneyRecordEntity record = moneyRecords.get(position);
            title.setText(record.getStatusType());
            amount.setText("$" + record.getAmount());
            // getOrderDate is multiplied by 1000L, which makes the product a long, before it is
            // formatted by AppUtils.formatDateTime.
            date.setText(AppUtils.formatDateTime(record.getOrderDate() * 1000L));
            desc.setText(record.getStatusExplain());
        }
    }

    /**
     * Redraws the list from the current data without sending a request; it does nothing until
     * onCreateView has created the adapter and the list.
     */
    public void refresh() {
        if (listAdapter != null && recyclerView != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tab title text for the host's tab strip.
     */
    @Override
    public String getTitle() {
        return "历史";
    }
}
