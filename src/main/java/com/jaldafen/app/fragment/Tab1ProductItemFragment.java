/*
 * Shows up to three product slots, each tied to one symbol from the list given by setSymbols, with
 * live price, change and percent change against yesterday's close. When the view is created it
 * binds each slot to a holder, asks the HTTP API for yesterday's close prices, registers with
 * EventBus and sends a TCP quote request for all symbols. The HTTP reply fills each holder's
 * yesterdayClose, and quote events fill its ask; both then call refresh, so the two can arrive in
 * either order. Holders are found by full symbol code through holdersBySymbol, which both update
 * paths share.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.DetailActivity;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.entity.QuoteModel;
import com.jaldafen.app.entity.SymbolInfo;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.tcp.SocketThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class Tab1ProductItemFragment extends BaseFragment {

    /**
     * Parallel view id arrays indexed by slot 0 to 2; bindViews reads the same index from each to
     * build one holder.
     */
    private int[] layoutIds = {R.id.tab1_item_layout1, R.id.tab1_item_layout2, R.id.tab1_item_layout3};
    private int[] nameIds = {R.id.tab1_item_name1, R.id.tab1_item_name2, R.id.tab1_item_name3};
    private int[] enNameIds = {R.id.tab1_en_name1, R.id.tab1_en_name2, R.id.tab1_en_name3};
    private int[] priceIds = {R.id.tab1_item_price1, R.id.tab1_item_price2, R.id.tab1_item_price3};
    private int[] lossIds = {R.id.tab1_item_loss1, R.id.tab1_item_loss2, R.id.tab1_item_loss3};
    private int[] rateIds = {R.id.tab1_item_rate1, R.id.tab1_item_rate2, R.id.tab1_item_rate3};
    private int[] colorHintIds = {R.id.tab1_item_color_hint1, R.id.tab1_item_color_hint2, R.id.tab1_item_color_hint3};


    /**
     * Divider beside a slot; it is hidden together with the slot when no symbol fills it.
     */
    private int[] rightLineIds = {R.id.tab1_right_line1, R.id.tab1_right_line2, R.id.tab1_right_line3};

    private int colorUp, colorDown, colorFlat;

    /**
     * One holder per slot in slot order, empty slots included.
     */
    private List<ProductItemHolder> holders = new ArrayList<>(3);

    /**
     * symbol -> ProductItemHolder
     */
    private Map<String, ProductItemHolder> holdersBySymbol = new HashMap<>(3);

    /**
     * 品种列表
     */
    private List<SymbolInfo> symbols;
    /**
     * Quote events are posted to this handler so their UI updates run on the thread that created
     * it in onCreateView.
     */
    private ActivityHandler handler;
    private SocketThreadManager socketManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab1_product_item_fragment, null);
        // Binding must come before the two requests below, because their replies look up holders
        // in holdersBySymbol.
        bindViews(view);
        requestYesterdayClose();

        // 注册eventbus
        EventBus.getDefault().register(this);
        // The host activity must be a MainActivity, or this cast throws.
        handler = new ActivityHandler((MainActivity) getActivity());
        socketManager = SocketThreadManager.getInstance();
        // Sent after handler and socketManager are set, since sendQuoteRequest uses both.
        sendQuoteRequest();
        return view;
    }

    private void bindViews(View view) {
        colorDown = this.getResources().getColor(R.color.green);
        colorUp = this.getResources().getColor(R.color.tab_seleted);
        colorFlat = this.getResources().getColor(R.color.color5);

        // 各品种点击事件，跳转到详情页面
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only filled slots get a tag and this listener, so the tag is always a SymbolInfo
                // here.
                SymbolInfo info = (SymbolInfo) v.getTag();
                String symbolEn = info.getSymbol_en();
                String symbolCh = info.getSymbol_cn();
                // 跳转
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("extraSymbol", symbolEn);
                intent.putExtra("extraSymbolCh", symbolCh);
                startActivity(intent);
            }
        };


        // 初始化holder
        for (int i = 0; i < 3; i++) {
            View layout = view.findViewById(layoutIds[i]);
            TextView price = (TextView) view.findViewById(priceIds[i]);
            TextView loss = (TextView) view.findViewById(lossIds[i]);
            TextView rate = (TextView) view.findViewById(rateIds[i]);

            ProductItemHolder holder = new ProductItemHolder();
            holder.rootView = layout;
            holder.nameView = (TextView) view.findViewById(nameIds[i]);
            holder.enNameView = (TextView) view.findViewById(enNameIds[i]);
            holder.rightLine = view.findViewById(rightLineIds[i]);

            holder.priceView = price;
            holder.changeView = loss;
            holder.colorHint = view.findViewById(colorHintIds[i]);
            holder.percentView = rate;
            holders.add(holder);

            // 更新holder对应的品种
            if (i < symbols.size()) {
                String symbolEn = symbols.get(i).getSymbol_en();
                String symbolChs = symbols.get(i).getSymbol_cn();
                holdersBySymbol.put(symbolEn, holder);
                holder.nameView.setText(symbolChs);
                holder.symbol = symbolEn;
                holder.enNameView.setText(symbolEn);
                holder.rootView.setTag(symbols.get(i));
                holder.rootView.setOnClickListener(onClickListener);
            } else {
                holder.rootView.setVisibility(View.INVISIBLE);
                holder.rightLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void sendQuoteRequest() {
        // Nothing is sent when the list is null or empty.
        if(symbols == null || symbols.size() == 0) return ;
        // This local array shadows the field, so the list is read through this.symbols.
        String symbols[] = new String[this.symbols.size()];
        int length = this.symbols.size();
        for (int i = 0; i < length; i++) {
            symbols[i] = this.symbols.get(i).getSymbol_en();
        }
        // 发起tcp请求
        QuoteModel model = new QuoteModel(symbols, "0", "00001");
        byte[] body = model.getBodyBytes();
        // 头部信息
        byte[] head = {0x01, 0x03, 0x03, (byte) (body.length / 256), (byte) (body.length % 256)};
        byte[] data = new byte[head.length + body.length];
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(body, 0, data, head.length, body.length);

        socketManager.sendMsg(data, handler);
    }

    /**
     * 请求昨日收盘价
     */
    private void requestYesterdayClose() {
        Map<String, String> params = new HashMap<>();
        // Symbol codes joined by commas, for the single symbol parameter.
        String symbolCodes = buildSymbolParam();

        params.put("symbol", symbolCodes);
        // Request code 100 marks this call so onResponse can tell its reply apart.
        ApiClient.requestTokenWhileExpire("api/third/symbol/price/collect", params, 100, this);
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int resCode) {
        super.onResponse(apiResponse, resCode);
        if (resCode == 100 && !apiResponse.isFailed()) {
            JSONObject jsonObject = apiResponse.getData().optJSONObject("data");
            for (int i = 0, length = symbols.size(); i < length; i++) {
                String symbolCode = symbols.get(i).getSymbol_en();
                // The reply's data object is keyed by full symbol code; symbols it lacks are
                // skipped and keep yesterdayClose at 0.
                JSONObject priceJson = jsonObject.optJSONObject(symbolCode);
                if (priceJson != null) {
                    // optDouble yields NaN when the key is absent; refresh then skips the change
                    // columns because NaN > 0 is false.
                    double yesterdayClosePrice = priceJson.optDouble("yesterday_close_price");
                    ProductItemHolder holder = holdersBySymbol.get(symbolCode);
                    holder.yesterdayClose = yesterdayClosePrice;
                    holder.refresh();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(QuotePlaceholder placeholder) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 重新发起行情请求
                sendQuoteRequest();
            }
        });
    }

    @Subscribe
    public void onEvent(final SymbolQuoteList quotes) {
        // EventBus delivers on the posting thread by default, so the work is moved to the handler
        // before views are touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (quotes == null || quotes.getQuotes() == null) {
                    return;
                }

                for (int i = 0, length = quotes.getQuotes().size(); i < length; i++) {
                    SymbolQuoteInfo quote = quotes.getQuotes().get(i);
                    String symbol = quote.getSymbol_en();
                    // Quotes name a symbol without its digits, as on the other screens. Quotes
                    // for symbols not shown in the three slots have no holder and are ignored.
                    ProductItemHolder holder = null;
                    // Each shown symbol is compared with its digits removed, so a shown symbol
                    // XY12 matches a quote for XY. If two shown symbols reduce to the same text,
                    // the later one in the list wins.
                    for (int j = 0; j < symbols.size(); j++) {
                        if (symbols.get(j).getSymbol_en().replaceAll("[0-9]", "").equals(symbol)) {
                            holder = holdersBySymbol.get(symbols.get(j).getSymbol_en());
                        }
                    }
                    if (holder != null) {
                        holder.ask = quote.getAsk();
                        holder.refresh();
                    }
                }
            }
        });
    }

    /**
     * Builds the comma list in list order, for example A1 and B2 give "A1,B2"; an empty list gives
     * an empty string.
     */
    private String buildSymbolParam() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, length = symbols.size(); i < length; i++) {
            String symbolCode = symbols.get(i).getSymbol_en();
            if (i > 0) builder.append(",");
            builder.append(symbolCode);
        }
        return builder.toString();
    }

    /**
     * Display state of one slot; ask and yesterdayClose start at 0 and are filled by the two
     * update paths independently.
     */
    class ProductItemHolder {

        View rootView;
        public TextView nameView;
        TextView priceView;
        TextView percentView;
        TextView enNameView;
        TextView changeView;
        View rightLine;

        View colorHint;
        double ask = 0;
        double yesterdayClose = 0;

        String symbol;

        public void refresh() {
            // The negated test also rejects NaN, so a missing or zero ask leaves the slot as it
            // was.
            if (!(ask > 0)) {
                // 报价无效，不更新
                return;
            }

            // The price is shown as soon as a valid ask exists, even before yesterday's close has
            // arrived.
            priceView.setText(AppUtils.formatPriceBySymbol(ask, symbol));
            // 计算涨跌幅
            if (yesterdayClose > 0) {
                // 价格有效
                double subResult = ask - yesterdayClose;
                // With ask 105 and close 100, subResult is 5 and percentResult is 5.0, taking the
                // rising branch.
                double percentResult = 100 * subResult / yesterdayClose;
                if (subResult > 0) {
                    // 上涨
                    priceView.setTextColor(colorUp);
                    changeView.setTextColor(colorUp);
                    percentView.setTextColor(colorUp);
                    changeView.setText(AppUtils.formatChangeBySymbol(subResult, symbol));
                    // Only rises get an explicit plus; a fall already carries its minus from the
                    // negative number.
                    percentView.setText("+" + AppUtils.formatPriceTwoDecimals(percentResult) + "%");
                } else if (subResult < 0) {
                    // 绿跌
                    priceView.setTextColor(colorDown);
                    changeView.setTextColor(colorDown);
                    percentView.setTextColor(colorDown);
                    changeView.setText(AppUtils.formatChangeBySymbol(subResult, symbol));
                    percentView.setText(AppUtils.formatPriceTwoDecimals(percentResult) + "%");
                } else {
                    // An unchanged price uses the flat color, and the change and percent are
                    // formatted from zero.
                    priceView.setTextColor(colorFlat);
                    changeView.setTextColor(colorFlat);
                    percentView.setTextColor(colorFlat);
                    changeView.setText(AppUtils.formatChangeBySymbol(subResult, symbol));
                    percentView.setText(AppUtils.formatPriceTwoDecimals(percentResult) + "%");
                }
            }
        }
    }

    /**
     * Must be called before the view is created, since bindViews reads the list without a null
     * check.
     */
    public void setSymbols(List<SymbolInfo> symbols) {
        this.symbols = symbols;
    }

    /**
     * Holds the activity only weakly; handleMessage just defers to Handler, so the fragment uses
     * it for post and passes it to sendMsg.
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
    public void onDestroy() {
        // Matches the registration in onCreateView so EventBus stops delivering to this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
