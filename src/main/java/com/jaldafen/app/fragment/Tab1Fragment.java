/*
 * Builds the home tab: it requests a home configuration and a list of ten masters, then fills
 * banners, product pages, shortcut icons, a notice badge and master rows from the replies. Both
 * requests start in onCreateView and come back through the single onResponse callback, which tells
 * them apart by request code: 1 for masters, 2 for the configuration. The parsed configuration is
 * held in homeModel and applied by bindHomeData. Banner and icon taps route their links the same
 * way as the mid banner. The notice badge and the chat icon handler share state through
 * PreferenceStore keys.
 */
package com.jaldafen.app.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.activity.MasterDetailActivity;
import com.jaldafen.app.activity.MasterListActivity;
import com.jaldafen.app.activity.WebViewActivity;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.entity.Home4Icon;
import com.jaldafen.app.entity.HomeJumpItem;
import com.jaldafen.app.entity.HomeModel;
import com.jaldafen.app.entity.MasterEntity;
import com.jaldafen.app.entity.SymbolInfo;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.network.ResponseCallback;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.ImageLoader;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.widget.CirclePageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the chat icon, both master entry views and each master row,
 * and as the response callback for both network requests.
 */
public class Tab1Fragment extends Fragment implements OnClickListener, ResponseCallback {
    private ViewPager topBannerPager, productPager;
    private CirclePageIndicatorView topBannerIndicator , productIndicator;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private LinearLayout masterContainer;
    private ImageView midBannerView, chatIcon;
    private View maskView, statusBarView;
    private TextView unreadMessageText, masterEntryButton;

    private HomeModel homeModel;
    /**
     * Masters from the last non-empty list reply. Its size decides whether a pull-to-refresh asks
     * for the list again.
     */
    private List<MasterEntity> masters = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Becomes true once MainActivity accepts a pop-up item. After that, later configuration loads
     * skip the pop-up step for this fragment's lifetime.
     */
    private boolean popUpShown = false;
    /**
     * Scroll distance in pixels over which the status bar background fades in. It is set only on
     * KitKat and later, where the scroll listener that reads it is installed.
     */
    private int scrollFadeDistance;

    /**
     * Four fixed icon slots. Each one gets an IconViewHolder in initViews, so at most four
     * configuration icons can be shown.
     */
    private int[] iconLayoutIds = new int[] {R.id.tab1_icon_layout1, R.id.tab1_icon_layout2, R.id.tab1_icon_layout3, R.id.tab1_icon_layout4};
    private List<IconViewHolder> iconHolders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tab1, null);
        initViews(contentView);

        // Posted rather than called directly, so the spinner is switched on after the layout has
        // been attached. The configuration reply (code 2) turns it off again.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Both requests are fired at once and may return in either order. Each one touches only
        // its own views in onResponse.
        requestInitData();
        requestMasterList();

        return contentView;
    }

    private void requestInitData() {
        Map<String, String> params = new HashMap<>();
        // Request code 2 routes this reply to the configuration branch of onResponse.
        ApiClient.request("app/dataConfiguration/init", params, 2, this);
    }

    private void initViews(View view) {
        topBannerPager = (ViewPager) view.findViewById(R.id.tab1_top_banner_viewpager);
        topBannerIndicator = (CirclePageIndicatorView) view.findViewById(R.id.tab1_top_banner_indicator);
        topBannerIndicator.setFillColor(getResources().getColor(R.color.blue));
        topBannerIndicator.setGrayDotColor(getResources().getColor(R.color.color8));

        productPager = (ViewPager) view.findViewById(R.id.tab1_product_viewpager);
        // A limit of 10 keeps up to ten product pages on each side of the current one alive, so
        // their fragments are not torn down while paging.
        productPager.setOffscreenPageLimit(10);
        productIndicator = (CirclePageIndicatorView) view.findViewById(R.id.tab1_product_indicator);
        productIndicator.setFillColor(getResources().getColor(R.color.blue));
        productIndicator.setGrayDotColor(getResources().getColor(R.color.color8));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.tab1_swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestInitData();
                // The master list is fetched again only if no masters have loaded yet. Once rows
                // exist, a refresh reloads only the configuration.
                if (masters.size() == 0) {
                    requestMasterList();
                }
            }
        });

        scrollView = (NestedScrollView) view.findViewById(R.id.tab1_scroll_view);
        masterContainer = (LinearLayout) view.findViewById(R.id.tab1_master_container);
        midBannerView = (ImageView) view.findViewById(R.id.tab1_mid_banner);
        maskView = view.findViewById(R.id.tab1_mask_view);
        LayoutParams lp = maskView.getLayoutParams();
        // Makes the mask cover the screen height minus 52 dp. It starts fully opaque and fades out
        // after the first successful configuration load.
        lp.height = getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(getActivity(), 52);
        maskView.setLayoutParams(lp);
        unreadMessageText = (TextView) view.findViewById(R.id.message_unread_tv);
        chatIcon = (ImageView) view.findViewById(R.id.tab1_chat_iv);
        chatIcon.setOnClickListener(this);
        masterEntryButton = (TextView) view.findViewById(R.id.tab1_master_entry2);
        masterEntryButton.setOnClickListener(this);
        view.findViewById(R.id.tab1_master_entry1).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView = view.findViewById(R.id.tab1_status_bar);
            scrollFadeDistance = AppUtils.dpToPx(getActivity(), 200);

            // size the status bar background to the status bar height
            FrameLayout.LayoutParams statusBarLP = (FrameLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarLP.height = AppUtils.getStatusBarHeight(getActivity());
            statusBarView.setLayoutParams(statusBarLP);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Alpha grows linearly with scroll. For example, scrolling half of the 200 dp
                    // fade distance gives alpha 0.5, and anything past it is clamped to 1.
                    float fraction = (float) scrollY / scrollFadeDistance;
                    fraction = fraction > 1f ? 1f : fraction;
                    statusBarView.setAlpha(fraction);
                }
            });


            FrameLayout.LayoutParams chatIconLp = (FrameLayout.LayoutParams) chatIcon.getLayoutParams();
            // Pushes the chat icon down by the status bar height, so it sits below the status bar
            // that the content is drawn behind.
            chatIconLp.setMargins(0, AppUtils.getStatusBarHeight(getActivity()), AppUtils.dpToPx(getActivity(), 3), 0);

            FrameLayout.LayoutParams messageLP = (FrameLayout.LayoutParams) unreadMessageText.getLayoutParams();
            // Keeps the unread badge 2 dp lower than the chat icon's top offset and 9 dp from the
            // right edge, so it overlaps the icon's corner.
            messageLP.setMargins(0, AppUtils.getStatusBarHeight(getActivity()) + AppUtils.dpToPx(getActivity(), 2), AppUtils.dpToPx(getActivity(), 9), 0);
        }

        // setup home icons
        int iconCount = iconLayoutIds.length;
        // The holders are created in the same order as iconLayoutIds, which is the order
        // configuration icons are assigned in bindHomeData.
        for (int i = 0; i < iconCount; i++) {
            View iconLayout = view.findViewById(iconLayoutIds[i]);
            IconViewHolder holder = new IconViewHolder(iconLayout);
            iconHolders.add(holder);
        }
    }

    private void requestMasterList() {
        Map<String, String> param = new HashMap<>();
        param.put("limit","10");
        param.put("offset", "0");
        param.put("master_type", "0");
        param.put("sort_by", "last_total_profit_rate");
        // Request code 1 routes this reply to the master branch of onResponse.
        ApiClient.request("api/third/master/list", param, 1, this);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        if (requestCode == 1) {
            if (!response.isFailed()) {
                try {
                    JSONArray list = response.getData().optJSONObject("data").optJSONArray("records");
                    int size = list.length();
                    int i = 0;

                    // Old rows are cleared only when the reply has records. An empty list leaves
                    // the previous masters and rows on screen.
                    if (size > 0) {
                        masters.clear();
                        masterContainer.removeAllViews();
                    }

                    // Each record becomes a MasterEntity kept in masters and an inflated row. A
                    // JSONException stops the loop, which keeps the rows already added and skips
                    // showing the entry button.
                    for (; i < size; i++) {
                        JSONObject master = list.getJSONObject(i);
                        MasterEntity masterEntity = new MasterEntity(master);
                        masters.add(masterEntity);
                        addMasterItem(masterEntity);
                    }
                    // The "all masters" entry appears after any reply that parses, even one with
                    // zero records.
                    masterEntryButton.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toaster.getInstance().show("无法获取高手列表");
            }

        } else if (requestCode == 2) {
            // The spinner is always stopped 300 ms after a configuration reply, whether it
            // succeeded or failed.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 300);
            if (response.isFailed()) {
                Toaster.getInstance().show(response.getMessage());
                // On failure the spinner is stopped at once as well. The delayed call above then
                // has nothing left to do.
                refreshLayout.setRefreshing(false);
            } else {
                JSONObject result = response.getData().optJSONObject("result");
                // A success reply with no "result" object leaves homeModel and every bound view
                // unchanged.
                if (result != null) {
                    homeModel = new HomeModel(result);
                    bindHomeData();

                    // The mask is faded only while it is still fully opaque, so the 500 ms fade
                    // runs just once, after the first usable configuration.
                    if (maskView.getAlpha() == 1f) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
                        objectAnimator.setDuration(500);
                        objectAnimator.setInterpolator(new LinearInterpolator());
                        objectAnimator.start();
                    }
                }
            }
        }
    }

    private void bindHomeData() {
        // Only the first load creates the banner adapter from the banner list. Later loads just
        // notify the existing adapter.
        if (topBannerPager.getAdapter() == null) {
            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(homeModel.getTopBanners());
            topBannerPager.setAdapter(pagerAdapter);
            topBannerIndicator.setViewPager(topBannerPager);
        } else {
            topBannerPager.getAdapter().notifyDataSetChanged();
        }

        // home product
        if (productPager.getAdapter() == null) {
            List<SymbolInfo> symbolInfos = homeModel.getHomeDefaultProds();
            List<BaseFragment> pages = new ArrayList<>();

            // Ceiling division into pages of three. For example, 7 products give (6)/3+1 = 3 pages
            // covering 0–3, 3–6 and 6–7. With 0 products, Java division gives (-1)/3 = 0, so there
            // is one empty page.
            int pageCount = (symbolInfos.size() - 1) / 3 + 1;
            int i;
            List<SymbolInfo> subList;
            int toIndex;
            int fromIndex;

            for (i = 0; i < pageCount; i++) {
                fromIndex = i * 3;
                toIndex = fromIndex + 3;
                if (toIndex > symbolInfos.size()) {
                    toIndex = symbolInfos.size();
                }
                // subList returns a view backed by the model's list, and each page fragment keeps
                // its own slice.
                subList = symbolInfos.subList(fromIndex, toIndex);
                Tab1ProductItemFragment fragment = new Tab1ProductItemFragment();
                fragment.setSymbols(subList);
                pages.add(fragment);
            }

            CommonFragmentAdapter fragmentAdapter = new CommonFragmentAdapter(getActivity().getSupportFragmentManager(), pages);
            productPager.setAdapter(fragmentAdapter);
            productIndicator.setViewPager(productPager);
        }

        // pop up
        if (!popUpShown) {
            List<HomeJumpItem> items = homeModel.getPopUpImages();
            MainActivity activity = (MainActivity) getActivity();
            // Items are offered from the last to the first, and the scan stops at the first one
            // MainActivity handles. If none is handled, the next configuration load tries again.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (activity.handleHomeJump(items.get(i))) {
                    popUpShown = true;
                    break;
                }
            }
        }

        // mid banner
        ImageLoader.load(homeModel.getMidBanner().getImageUrl(), midBannerView);
        // The listener reads homeModel when the tap happens, so after a refresh it follows the
        // newest mid banner link.
        midBannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String linkUrl = homeModel.getMidBanner().getLinkUrl();
                // Links starting with "jaldafen" go to the activity's deep link handler. Every
                // other link opens in WebViewActivity.
                if (linkUrl.startsWith("jaldafen")) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.handleDeepLink(Uri.parse(linkUrl));
                } else {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webActivityUrl", linkUrl);
                    startActivity(intent);
                }
            }
        });

        // message
        PreferenceStore store = new PreferenceStore(getActivity());
        JSONObject noticeObj = homeModel.getGlobalNoticeObj();
        if (noticeObj != null) {
            String id = noticeObj.optString("id");
            String count = noticeObj.optString("count");
            // The latest notice id and count are saved every time. The chat icon handler reads
            // currentMessageId to mark the notice as seen.
            store.setString("currentMessageId", id);
            store.setString("currentMessageCount", count);
            String lastDisplayId = store.getString("lastDisplayMessageId");
            // The badge and red dot show only when this notice id differs from the one last opened
            // through the chat icon.
            if (!id.equals(lastDisplayId)) {
                unreadMessageText.setText(count);
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setRedDotVisible(true);
            }
        }

        // charge
        JSONObject noticeCharge = homeModel.getNoticeChargeObj();
        if (noticeCharge != null) {
            // The charge notice is only saved here as JSON text for other screens to read; nothing
            // on this tab uses it.
            store.setString("noticeCharge", noticeCharge.toString());
        }

        // icon list
        int iconReadyCount = iconHolders.size();
        List<Home4Icon> icons = homeModel.getHomeIconList();
        // Slots beyond the number of configuration icons are bound with null, which hides them.
        // For example, 3 icons leave the fourth slot invisible.
        for (int i = 0; i < iconReadyCount; i++) {
            IconViewHolder holder = iconHolders.get(i);
            if (i < icons.size()) {
                holder.bind(icons.get(i));
            } else {
                holder.bind(null);
            }
        }
    }

    private void addMasterItem(MasterEntity master) {
        // The inflater is created on first use and reused for every later row.
        if (inflater == null) {
           inflater =  LayoutInflater.from(getActivity());
        }
        View itemView = inflater.inflate(R.layout.item_master_rank, null);
        // The tag holds the master's user code. onClick reads it back to open that master's detail
        // page.
        itemView.setTag(master.getUserCode());
        itemView.setOnClickListener(this);
        TextView masterName = (TextView) itemView.findViewById(R.id.master_name);
        masterName.setText(master.getUserName());
        TextView masterRate = (TextView) itemView.findViewById(R.id.master_profit_rate);
        masterRate.setText(AppUtils.formatPriceTwoDecimals(master.getProfitRate()) + "%");
        TextView copyCount = (TextView) itemView.findViewById(R.id.master_copy_count);
        copyCount.setText(master.getHistoryCopyCount() + "");
        TextView maxRetract = (TextView) itemView.findViewById(R.id.master_max_retract);
        TextView winRate = (TextView) itemView.findViewById(R.id.master_win_rate);
        maxRetract.setText(master.getMaxRetract() + "");
        winRate.setText(master.getThirtyWinRate() + "%");
        ImageView headView = (ImageView) itemView.findViewById(R.id.master_head);
        // The avatar URL is built from the user code with an _80.jpg suffix.
        ImageLoader.loadWithId("https://www.avatar.example/avatar/" + master.getUserCode() + "_80.jpg", headView, 0L);
        masterContainer.addView(itemView);
    }

    @Override
    public void onClick(View v) {
        Intent deliver = null;
        switch (v.getId()) {
            // Row clicks reach here through the listener set in addMasterItem. The row's tag
            // supplies the user code extra.
            case R.id.master_click_layout:
                deliver = new Intent(getActivity(), MasterDetailActivity.class);
                deliver.putExtra("extraUserCode", v.getTag().toString());
                break;
            case R.id.tab1_master_entry1:
            case R.id.tab1_master_entry2:
                deliver = new Intent(getActivity(), MasterListActivity.class);
                break;

            case R.id.tab1_chat_iv:
                deliver = new Intent(getActivity(), WebViewActivity.class);
                deliver.putExtra("webActivityUrl", "https://h5.app.example/notice/index.html");
                PreferenceStore store = new PreferenceStore(getActivity());
                String messageId = store.getString("currentMessageId");
                // Opening the notices records the current notice id as seen and hides the red dot.
                // The next configuration load then keeps the badge hidden for that id.
                if (!TextUtils.isEmpty(messageId)) {
                    store.setString("lastDisplayMessageId", messageId);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setRedDotVisible(false);
                }
                break;
        }

        // Clicks on views with other ids leave deliver null, and no activity is started.
        if (deliver != null) {
            getActivity().startActivity(deliver);
        }
    }

    /**
     * Creates one ImageView per banner up front and reuses it, so each page is a fixed view rather
     * than a newly built one.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private List<HomeJumpItem> banners;
        private List<ImageView> bannerViews = new ArrayList<>();

        public BannerPagerAdapter(final List<HomeJumpItem> banners) {
            this.banners = banners;
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the view's tag, which is set in the constructor and
                    // set again in instantiateItem.
                    int position = Integer.parseInt(v.getTag().toString());
                    HomeJumpItem item = banners.get(position);
                    String linkUrl = item.getLinkUrl();
                    if (linkUrl.startsWith("jaldafen")) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.handleDeepLink(Uri.parse(linkUrl));
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("webActivityUrl", linkUrl);
                        startActivity(intent);
                    }
                }
            };
            int size = banners.size();
            for (int i = 0; i < size; i++) {
                ImageView bannerView = new ImageView(getActivity());
                bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bannerView.setOnClickListener(clickListener);
                bannerView.setTag(i);
                bannerViews.add(bannerView);
            }
        }

        @Override
        public int getCount() {
            // The count comes from the views created in the constructor, so it reflects the banner
            // list the adapter was built with.
            return bannerViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page's view itself, so identity is enough to match a
            // view to its page.
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the pager. It stays in bannerViews and is added again
            // when the page comes back.
            container.removeView(bannerViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = bannerViews.get(position);
            // The tag is cleared while the image load starts and set back to the position
            // afterwards, so a click can still parse the index.
            view.setTag(null);
            ImageLoader.loadWithTimestamp(banners.get(position).getImageUrl(), view);
            container.addView(view);

            // adjust the banner index
            view.setTag(position);
            return view;
        }
    }

    /**
     * Expects each icon layout to be a LinearLayout with the icon image as child 0 and the title
     * as child 1.
     */
    class IconViewHolder {
        public LinearLayout layout;
        public ImageView iconImage;
        public TextView titleText;

        public IconViewHolder(View v) {
            layout = (LinearLayout) v;
            iconImage = (ImageView) layout.getChildAt(0);
            titleText = (TextView) layout.getChildAt(1);
        }

        public void bind(final Home4Icon icon) {
            if(icon == null) {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the other icons do
                // not shift. Removing the listener makes the hidden slot ignore taps.
                layout.setVisibility(View.INVISIBLE);
                layout.setOnClickListener(null);
            } else {
                layout.setVisibility(View.VISIBLE);
                titleText.setText(icon.getText());
                ImageLoader.load(icon.getIconUrl(), iconImage);
                // A new listener is made on each bind and captures this icon. It routes links like
                // the banners and also passes the icon text as the web page title.
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String linkUrl = icon.getLinkUrl();
                        if (linkUrl.startsWith("jaldafen")) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.handleDeepLink(Uri.parse(linkUrl));
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("webActivityUrl", linkUrl);
                            intent.putExtra("webActivityTitle", icon.getText());
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Lets code outside the fragment show or hide the unread count badge. Hiding uses INVISIBLE,
     * so the badge keeps its place in the layout.
     */
    public void setUnreadVisible(boolean visible) {
        if (visible) {
            unreadMessageText.setVisibility(View.VISIBLE);
        } else {
            unreadMessageText.setVisibility(View.INVISIBLE);
        }
    }
}
