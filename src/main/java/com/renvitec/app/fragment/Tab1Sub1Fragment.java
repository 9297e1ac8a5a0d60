/*
 * Runs the trading home page: the selected product's live price and curve, three sub-product tabs,
 * a banner carousel, a profit ranking strip, and server-sent notices and popups. loadHomeConfig
 * first renders any cached config and selects product 0, then sends a fresh config request whose
 * callback is HomeCallback. Selecting a product resets the curve and calls startRealtime; during
 * trading time this starts a TickThread, and it always requests the tick chart and the quote.
 * onStop and hiding call stopRealtime. selectedIndex, products and realtimeRequested are shared
 * with RealtimeCallback, which drops replies for a product that is no longer selected. Public
 * static fields hold the closed flag, texts and links taken from the config's other block.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.activity.BuyActivity;
import com.jaldafen.app.activity.DetailActivity;
import com.jaldafen.app.activity.LoginActivity;
import com.renvitec.app.activity.MainActivity;
import com.jaldafen.app.activity.WebViewActivity;
import com.renvitec.app.model.ProfitRankItem;
import com.renvitec.app.model.TickItem;
import com.renvitec.app.model.OrderListResponse;
import com.renvitec.app.model.PositionGroup;
import com.renvitec.app.model.PositionItem;
import com.renvitec.app.model.ProductItem;
import com.renvitec.app.util.ApiClient;
import com.jaldafen.app.util.AppUtils;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;
import com.renvitec.app.view.AutoViewPager;
import com.jaldafen.app.widget.CirclePageIndicatorView;
import com.jaldafen.app.widget.CornerImageView;
import com.renvitec.app.view.HomeCurveView;
import com.renvitec.app.view.HomeProfitRankItemView;
import com.renvitec.app.view.NoticeImportantDialog;
import com.renvitec.app.view.SelectProductDialog;
import com.jaldafen.app.widget.VersionUpdateDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/* 交易-首页 */
public class Tab1Sub1Fragment extends BaseFragment {
    /**
     * Static, so it outlives this instance; onCreateView resets it to false, and the other block
     * in handleHomeData sets it again.
     */
    public static boolean isClosed = false;
    public static String closeTipText = "";
    public static String rechargeText;
    public static String withdrawText;
    public static String helpLink;
    /**
     * Overwritten only by a non-empty more_link, so the last non-empty value is kept.
     */
    public static String moreLink = "";
    public static String newActivityText = "";
    public static String inviteTip = "";
    private UserSession session;
    OrderListResponse productConfig;
    HomeCurveView curveView;
    TextView priceText;
    TextView changeText;
    /**
     * Lets only one quote request be in flight: requestRealtime sets it, and both RealtimeCallback
     * paths clear it.
     */
    boolean realtimeRequested;
    Handler handler;
    SwipeRefreshLayout refreshLayout;
    int redColor;
    int greenColor;
    AppInfo prefs;
    /**
     * Set each time requestTickChart sends a request.
     */
    boolean tickPending;
    // 当前选中的交易产品索引
    int selectedIndex = -1;
    private Tab1Fragment parentFragment;
    private AutoViewPager bannerPager;
    private CirclePageIndicatorView bannerIndicator;
    private PagerAdapter bannerAdapter;
    private View selectedTab;
    private TextView productNameText;
    private View buyButton;
    private View sellButton;
    private TextView homeText;
    private LinearLayout profitRankContainer;
    private TickThread refreshThread;
    private SelectProductDialog productDialog;
    private List<ProductItem> products = new ArrayList<ProductItem>();
    /**
     * The three tab id arrays are parallel: index i in each one refers to the same tab, and
     * updateTabValues fills exactly indices 0 to 2.
     */
    private final int[] tabIds = {R.id.config_tab1, R.id.config_tab2,
            R.id.config_tab3};
    private final int[] tabNameIds = {R.id.config_tab_name1,
            R.id.config_tab_name2, R.id.config_tab_name3};
    private final int[] tabChangeIds = {R.id.config_tab_change1,
            R.id.config_tab_change2, R.id.config_tab_change3};
    /**
     * Rank badges cycle through these four colours by position modulo 4.
     */
    private final int[] badgeColors = {Color.parseColor("#fe2b31"),
            Color.parseColor("#00aaff"), Color.parseColor("#c7a775"),
            Color.parseColor("#5e6977")};
    private List<View> tabViews = new ArrayList<View>();
    private List<TextView> tabNameTexts = new ArrayList<TextView>();
    private List<TextView> tabChangeTexts = new ArrayList<TextView>();
    // 趋势图信息
    List<TickItem> tickData = new ArrayList<TickItem>();
    private List<ProfitRankItem> profitRankItems = new ArrayList<ProfitRankItem>();
    private View.OnClickListener clickListener;
    /**
     * Created on the first quote request and reused after that.
     */
    private RealtimeApi realtimeApi;
    // 今日高开低收
    TextView openPriceText;
    TextView highPriceText;
    TextView lowPriceText;
    TextView closePriceText;
    List<ImageView> bannerViews = new ArrayList<ImageView>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_tab1_sub1_home, null);
        prefs = new AppInfo(getActivity());
        session = new UserSession(getActivity());
        // Clears a closed flag that a previous instance may have left in the static field.
        isClosed = false;
        initViews(view);
        // Must run after initViews, because it selects a product and schedules work on
        // refreshLayout.
        loadHomeConfig();
        return view;
    }

    private void initViews(View view) {
        clickListener = new HomeClickListener(this);
        productNameText = (TextView) view.findViewById(R.id.product_name_text);
        curveView = (HomeCurveView) view.findViewById(R.id.curves_view);
        view.findViewById(R.id.product_selector_button).setOnClickListener(clickListener);
        buyButton = view.findViewById(R.id.buy_button);
        sellButton = view.findViewById(R.id.sell_button);
        buyButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        productNameText.setOnClickListener(clickListener);
        priceText = (TextView) view.findViewById(R.id.price_text);
        changeText = (TextView) view.findViewById(R.id.change_text);
        homeText = (TextView) view.findViewById(R.id.home_text);
        openPriceText = (TextView) view.findViewById(R.id.open_price_text);
        highPriceText = (TextView) view.findViewById(R.id.high_price_text);
        profitRankContainer = (LinearLayout) view.findViewById(R.id.profit_rank_container);
        lowPriceText = (TextView) view.findViewById(R.id.low_price_text);
        closePriceText = (TextView) view.findViewById(R.id.close_price_text);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        bannerPager = (AutoViewPager) view.findViewById(R.id.banner_pager);
        bannerIndicator = (CirclePageIndicatorView) view.findViewById(R.id.tab_strip);
        view.findViewById(R.id.detail_button).setOnClickListener(
                clickListener);
        bannerAdapter = new BannerPagerAdapter(this);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        refreshLayout.setOnRefreshListener(new HomeRefreshListener(this));
        int tabCount = tabIds.length;
        for (int i = 0; i < tabCount; i++) {
            View tabView = view.findViewById(tabIds[i]);
            tabView.setOnClickListener(clickListener);
            tabViews.add(tabView);
        }
        // Starts on the first tab so that highlightTab always has a previous tab to clear.
        selectedTab = tabViews.get(0);
        tabCount = tabNameIds.length;
        for (int i = 0; i < tabCount; i++) {
            TextView nameView = (TextView) view.findViewById(tabNameIds[i]);
            tabNameTexts.add(nameView);
        }
        tabCount = tabChangeIds.length;
        for (int i = 0; i < tabCount; i++) {
            TextView changeView = (TextView) view.findViewById(tabChangeIds[i]);
            tabChangeTexts.add(changeView);
        }
        redColor = getResources().getColor(R.color.app_bg_red);
        greenColor = getResources().getColor(R.color.app_bg_green);
        handler = new HomeMessageHandler(this);
    }

    /* 判断当前产品是否关闭 */
    final boolean isClosedProduct() {
        // Looks up the selected product's code in the JSON stored under is_closed_info, which
        // handleHomeData saves from the config. A missing code, no selection, no stored info or
        // JSON that cannot be parsed all give false. Example: stored {"X":true} with product X
        // selected returns true.
        boolean closed = false;
        if (selectedIndex >= 0 && products.size() != 0) {
            String productCode = products.get(selectedIndex).code;
            String info = prefs.getString("is_closed_info");
            if (!TextUtils.isEmpty(info)) {
                try {
                    JSONObject object = new JSONObject(info);
                    closed = object.optBoolean(productCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return closed;
    }

    /**
     * The target URL travels as the webActivityUrl extra.
     */
    final void openWebView(String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("webActivityUrl", url);
        getActivity().startActivity(intent);
    }

    private void startRealtime() {
        // The polling thread runs only in trading time; any existing thread is interrupted first,
        // so only the newest one is referenced.
        if (NumberFormatter.isTradingTime()) {
            if (refreshThread != null) {
                refreshThread.interrupt();
            }
            refreshThread = new TickThread(this);
            refreshThread.start();
        }
        // The chart and the quote are requested even outside trading time, so a closed market
        // still shows its latest data.
        requestTickChart();
        requestRealtime();
    }

    private void stopRealtime() {
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
        // Clearing the points makes the next start rebuild the curve data from scratch.
        tickData.clear();
    }

    /* 获取产品实时价格 */
    final void requestRealtime() {
        // Returns early when nothing is selected or a request is still in flight; the flag is set
        // before the request is sent.
        if (selectedIndex < 0 || realtimeRequested) {
            return;
        }
        realtimeRequested = true;
        String productCode = products.get(selectedIndex).code;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "realTime");
        params.put("code", productCode);
        params.put("config_keys",
                "ex_trade_user_number,ex_direction");
        params.put("timestamp", "" + System.currentTimeMillis());
        // The sign is computed after all other parameters are in the map; a parameter added after
        // this line is not part of what sign receives.
        params.put("sign", NumberFormatter.sign(params));
        if (realtimeApi == null) {
            realtimeApi = ApiClient.getInstance().create(RealtimeApi.class);
        }
        realtimeApi.request(params,
                new RealtimeCallback(this, productCode));
    }

    /* 获取趋势图数据 */
    final void requestTickChart() {
        // With nothing to chart, any progress indicator is dismissed so it does not stay on
        // screen.
        if (selectedIndex < 0) {
            dismissProgress();
            return;
        }
        tickPending = true;
        String productCode = products.get(selectedIndex).code;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "tickChart");
        params.put("code", productCode);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", NumberFormatter.sign(params));
        // Unlike the quote request, this one has no in-flight guard, so each call sends a new
        // request.
        ApiClient.getInstance().request(RealtimeApi.class).params(params)
                .enqueue(new TickChartCallback(this, productCode));
    }

    private void renderProfitRank() {
        // Sizes are converted from dp: items are 105dp wide with a 10dp left margin, and badges
        // are 30dp by 50dp with 5dp corners.
        int count = profitRankItems.size();
        int widthPx = AppUtils.dpToPx(getActivity(), 105);
        int heightPx = AppUtils.dpToPx(getActivity(), 50);
        int widthPx2 = AppUtils.dpToPx(getActivity(), 30);
        int cornerRadius = AppUtils.dpToPx(getActivity(), 5);
        int margin = AppUtils.dpToPx(getActivity(), 10);
        // Old items are removed first, so each render replaces the strip instead of adding to it.
        profitRankContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            HomeProfitRankItemView view = new HomeProfitRankItemView(getActivity());
            // Example: the fifth item (i=4) uses badge colour 4 % 4 = 0, the same as the first.
            view.setBadgeColor(badgeColors[i % 4]);
            view.setBadgeHeight(heightPx);
            view.setBadgeWidth(widthPx2);
            view.setCornerRadius(cornerRadius);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    widthPx, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, 0, 0, 0);
            // Ranks start at 1, so the item at i=0 is shown as rank 1.
            view.bindItem(profitRankItems.get(i), i + 1);
            profitRankContainer.addView(view, params);
        }
    }

    final void handleHomeData(JSONObject jsonObject, boolean first) {
        try {
            // Nothing is done for a null config or when the activity is gone or finishing.
            if (jsonObject == null || getActivity() == null
                    || getActivity().isFinishing()) {
                return;
            }
            String homeTextString;
            String text;
            String link;
            String id;
            String version;
            String title;
            String content;
            String cover;
            String moreLink;
            boolean force;
            boolean isShow;
            JSONObject object = jsonObject.optJSONObject("home_text");
            // A missing or empty home_text hides the text view; the view is never made visible
            // again in this method.
            if (object != null) {
                homeTextString = object.optString("text");
                if (!TextUtils.isEmpty(homeTextString)) {
                    homeText.setText(homeTextString);
                } else {
                    homeText.setVisibility(View.GONE);
                }
            } else {
                homeText.setVisibility(View.GONE);
            }
            object = jsonObject.optJSONObject("home_banner_list");
            if (object != null) {
                setupBanners(object);
            }
            object = jsonObject.optJSONObject("new_activity_notice");
            if (object != null) {
                id = object.optString("id");
                // The activity id goes to the parent, which decides whether to switch the activity
                // icon.
                parentFragment.setActiveId(id);
                newActivityText = object.optString("text");
            }
            // The first flag gates the one-time parts: notices, payment channel, update dialog,
            // popups and stored config blocks. The cached path in loadHomeConfig passes false.
            if (first) {
                object = jsonObject.optJSONObject("gobal_notice_msg");
                if (object != null) {
                    text = object.optString("text");
                    link = object.optString("link_url");
                    if (!TextUtils.isEmpty(text)) {
                        parentFragment.showNotice(text, link, true);
                    }
                }
                object = jsonObject.optJSONObject("pay_channel");
                if (object != null) {
                    prefs.putString("pay_channel",
                            object.optString("image_url"));
                }
                // Popups are ranked: an update dialog suppresses the important notice, and either
                // one suppresses the promo popups.
                boolean upgrading = false;
                object = jsonObject.optJSONObject("update_info");
                if (object != null) {
                    version = object.optString("version");
                    String currentVersion = AppUtils.getAppVersionName();
                    // A negative result means the installed version is older than the server's,
                    // for example 1.9 against 1.10.
                    if (compareVersions(currentVersion, version) < 0) {
                        // 需要更新
                        upgrading = true;
                        content = object.optString("content");
                        title = object.optString("title");
                        link = object.optString("download_url");
                        force = object.optBoolean("force");
                        VersionUpdateDialog dialog = new VersionUpdateDialog(
                                getActivity());
                        dialog.setUpdateInfo(version, link, content,
                                title, force);
                        // Final copies let the anonymous listener capture the download URL and
                        // version.
                        final String apkUrl = link;
                        final String apkVersion = version;
                        dialog.setExtraClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).downloadApk(apkUrl, apkVersion);
                            }
                        });
                        dialog.show();
                    }
                }
                boolean receivedValidNotice = false;
                if (!upgrading) {
                    object = jsonObject.optJSONObject("notice_important");
                    if (object != null) {
                        id = object.optString("id");
                        title = object.optString("title");
                        content = object.optString("text");
                        isShow = object.optBoolean("isShow");
                        force = object.optBoolean("force");
                        moreLink = object.optString("more_link");
                        // Shown-state is read per notice id; the dialog writes it when closed.
                        boolean alreadyShow = prefs.getBoolean(
                                "alreadyShown" + id, false);
                        // Shown only when the server marks it isShow and this id has not been
                        // recorded as shown.
                        if (isShow && !alreadyShow) {
                            receivedValidNotice = true;
                            NoticeImportantDialog noticeDialog = new NoticeImportantDialog(
                                    getActivity());
                            noticeDialog.setContent(id, title, moreLink,
                                    content, force);
                            noticeDialog.show();
                        }
                    }
                }
                boolean receivedPromo = false;
                if (!upgrading && !receivedValidNotice) {
                    object = jsonObject.optJSONObject("gobal_popup_ad");
                    // The guest popup needs a logged-out session and the activity popup needs a
                    // logged-in one, so at most one branch runs.
                    if (object != null && !session.isLoggedIn()) {
                        id = object.optString("id");
                        cover = object.optString("image_url");
                        link = object.optString("link_url");
                        receivedPromo = ((MainActivity) getActivity())
                                .showPromoIfNeeded(id, cover, link);
                    }
                    object = jsonObject.optJSONObject("home_activity_ad");
                    if (object != null && session.isLoggedIn()
                            && !receivedPromo) {
                        id = object.optString("id");
                        cover = object.optString("image_url");
                        link = object.optString("link_url");
                        ((MainActivity) getActivity()).showPromoIfNeeded(
                                id, cover, link);
                    }
                }
                // The blocks below are stored as raw JSON strings; is_closed_info is read back by
                // isClosedProduct.
                object = jsonObject.optJSONObject("is_closed_info");
                if (object != null) {
                    prefs.putString("is_closed_info",
                            object.toString());
                }
                object = jsonObject.optJSONObject("in_out_limit");
                if (object != null) {
                    prefs.putString("in_out_limit", object.toString());
                }
                object = jsonObject.optJSONObject("quote_icons");
                if (object != null) {
                    prefs.putString("quote_icons", object.toString());
                }
                object = jsonObject.optJSONObject("quote_news_info");
                if (object != null) {
                    prefs.putString("quote_news_info", object.toString());
                }
                object = jsonObject.optJSONObject("other");
                if (object != null) {
                    isClosed = object.optBoolean("is_close", false);
                    closeTipText = object.optString("close_tip_text");
                    rechargeText = object.optString("close_recharge_text");
                    withdrawText = object.optString("close_withdraw_text");
                    String moreLinkString = object.optString("more_link");
                    if (!TextUtils.isEmpty(moreLinkString)) {
                        Tab1Sub1Fragment.moreLink = moreLinkString;
                    }
                    if (object.has("showInviteNew")) {
                        // getBoolean throws when the value is not a boolean; the outer catch then
                        // ends the method before the profit list is read.
                        boolean showInviteNew = object
                                .getBoolean("showInviteNew");
                        prefs.putBoolean("showInviteNew", showInviteNew);
                    }
                    inviteTip = object.optString("invite_tip");
                    if (object.has("link_help_yzm")) {
                        helpLink = object
                                .optString("link_help_yzm");
                    }
                }
            }
            // The profit list is handled on both cached and first loads. The list is cleared only
            // when a data array is present; an element that is not an object throws and ends the
            // method before renderProfitRank.
            object = jsonObject.optJSONObject("ex_profit_list");
            if (object != null) {
                JSONArray array = object.optJSONArray("data");
                if (array != null) {
                    int count = array.length();
                    profitRankItems.clear();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject2 = array.getJSONObject(i);
                        ProfitRankItem item = new ProfitRankItem(
                                jsonObject2);
                        profitRankItems.add(item);
                    }
                    renderProfitRank();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 设置Banner图 */
    private void setupBanners(JSONObject home_banner_list) {
        // Banners are rebuilt only when image_url is a non-empty array; otherwise the previous
        // views stay, but the adapter and pager are still refreshed.
        JSONArray imageUrlArray = home_banner_list
                .optJSONArray("image_url");
        JSONArray linkUrlArray = home_banner_list.optJSONArray("link_url");
        if (imageUrlArray != null && imageUrlArray.length() > 0) {
            bannerViews.clear();
            int count = imageUrlArray.length();
            for (int i = 0; i < count; i++) {
                String url = imageUrlArray.optString(i);
                // Links pair with images by index; optString gives an empty link when the link
                // array is shorter.
                String link = linkUrlArray == null ? "" : linkUrlArray.optString(i);
                CornerImageView imageView = new CornerImageView(getActivity());
                imageView.setCornerRadius((int) getResources()
                        .getDimension(R.dimen.app_corner_radius));
                // Each image is cached in memory and on disk, and the view is not cleared before
                // loading.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).build();
                ImageLoader.getInstance()
                        .displayImage(
                                url, imageView,
                                options);
                imageView.setOnClickListener(new BannerClickListener(this, link));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bannerViews.add(imageView);
            }
        }
        bannerAdapter.notifyDataSetChanged();
        bannerPager.refresh();
        // The indicator is hidden for zero or one banner, since there is nothing to page between.
        if (bannerViews.size() <= 1) {
            bannerIndicator.setVisibility(View.INVISIBLE);
        } else {
            bannerIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新首页数据
     */
    final void loadHomeConfig() {
        // Cached config is drawn at once: products are saved, product 0 is selected if any exist,
        // and home data is applied with first false.
        String config = prefs.getHomeConfig();
        if (!TextUtils.isEmpty(config)) {
            productConfig = new OrderListResponse(config);
            saveProductList();
            if (productConfig.getProducts().size() > 0) {
                setSelectedProduct(0);
            }
            handleHomeData(productConfig.getConfigJson(), false);
        }
        // Posted with the short 30 ms delay.
        scheduleRefresh(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", session.getToken());
        params.put("timestamp", "" + System.currentTimeMillis());
        // Lists every config block the server should return, including those handleHomeData reads.
        params.put(
                "config_keys",
                "today_trade_user_count,gobal_popup_ad,home_banner_list,pay_channel,home_activity_ad,buy_percent,home_text,ex_profit_list,is_closed_info,in_out_limit,"
                        + "quote_banner_list,gobal_notice_msg,income_amount_list,income_tip,withdraw_tip,update_info,new_activity_notice,other,notice_important,quote_icons,quote_news_info");
        // Signed after all other parameters are in, matching the other requests.
        params.put("sign", NumberFormatter.sign(params));
        ApiClient.getInstance().request(HomeApi.class).params(params)
                .enqueue(new HomeCallback(this));
    }

    final void saveProductList() {
        // The list is cleared and rebuilt from the config's product groups.
        products.clear();
        int count = productConfig.getProducts().size();
        String codes = "";
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                PositionGroup group = productConfig.getProducts().get(i);
                ProductItem item = new ProductItem();
                item.code = group.code;
                item.name = group.name;
                // Codes are joined with ####: codes A and B are stored as A####B, with no trailing
                // separator.
                codes += group.code;
                if (i < count - 1) {
                    codes += "####";
                }
                products.add(item);
            }
            // Stored only when there is at least one product, so an empty config leaves the
            // previously stored codes.
            prefs.putString("buyableProduct", codes);
        }
    }

    private void scheduleRefresh(boolean now) {
        // 30 ms when now is true, 200 ms otherwise; the runnable is posted on refreshLayout, which
        // runs it on the UI thread.
        int time = now ? 30 : 200;
        refreshLayout.postDelayed(new DelayedRefreshRunnable(this, now), time);
    }

    /**
     * 更新产品tab信息
     */
    private void updateTabValues() {
        // Requires a config with products and a valid selectedIndex; the selected product group
        // must have at least three items, or items.get throws.
        if (productConfig == null || productConfig.getProducts().size() == 0) {
            return;
        }
        List<PositionItem> items = productConfig.getProducts().get(selectedIndex).items;
        for (int i = 0; i < 3; i++) {
            PositionItem positionItem = items.get(i);
            // The tag holds the tab's index 0 to 2.
            tabViews.get(i).setTag(i);
            double v = (positionItem.price * 100);
            // Whole prices are shown without decimals: 8.0 gives 800, which is a multiple of 100,
            // so 8 is shown; 8.5 gives 850 and is shown as 8.5.
            if (v % 100 == 0) {
                tabChangeTexts.get(i).setText((int) positionItem.price + "");
            } else {
                tabChangeTexts.get(i).setText(positionItem.price + "");
            }
            tabNameTexts.get(i).setText(positionItem.name);
            tabViews.get(i).setBackgroundResource(R.drawable.bg_product_filter_inactive);
        }
        // Selection resets to the first tab every time the product changes.
        selectedTab = tabViews.get(0);
        selectedTab.setBackgroundResource(R.drawable.bg_product_filter_active);
        // High, low and close show a dash in the day/night colour until the first quote for the
        // new product arrives.
        highPriceText.setText("-");
        lowPriceText.setText("-");
        closePriceText.setText("-");
        int day_color = getResources().getColor(R.color.app_day_night_color);
        highPriceText.setTextColor(day_color);
        lowPriceText.setTextColor(day_color);
        closePriceText.setTextColor(day_color);
    }

    final void highlightTab(int index) {
        // index must be 0 to 2; the old tab is set inactive before the new one is set active.
        selectedTab.setBackgroundResource(R.drawable.bg_product_filter_inactive);
        selectedTab = tabViews.get(index);
        selectedTab.setBackgroundResource(R.drawable.bg_product_filter_active);
    }

    /**
     * 选中产品
     */
    public void setSelectedProduct(int index) {
        // Re-selecting the current index does nothing. selectedIndex is updated before the
        // restart, because the requests in startRealtime read it; index must be valid in products.
        if (selectedIndex != index) {
            selectedIndex = index;
            productNameText.setText(products.get(index).name);
            updateTabValues();
            // 清空上一个产品的趋势图
            tickData.clear();
            curveView.reset();
            // Stops the old product's thread and clears its points before the new product's
            // requests start.
            stopRealtime();
            showProgress();
            startRealtime();
        }
    }

    /**
     * 打开产品切换对话框
     */
    final void showProductSelector() {
        // Nothing happens without a selection or products.
        if (selectedIndex < 0 || products.size() == 0) {
            return;
        }
        // The dialog is created once with the product list and reused; each later open only
        // updates the selected index.
        if (productDialog == null) {
            productDialog = new SelectProductDialog(getActivity());
            productDialog.setProducts(products);
            productDialog.setFragment(this);
        }
        productDialog.setSelectedIndex(selectedIndex);
        productDialog.show();
    }

    /**
     * 显示行情详情页
     */
    final void openDetail() {
        // Passes the selected product's code and name to the detail screen.
        if (selectedIndex < 0 || products.size() == 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("extraSymbol",
                products.get(selectedIndex).code);
        intent.putExtra("extraSymbolCh",
                products.get(selectedIndex).name);
        getActivity().startActivity(intent);
    }

    /**
     * 打开购买下单页
     */
    final void openBuy(int buyType) {
        // Login is checked first by an empty token, which shows a toast and opens login; selection
        // is checked after that.
        if (TextUtils.isEmpty(session.getToken())) {
            showToast("请先登录");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            return;
        }
        if (selectedIndex < 0 || products.size() == 0) {
            return;
        }
        String productCode = products.get(selectedIndex).code;
        Intent intent = new Intent(getActivity(), BuyActivity.class);
        intent.putExtra("buyType", buyType);
        intent.putExtra("productType", productCode);
        int length;
        // The current price is passed only when more than two tick points exist, using the last
        // one.
        if (tickData != null && (length = tickData.size()) > 2) {
            intent.putExtra("currentPrice", tickData.get(length - 1)
                    .getPrice());
        }
        // The sub-type comes from the highlighted tab: the second tab gives 1, the third gives 2,
        // and anything else gives 0.
        int selectedSubType = 0;
        if (selectedTab.getId() == R.id.config_tab2) {
            selectedSubType = 1;
        } else if (selectedTab.getId() == R.id.config_tab3) {
            selectedSubType = 2;
        }
        intent.putExtra("selectedSubType", selectedSubType);
        getActivity().startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling and clears points when the page leaves the screen.
        stopRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when the main activity's current tab is 0; the activity must be a
        // MainActivity.
        if (((MainActivity) getActivity()).getCurrentTab() == 0) {
            startRealtime();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden-state changes also arrive from the parent fragment, which forwards its own.
        if (hidden) {
            stopRealtime();
        } else {
            startRealtime();
        }
    }

    @Override
    public String getTitle() {
        return "买卖";
    }

    /** Compares dotted versions part by part as numbers, so "1.10" is above "1.9". */
    private static int compareVersions(String a, String b) {
        // Non-digits are removed from each part, and the leading 0 makes an empty part parse as 0.
        // Missing parts count as 0, so 1.2 equals 1.2.0, and 2.0-beta compares as 2.0. A digit run
        // too long for an int throws NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Must be set before handleHomeData reaches setActiveId or showNotice; Tab1Fragment sets it in
     * initPages.
     */
    public void setParentFragment(Tab1Fragment fragment) {
        parentFragment = fragment;
    }

    /**
     * A product's price now: the price, its change since the last close, today's open, high, low
     * and last close, and a new point on the curve; a reply for a product no longer selected is
     * dropped.
     */
    static class RealtimeCallback implements Callback<String> {
        private final Tab1Sub1Fragment fragment;
        private final String productCode;

        RealtimeCallback(Tab1Sub1Fragment fragment, String productCode) {
            this.fragment = fragment;
            this.productCode = productCode;
        }

        @Override
        public void success(String body, Response response) {
            // The flag is cleared before the staleness check, so even a dropped reply allows the
            // next request.
            fragment.realtimeRequested = false;
            // The reply is dropped when the fragment is detached, nothing is selected, or the
            // selected product's code differs from the requested one.
            if (fragment.getActivity() == null || fragment.selectedIndex < 0
                    || !productCode.equals(fragment.products.get(fragment.selectedIndex).code)) {
                return;
            }
            fragment.dismissProgress();
            try {
                JSONObject reply = new JSONObject(body);
                JSONObject data = reply.optJSONObject("data");
                // Only a reply with code 1000 and a data object is applied.
                if (!"1000".equals(reply.optString("code")) || data == null) {
                    return;
                }
                double price = data.getDouble("sell");
                double lastClose = data.getDouble("last_close");
                double high = data.getDouble("top");
                double low = data.getDouble("low");
                // Example: sell 101 and last close 100 give a change of +1 and +1% (1*100/100),
                // shown in red; any negative change is shown in green.
                double change = price - lastClose;
                int color = change >= 0 ? fragment.redColor : fragment.greenColor;
                fragment.priceText.setText(NumberFormatter.formatPrice(price));
                fragment.priceText.setTextColor(color);
                fragment.changeText.setText((change >= 0 ? "+" : "") + NumberFormatter.formatPrice(change)
                        + "  " + (change >= 0 ? "+" : "") + NumberFormatter.format(change * 100 / lastClose) + "%");
                fragment.changeText.setTextColor(color);
                fragment.openPriceText.setText(NumberFormatter.formatPrice(data.getDouble("open")));
                fragment.highPriceText.setText(NumberFormatter.formatPrice(high));
                fragment.lowPriceText.setText(NumberFormatter.formatPrice(low));
                fragment.closePriceText.setText(NumberFormatter.formatPrice(lastClose));
                // Appends the quote time and sell price as a curve point, passing last close, low
                // and high along with it.
                fragment.curveView.appendPoint(new TickItem(data.getLong("updatetime"), (float) price), (float) lastClose,
                        (float) low, (float) high);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Failure also clears the flag so that the next quote request can be sent.
            fragment.realtimeRequested = false;
            if (fragment.getActivity() != null) {
                fragment.dismissProgress();
            }
        }
    }

}
