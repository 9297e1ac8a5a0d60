/*
 * Shows the user's watch list of contracts in a RecyclerView, loads and saves that list through
 * ApiClient, and keeps its prices live through a socket subscription. A load reply (request code
 * 2) rebuilds the symbols list while reusing existing entries, then asks for yesterday's close
 * prices (code 1) and sends the socket subscription. Quote events from EventBus then update the
 * matching rows through symbolIndexes, which maps digit-stripped symbol prefixes to list
 * positions. The list, symbolIndexes, yesterdayCloses and editMode are shared by the fragment and
 * its inner adapter and holders, so every change to the list order must be followed by
 * rebuildSymbolIndexes and a notify call. Edit mode swaps every row for a removable, draggable
 * layout, and each remove, swipe or drag writes the list back to the server.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.DetailActivity;
import com.jaldafen.app.activity.EditCollectActivity;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.adapter.PlaceholderHolder;
import com.jaldafen.app.entity.QuoteModel;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.entity.TradeTimeEntity;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.helper.RecyclerViewTouchListener;
import com.jaldafen.app.helper.SwipeDragCallback;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.tcp.SocketThreadManager;
import com.jaldafen.app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * @description: 自选列表
 */

public class Tab2Fragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private QuoteAdapter adapter;
    private ActivityHandler handler;
    /**
     * Null until the first successful load reply. getItemCount treats null as zero rows, and the
     * other adapter methods are reached only when there are rows.
     */
    private List<SymbolQuoteInfo> symbols;
    //记录昨日收盘价
    private Map<String, Double> yesterdayCloses = new HashMap<>();
    private PreferenceStore preferences;
    private SocketThreadManager socketManager;
    private ItemTouchHelper itemTouchHelper;
    private OnClickListener itemClickListener;
    private OnClickListener removeClickListener;
    //标记为编辑模式
    private boolean editMode = false;
    private TextView editButton;
    private TextView addButton;
    //合约前缀对应的列表下标
    private Map<String, List<Integer>> symbolIndexes = new HashMap<>();
    //合约状态
    private SymbolDatabaseHelper tradeTimeDao;
    /**
     * Per-symbol cache of trade-time rows read through tradeTimeDao in QuoteViewHolder.bind.
     * Entries are only added, so a symbol found in the database is looked up there once per
     * fragment instance.
     */
    private Map<String, TradeTimeEntity> tradeTimes = new HashMap<>();

    /**
     * Holds the activity only through a WeakReference and adds no message handling of its own. The
     * fragment uses it to post work onto the thread that created it, which is the main thread
     * because onCreateView constructs it, and passes it with each socket send.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<AppCompatActivity> activityRef;

        public ActivityHandler(AppCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab2, null);
        preferences = new PreferenceStore(getActivity());
        tradeTimeDao = new SymbolDatabaseHelper(getActivity());
        initViews(rootView);

        //显示刷新的动画
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                // The call is posted rather than run directly so the spinner is set once the
                // layout is attached. It is cleared 700 ms after the load reply arrives.
                swipeRefresh.setRefreshing(true);
            }
        });

        // Sends the load request (code 2). Its reply builds the list and then triggers the price
        // request and the socket subscription.
        loadCollect();

        // Registered here and unregistered in onDestroy. The two @Subscribe methods receive quote
        // lists and resubscribe requests.
        EventBus.getDefault().register(this);

        // The cast to MainActivity means this fragment needs that activity as its host.
        handler = new ActivityHandler((MainActivity) getActivity());
        socketManager = SocketThreadManager.getInstance();

        // Clears the flag so onResume does not reload a list that onCreateView has just requested.
        preferences.setBoolean("refreshCollect", false);

        return rootView;
    }

    private void initViews(View rootView) {

        // One listener serves both the edit toggle and the add button, switching on the view id.
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab2_edit:
                        // Toggling edit mode changes every row's view type, so the whole list is
                        // redrawn. Pull-to-refresh and the add button are turned off while
                        // editing.
                        editMode = !editMode;
                        //刷新列表，改变列表子项的样式
                        adapter.notifyDataSetChanged();
                        editButton.setText(editMode ? "完成" : "编辑");
                        swipeRefresh.setEnabled(!editMode);
                        addButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
                        break;

                    case R.id.tab2_add:
                        //添加自选,跳转到编辑页面
                        if (addButton.getVisibility() == View.VISIBLE) {
                            // The visibility check makes the add button do nothing while edit mode
                            // hides it.
                            Intent intent = new Intent(getActivity(), EditCollectActivity.class);
                            getActivity().startActivity(intent);
                        }
                        break;
                }
            }
        };

        editButton = (TextView) rootView.findViewById(R.id.tab2_edit);
        addButton = (TextView) rootView.findViewById(R.id.tab2_add);
        addButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.tab2_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadCollect();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.tab2_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // setupAdapter attaches the ItemTouchHelper and the touch listener to recyclerView, so
        // recyclerView must be assigned before this call.
        setupAdapter();
        recyclerView.setAdapter(adapter);

        //设置statusbar的高度
        View statusBar = rootView.findViewById(R.id.tab2_statusbar_position);
        // On API 19 and above the placeholder view is sized to the status bar height; below that
        // it keeps its layout height.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
            params.height = AppUtils.getStatusBarHeight(getActivity());
            statusBar.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //从其他界面恢复时，刷新自选列表
        boolean refreshCollect = preferences.getBoolean("refreshCollect", false);
        // When the stored flag is true, prices are requested for the current list and the list is
        // reloaded. The reload's reply requests prices again for the new list, and the flag is
        // cleared so the next resume does nothing.
        if (refreshCollect) {
            swipeRefresh.setRefreshing(true);
            //若自选有修改，重新请求“公共价格”、“自选列表”
            requestPrices();
            loadCollect();
            preferences.setBoolean("refreshCollect", false);
        }

    }

    /**
     * 加载自选列表
     */
    private void loadCollect() {

        // Request code 2 routes the reply to the second branch of onResponse; no parameters are
        // sent.
        ApiClient.request("app/userOptional/load", new HashMap<String, String>(), 2, this);
    }

    private void requestPrices() {
        // Skips the request for an empty list or one that has not loaded yet.
        if (symbols == null || symbols.size() == 0) return;

        Map<String, String> params = new HashMap<>();
        String symbol = joinSymbols();
        params.put("symbol", symbol);

        // Request code 1. The reply's data object is keyed by English symbol, and each entry holds
        // yesterday_close_price.
        ApiClient.request("api/third/symbol/price/collect", params, 1, this);
    }

    /**
     * 保存自选列表
     */
    private void saveCollect() {

        // Builds "en:cn" pairs joined by commas, which is the same format the load reply is split
        // on. For example, [XY1905/n1, AB2001/n2] gives "XY1905:n1,AB2001:n2".
        StringBuilder sb = new StringBuilder();
        int length = symbols.size();

        for (int i = 0; i < length; i++) {
            SymbolQuoteInfo info = symbols.get(i);
            if (i != 0) {
                sb.append(",");
            }
            sb.append(info.getSymbol_en()).append(":").append(info.getSymbol_cn());
        }

        String data = sb.toString();

        Map<String, String> params = new HashMap<>();
        params.put("data", data);

        // Request code 100 has no branch in this class's onResponse, so the reply only reaches the
        // superclass.
        ApiClient.request("app/userOptional/save", params, 100, this);
    }

    /**
     * Returns the English symbols joined by commas, e.g. [XY1905, AB2001] gives "XY1905,AB2001".
     * Its caller, requestPrices, has already rejected an empty list.
     */
    private String joinSymbols() {
        StringBuilder sb = new StringBuilder();

        int length = symbols.size();
        for (int i = 0; i < length; i++) {
            String name = symbols.get(i).getSymbol_en();
            if (i > 0) {
                sb.append(",");
            }
            sb.append(name);
        }

        return sb.toString();
    }

    /**
     * Handles the two request codes this fragment reads. Code 1 fills yesterdayCloses from the
     * price reply, and code 2 rebuilds the list from the load reply. Any other code is passed only
     * to the superclass.
     */
    @Override
    public void onResponse(ApiResponse apiResponse, int requestCode) {
        super.onResponse(apiResponse, requestCode);

        if (requestCode == 1) {
            //更新列表中的昨日收盘价 yesterday_close_price
            if (apiResponse.isFailed()) {
                String msg = apiResponse.getMessage();
                showToast(msg);
                return;
            }else {
                // Symbols missing from the nested data object keep any close price stored earlier.
                JSONObject dataObject = apiResponse.getData().optJSONObject("data");
                int length = symbols.size();
                JSONObject item;
                String symbol;
                double closePrice;
                for (int i = 0; i < length; i++) {
                    symbol = symbols.get(i).getSymbol_en();
                    item = dataObject.optJSONObject(symbol);
                    if (item != null) {
                        closePrice = item.optDouble("yesterday_close_price");
                        // Close prices are stored per digit-stripped prefix, so XY1905 and XY1909
                        // share one entry and the last one read wins.
                        String symbolPrefix = symbol.replaceAll("[0-9]", "");
                        yesterdayCloses.put(symbolPrefix, closePrice);
                    }
                }
            }
            // Redraws every row so the change percentages pick up the new close prices.
            adapter.notifyDataSetChanged();

        } else if (requestCode == 2) {
            // The spinner is stopped 700 ms later on success and failure alike, including the
            // early return for the other-device login error.
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            }, 700);

            if (apiResponse.isFailed()) {
                // The other-device login error is handed to MainActivity instead of being shown as
                // a toast.
                if (apiResponse.getCode() == MainActivity.ERR_LOGIN_OTHER_DEVICE) {
                    ((MainActivity) getActivity()).showLoginError(apiResponse.getCode());
                    return;
                }
                String msg = apiResponse.getMessage();
                showToast(msg);
            } else {
                if (symbols == null) {
                    symbols = new ArrayList<>();
                }
                // Indexes are rebuilt from scratch in the loop below, keyed by the position each
                // item will have in the new list.
                symbolIndexes.clear();
                List<SymbolQuoteInfo> tempSymbols = new ArrayList<>();

                JSONObject jsonObject = apiResponse.getData();
                String result = jsonObject.optString("result");

                // An empty result, or the literal string "null", leaves tempSymbols empty, so the
                // empty view is shown.
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    //第一步：旧的保留（用户的修改）
                    //第二步：新的增加
                    String[] items = result.split(",");
                    String[] sub;
                    SymbolQuoteInfo temp;
                    int length = items.length;

                    for (int i = 0; i < length; i++) {
                        sub = items[i].split(":");
                        // removeSymbol takes a matching entry out of the old list so its live
                        // prices and status carry over. For example, an old list [A, B] and the
                        // result "B:b,C:c" give [B reused, C new], and A is dropped along with the
                        // old list.
                        temp = removeSymbol(sub[0]);
                        if (temp == null) {
                            // The constructor gets the second field, the Chinese name written by
                            // saveCollect, before the first field, the English symbol.
                            temp = new SymbolQuoteInfo(sub[1], sub[0]);
                        }

                        tempSymbols.add(temp);
                        //记录合约前缀对应的下标
                        String symbolPrefix = sub[0].replaceAll("[0-9]", "");
                        List<Integer> indexes = symbolIndexes.get(symbolPrefix);
                        if (indexes == null) {
                            indexes = new ArrayList<>();
                            symbolIndexes.put(symbolPrefix, indexes);
                        }
                        // i equals the item's position in tempSymbols because each pair adds
                        // exactly one item.
                        indexes.add(i);
                    }
                }

                // Old entries absent from the reply are discarded here, and the new list replaces
                // the field.
                symbols.clear();
                symbols = tempSymbols;
                //刷新列表
                adapter.notifyDataSetChanged();
                if (symbols.size() > 0) {
                    //获取“公共价格”
                    requestPrices();
                    //订阅自选行情
                    sendQuoteSubscribe();
                }
            }
        }
    }

    /**
     * 移除、侧滑或拖动后，按当前列表重建合约前缀对应的下标
     */
    private void rebuildSymbolIndexes() {
        symbolIndexes.clear();
        // For example, [XY1905, AB2001, XY1909] gives XY → [0, 2] and AB → [1].
        for (int i = 0; i < symbols.size(); i++) {
            String symbolPrefix = symbols.get(i).getSymbol_en().replaceAll("[0-9]", "");
            if (!symbolIndexes.containsKey(symbolPrefix)) {
                symbolIndexes.put(symbolPrefix, new ArrayList<Integer>());
            }
            symbolIndexes.get(symbolPrefix).add(i);
        }
    }

    /**
     * Removes and returns the first entry whose English symbol equals the argument, or returns
     * null when none does. This is how the load merge reuses each old entry at most once.
     */
    private SymbolQuoteInfo removeSymbol(String symbol) {

        int length = symbols.size();
        for (int i = 0; i < length; i++) {
            if (symbol.equals(symbols.get(i).getSymbol_en())) {
                return symbols.remove(i);
            }
        }

        return null;
    }

    /**
     * Creates the row listeners before the adapter so the holders can attach them. It then wires
     * drag and swipe: SwipeDragCallback reports moves and swipes to QuoteAdapter and reports the
     * end of a drag to saveCollect.
     */
    public RecyclerView.Adapter setupAdapter() {

        itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View itemView) {
                // The row tag set in QuoteViewHolder.bind supplies the symbol and name for the
                // detail screen. Taps are ignored while editMode is set.
                if (!editMode) {
                    //跳转详情
                    SymbolQuoteInfo info = (SymbolQuoteInfo) itemView.getTag();
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("extraSymbol", info.getSymbol_en());
                    intent.putExtra("extraSymbolCh", info.getSymbol_cn());
                    getActivity().startActivity(intent);
                }

            }
        };

        removeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                SymbolQuoteInfo info = (SymbolQuoteInfo) v.getTag();
                // The tag is set in EditViewHolder.bind; a second tap during the removal finds the
                // item already gone from the list and is ignored.
                int index = symbols.indexOf(info);
                if (index < 0) {
                    return;
                }
                // Removal is followed by an index rebuild and a save, so later quotes and the
                // server both see the new list.
                symbols.remove(index);
                rebuildSymbolIndexes();
                adapter.notifyItemRemoved(index);

                saveCollect();
            }
        };

        adapter = new QuoteAdapter();
        // The callback forwards moves and swipes to QuoteAdapter through MoveSwipeListener.
        SwipeDragCallback callback = new SwipeDragCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        callback.setDragFinishListener(new SwipeDragCallback.DragFinishListener() {
            @Override
            public void onDragFinished() {
                //拖动条目后，保存列表
                saveCollect();
            }
        });

        //由触摸监听手动启动拖动
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(recyclerView) {
            @Override
            public void startDrag(RecyclerView.ViewHolder holder) {
                // Hands the touched holder to ItemTouchHelper, which then runs the drag through
                // the callback.
                itemTouchHelper.startDrag(holder);
            }
        });

        return adapter;
    }

    /**
     * 对所有自选合约发起订阅
     */
    private void sendQuoteSubscribe() {
        // Nothing is sent for an empty list or one that has not loaded yet.
        if (symbols == null || symbols.size() == 0) return;

        //当前自选数量
        int length = symbols.size();
        String[] names = new String[length];

        for (int i = 0; i < length; i++) {
            names[i] = symbols.get(i).getSymbol_en();
        }

        //消息体
        QuoteModel model = new QuoteModel(names, "0", "00001");
        // The body carries every English symbol in list order, serialised by QuoteModel.
        byte[] modelBytes = model.getBodyBytes();

        //消息头
        byte[] headerBytes = new byte[]{
                1, 3, 3,
                (byte) (modelBytes.length / 256),
                (byte) (modelBytes.length % 256)};
        //拷贝
        int headerLength = headerBytes.length;
        // The last two header bytes hold the body length with the high byte first, e.g. a 300-byte
        // body gives 1 and 44. Each cast keeps eight bits, so the header holds lengths up to
        // 65535.
        byte[] totalMsg = new byte[headerLength + modelBytes.length];
        // The message is the header followed directly by the body.
        System.arraycopy(headerBytes, 0, totalMsg, 0, headerLength);
        System.arraycopy(modelBytes, 0, totalMsg, headerBytes.length, modelBytes.length);

        socketManager.sendMsg(totalMsg, handler);
    }

    /**
     * 收到事件后重新订阅自选行情
     */
    @Subscribe
    public void onEvent(QuotePlaceholder placeholder) {

        // The resubscription runs on the handler's thread; nothing in the event object is read.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendQuoteSubscribe();
            }
        });
    }

    @Subscribe
    public void onEvent(final SymbolQuoteList quoteList) {

        // EventBus's default mode delivers on the posting thread. Posting to the handler keeps
        // list changes and adapter notifications on the thread that created it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (quoteList != null && quoteList.getQuotes() != null) {

                    int size = quoteList.getQuotes().size();
                    for (int i = 0; i < size; i++) {
                        updateQuote(quoteList.getQuotes().get(i));
                    }
                }
            }
        });
    }

    /**
     * 更新某个自选
     */
    private void updateQuote(SymbolQuoteInfo quote) {
        if (quote == null) return;

        // Rows are found by digit-stripped prefix, so a quote for XY1905 updates every row whose
        // prefix is XY, such as XY1905 and XY1909.
        String symbol = quote.getSymbol_en().replaceAll("[0-9]", "");
        List<Integer> indexes = symbolIndexes.get(symbol);
        if (indexes != null) {
            int length = indexes.size();
            for (int i = 0; i < length; i++) {
                int index = indexes.get(i);

                // indexes are rebuilt after every load, remove, swipe and drag, so they follow the
                // list; an index past the end stops the update rather than throwing.
                if (index >= symbols.size()) {
                    return;
                }

                SymbolQuoteInfo targetInfo = symbols.get(index);

                // A row whose symbol no longer contains the prefix ends the update for this quote.
                if (!targetInfo.getSymbol_en().contains(symbol)) {
                    return;
                }

                // Each status is 1 when the new price is at or above the stored one and 2 when it
                // is lower. The comparison is made before the stored prices are overwritten below;
                // bid sets the down status and ask sets the up status.
                if (quote.getBid() >= targetInfo.getBid()) {
                    targetInfo.setDownPriceStatus(1);
                } else {
                    targetInfo.setDownPriceStatus(2);
                }
                if (quote.getAsk() >= targetInfo.getAsk()) {
                    targetInfo.setUpPriceStatus(1);
                } else {
                    targetInfo.setUpPriceStatus(2);
                }

                targetInfo.setBid(quote.getBid());
                targetInfo.setAsk(quote.getAsk());
                targetInfo.setMid(quote.getMid());
                symbols.set(index, targetInfo);

                // In edit mode the stored prices still change, and they appear when leaving edit
                // mode redraws the list.
                if (!editMode) {
                    adapter.notifyItemChanged(index);
                }
            }

        }
    }

    /**
     * Serves four view types: 0 for quote rows, 1 for a trailing placeholder row, 2 for edit rows
     * and 3 for the empty view. getItemCount and getItemViewType must agree on these row counts.
     */
    class QuoteAdapter extends RecyclerView.Adapter implements SwipeDragCallback.MoveSwipeListener {

        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public QuoteAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            //添加空视图
            if (viewType == 3) {
                View emptyView = inflater.inflate(R.layout.tab2_list_empty, parent, false);
                return new EmptyViewHolder(emptyView);
            }


            if (viewType == 0) {

                View itemView = inflater.inflate(R.layout.tab2_list_item, parent, false);
                // Only quote rows get the shared row click listener; edit rows wire their own
                // remove button.
                itemView.setOnClickListener(itemClickListener);
                return new QuoteViewHolder(itemView);

            } else if (viewType == 2) {
                View editView = inflater.inflate(R.layout.tab2_list_edit, parent, false);
                return new EditViewHolder(editView);
            } else {
                // Any other type, in practice 1, inflates the end-of-list placeholder.
                View endView = inflater.inflate(R.layout.tab2_list_end, parent, false);
                return new PlaceholderHolder(endView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Placeholder and empty holders have no data to bind.
            if (holder instanceof QuoteViewHolder) {
                ((QuoteViewHolder) holder).bind(position);
            } else if (holder instanceof EditViewHolder) {
                ((EditViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemViewType(int position) {

            // An empty list gives type 3 for its single row.
            if (symbols.size() == 0) {
                return 3;
            }

            if (editMode) {
                return 2;
            } else if (position == symbols.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            // Edit mode shows exactly the items. Otherwise an empty list shows one empty-view row,
            // and a non-empty list adds a trailing row, e.g. three symbols give four rows with
            // position 3 as type 1.
            return symbols == null ? 0 :
                    editMode ? symbols.size() : (symbols.size() == 0 ? 1 : symbols.size() + 1);
        }

        @Override
        public void onItemMoved(int from, int to) {

            // Repeated neighbour swaps shift the item to its target, e.g. moving 0 to 2 in [A, B,
            // C] gives [B, C, A].
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(symbols, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(symbols, i, i - 1);
                }
            }
            // Indexes follow the new order before any quote update uses them. The server save
            // happens when the drag finishes, not on each step.
            rebuildSymbolIndexes();
            //更新下标移动
            notifyItemMoved(from, to);
        }

        @Override
        public void onItemSwiped(int position) {
            // Like the remove button, a swipe saves the list right away.
            symbols.remove(position);
            rebuildSymbolIndexes();
            notifyItemRemoved(position);
            saveCollect();
        }
    }

    /**
     * 自选为空时，显示
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Tapping anywhere on the empty view opens the edit screen, just like the add button.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    //添加自选,跳转到编辑页面
                    Intent intent = new Intent(getActivity(), EditCollectActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * 行情列表中的每一项
     */
    class QuoteViewHolder extends RecyclerView.ViewHolder {

        TextView nameCh;
        TextView nameEn;
        TextView priceText;
        TextView profitText;
        ImageView closeFlag;

        /**
         * colorRed is used when the price is above the previous close, colorGreen below it,
         * colorText when equal or unknown, and colorGray for closed contracts.
         */
        final int colorText = Color.parseColor("#424242");
        final int colorRed = Color.parseColor("#e23335");
        final int colorGreen = Color.parseColor("#5bc56f");
        final int colorGray = Color.parseColor("#999999");

        /**
         * The theme's selectableItemBackground, used for open contracts; closed contracts get a
         * plain white background instead.
         */
        private final Drawable selectedBackground;

        public QuoteViewHolder(View itemView) {
            super(itemView);
            nameCh = (TextView) itemView.findViewById(R.id.tab2_item_name_ch);
            nameEn = (TextView) itemView.findViewById(R.id.tab2_item_name_en);
            priceText = (TextView) itemView.findViewById(R.id.tab2_item_price_text);
            profitText = (TextView) itemView.findViewById(R.id.tab2_item_profit);
            closeFlag = (ImageView) itemView.findViewById(R.id.tab2_trade_close_flag);

            TypedValue outValue = new TypedValue();
            // Resolves the attribute to a resource id, then loads the drawable through
            // obtainStyledAttributes.
            getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
            selectedBackground = typedArray.getDrawable(0);

        }

        void bind(int i) {

            SymbolQuoteInfo symbolQuoteInfo = symbols.get(i);
            //以便使用ItemClickListener
            itemView.setTag(symbolQuoteInfo);
            nameCh.setText(symbolQuoteInfo.getSymbol_cn());
            nameEn.setText(symbolQuoteInfo.getSymbol_en());

            // The ask is the displayed price; 0 means no quote yet and shows "--".
            float curPrice = symbolQuoteInfo.getAsk();

            String priceStr = curPrice == 0 ? "--" : AppUtils.formatPriceBySymbol(curPrice, symbolQuoteInfo.getSymbol_en());

            priceText.setText(priceStr);

            //合约状态
            boolean isTradeClose = false;
            // The cache is checked first. A database miss returns null and is not cached, so that
            // symbol is queried again on every bind and shown as open.
            TradeTimeEntity tradeTime = tradeTimes.get(symbolQuoteInfo.getSymbol_en());
            if (tradeTime == null) {
                tradeTime = tradeTimeDao.findTradeTime(symbolQuoteInfo.getSymbol_en());
                if (tradeTime != null) {
                    tradeTimes.put(symbolQuoteInfo.getSymbol_en(), tradeTime);
                    isTradeClose = tradeTime.isClose();
                }
            } else {
                isTradeClose = tradeTime.isClose();
            }
            closeFlag.setVisibility(isTradeClose ? View.VISIBLE : View.INVISIBLE);
            if (isTradeClose) {
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                itemView.setBackgroundDrawable(selectedBackground);
            }

            String symbol = symbolQuoteInfo.getSymbol_en();
            symbol = symbol.replaceAll("[0-9]", "");

            // Without a price, or without a close price for the prefix, the change badge shows
            // "--" on a grey background, with a different grey for closed contracts.
            if (curPrice == 0 || !yesterdayCloses.containsKey(symbol)) {
                profitText.setText("--");
                profitText.setTextColor(Color.WHITE);
                //封盘后显示灰色
                if (isTradeClose) {
                    priceText.setTextColor(colorGray);
                    profitText.setBackgroundResource(R.drawable.corner_gray);
                } else {
                    priceText.setTextColor(colorText);
                    profitText.setBackgroundResource(R.drawable.corner_gray2);
                }
                return;
            }
            double closePrice = yesterdayCloses.get(symbol);
            // For example, an ask of 105 against a close of 100 gives 5.0, which is formatted with
            // "%" appended.
            String profit = formatPercent(curPrice, closePrice);


            //封盘后显示灰色
            if (isTradeClose) {
                // Closed contracts are grey whatever the direction. Otherwise the colour is red
                // above the close, green below it and default when equal.
                priceText.setTextColor(colorGray);
                profitText.setTextColor(Color.WHITE);
                profitText.setBackgroundResource(R.drawable.corner_gray);

            } else
                // 若当前价格大于昨日收盘价，涨
                if (curPrice > closePrice) {
                    priceText.setTextColor(colorRed);
                    profitText.setBackgroundResource(R.drawable.corner_red2);
                }
                // 若当前价格小于于昨日收盘价，跌
                else if (curPrice < closePrice) {
                    priceText.setTextColor(colorGreen);
                    profitText.setBackgroundResource(R.drawable.corner_green2);
                }
                // 若当前价格等于昨日收盘价
                else {
                    priceText.setTextColor(colorText);
                    profitText.setBackgroundResource(R.drawable.corner_gray2);
                }

            profitText.setText(profit);

        }

        /**
         * 计算涨跌比率
         */
        private String formatPercent(float curPrice, double previousClose) {
            // Percent change from the previous close: (cur − close) × 100 / close.
            double result = ((curPrice - previousClose) * 100) / previousClose;
            return AppUtils.formatPriceTwoDecimals(result) + "%";
        }
    }

    /**
     * 编辑模式下每个item的样式
     */
    public class EditViewHolder extends RecyclerView.ViewHolder implements SwipeDragCallback.DragStateListener {

        TextView nameCh;
        TextView nameEn;
        ImageView removeButton;
        ImageView rankIcon;

        /**
         * Every edit row shares removeClickListener, which reads the SymbolQuoteInfo tag set on
         * the button in bind.
         */
        public EditViewHolder(View itemView) {
            super(itemView);
            nameCh = (TextView) itemView.findViewById(R.id.tab2_item_name_ch);
            nameEn = (TextView) itemView.findViewById(R.id.tab2_item_name_en);
            removeButton = (ImageView) itemView.findViewById(R.id.tab2_remove);
            rankIcon = (ImageView) itemView.findViewById(R.id.tab2_rank);
            removeButton.setOnClickListener(removeClickListener);
        }

        void bind(int i) {

            SymbolQuoteInfo symbolQuoteInfo = symbols.get(i);
            //removeButton的tag供removeClickListener使用
            itemView.setTag(symbolQuoteInfo.getSymbol_en());
            removeButton.setTag(symbolQuoteInfo);

            nameCh.setText(symbolQuoteInfo.getSymbol_cn());
            nameEn.setText(symbolQuoteInfo.getSymbol_en());

            itemView.setBackgroundColor(Color.WHITE);
        }


        /**
         * DragStateListener callback while a row is lifted: it tints the list background and, on
         * API 21+, raises the row. onItemCleared undoes both.
         */
        @Override
        public void onItemSelected() {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.color10));

            if (Build.VERSION.SDK_INT >= 21) {
                itemView.setElevation(1);
                itemView.setTranslationZ(AppUtils.dpToPx(getActivity(), 10));
            }
        }

        @Override
        public void onItemCleared() {
            swipeRefresh.setBackgroundColor(Color.WHITE);

            if (Build.VERSION.SDK_INT >= 21) {
                itemView.setElevation(0);
                itemView.setTranslationZ(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
