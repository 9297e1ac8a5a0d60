/*
 * Shows one paged list of coupons, picked by setType before the view is built, and lets the user
 * act on each one from its button. loadData asks the list endpoint for 10 records at a time. Every
 * reply comes back through onResponse, which tells list replies (tag equal to type, 0 to 2) apart
 * from receive (1000) and exchange (999) replies. The fields coupons, page, loading, allLoaded and
 * reloadPending are shared between the request side, onResponse and the adapter. Binding the
 * footer row at the end of the list asks for the next page.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.ChargeDepositActivity;
import com.jaldafen.app.activity.CouponListActivity;
import com.jaldafen.app.activity.EditInfoActivty;
import com.jaldafen.app.activity.MasterListActivity;
import com.jaldafen.app.adapter.PlaceholderHolder;
import com.jaldafen.app.entity.CouponItemModel;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends BaseFragment {

    /**
     * Stays null until the first successful list reply; while it is null getItemCount returns 0,
     * so the adapter never reads it.
     */
    private List<CouponItemModel> coupons;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    // 0: 可领取
    // 1: 有效的
    // 2: 历史的
    private int type = 0;
    /**
     * Allows only one list request out at a time; it is cleared only when a list reply (any tag
     * but 1000 and 999) comes in.
     */
    private boolean loading = false;
    /**
     * Set once the number of items held reaches record_count; while set, the footer neither spins
     * nor asks for more.
     */
    private boolean allLoaded = false;
    /**
     * Index of the last page added, with -1 meaning nothing is kept yet; the next offset is (page
     * + 1) * 10, e.g. page 1 gives offset 20.
     */
    private int page = -1;
    /**
     * Marks the reply now in flight as stale; set by refresh when a request is already out.
     */
    private boolean reloadPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon, null);

        initViews(rootView);

        // Queued on the view's message queue instead of being called directly, so the spinner is
        // switched on after the layout is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // page is still -1 here, so the first request uses offset 0.
        loadData();

        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.coupon_swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.coupon_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initAdapter();

        recyclerView.setAdapter(adapter);
    }

    /**
     * Resetting page to -1 makes the next list response clear the old items before adding the new
     * ones. A request still out was sent for the old list, so its reply is dropped and the first
     * page is asked for once it is in.
     */
    public void refresh() {
        page = -1;
        allLoaded = false;
        reloadPending = loading;
        refreshLayout.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        // A call made while a request is out is dropped, not queued; refresh relies on
        // reloadPending for that case.
        if (!loading) {
            loading = true;
            Map<String, String> params = new HashMap<String, String>();
            int offset = (page + 1) * 10;
            params.put("limit", "10");
            params.put("offset", offset + "");
            // type 0 uses a separate endpoint and sends no type parameter; 1 and 2 share one
            // endpoint told apart by this value.
            if (type != 0) {
                params.put("type", type + "");
            }

            String url = "api/third/bonus";
            if (type == 0) {
                url = "api/third/bonus/index";
            }
            // The tag is the list type, so the reply lands in the last branch of onResponse.
            ApiClient.request(url, params, type, CouponListFragment.this);
        }
    }

    private void receiveBonus(int id) {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        // Tag 1000 marks a receive reply in onResponse.
        ApiClient.request("api/third/bonus/receive", params, 1000, CouponListFragment.this);
    }

    private void exchangeBonus(int id) {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        // Tag 999 marks an exchange reply in onResponse.
        ApiClient.request("api/third/bonus/exchange", params, 999, CouponListFragment.this);
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int tag) {
        super.onResponse(apiResponse, tag);
        if (tag == 1000) { // 领取
            if (apiResponse.isFailed()) { // 失败
                showToast(apiResponse.getMessage());
            } else { // 成功
                JSONObject json = apiResponse.getData();
                String message = json.optString("message");
                showToast(TextUtils.isEmpty(message) ? "领取成功" : message);
                refreshLayout.setRefreshing(true);
                refresh();
                // 切换到已领取的界面
                CouponListActivity couponListActivity = (CouponListActivity) getActivity();
                couponListActivity.switchTab(1);
            }
        } else if (tag == 999) { // 兑换
            if (apiResponse.isFailed()) { // 失败
                showToast(apiResponse.getMessage());
            } else { // 成功
                JSONObject json = apiResponse.getData();
                String message = json.optString("message");
                showToast(TextUtils.isEmpty(message) ? "兑换成功" : message);
                refreshLayout.setRefreshing(true);
                refresh();
                // 切换到记录界面
                CouponListActivity couponListActivity = (CouponListActivity) getActivity();
                couponListActivity.switchTab(2);
            }
        } else { // 加载数据
            // loading is cleared before anything else so that refresh below can send its request.
            refreshLayout.setRefreshing(false);
            loading = false;
            // The reply was asked for before a refresh, so it is dropped and the first page is
            // requested again.
            if (reloadPending) {
                refresh();
            } else if (apiResponse.isFailed()) {
                showToast(apiResponse.getMessage());
            } else {
                JSONObject dataJson = apiResponse.getData();
                try {
                    if (coupons == null) {
                        coupons = new ArrayList<CouponItemModel>();
                    }
                    // page -1 means a fresh load, so the old items are replaced, not added to.
                    if (page == -1) {
                        coupons.clear();
                    }
                    // page moves on only after a successful reply, so a failed request is retried
                    // at the same offset next time.
                    page++;
                    JSONObject json = dataJson.optJSONObject("data");
                    int recordCount = json.optInt("record_count", 0);
                    JSONArray array = json.optJSONArray("records");
                    if (array != null) {
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject item = array.getJSONObject(i);
                            CouponItemModel coupon = new CouponItemModel(item);
                            coupons.add(coupon);
                        }
                    }
                    // With record_count 25, three pages of 10, 10 and 5 give 25 items, so
                    // allLoaded is set; a missing count reads as 0 and ends paging after any page.
                    if (coupons.size() >= recordCount) {
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initAdapter() {
        // Rows are a placeholder when the list is empty, otherwise one row per coupon, plus a
        // footer row only when there are 4 or more coupons.
        adapter = new RecyclerView.Adapter() {

            private LayoutInflater inflater;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Created on first use from the host activity, then reused for every row.
                if (inflater == null) {
                    inflater = LayoutInflater.from(getActivity());
                }
                View itemView;
                RecyclerView.ViewHolder vh;
                if (viewType == 2) { // 加载更多
                    itemView = inflater.inflate(R.layout.list_end, parent, false);
                    vh = new LoadMoreViewHolder(itemView);
                } else if (viewType == 3) { // 优惠券
                    itemView = inflater.inflate(R.layout.coupon_item, parent, false);
                    vh = new CouponViewHolder(itemView);
                } else if (viewType == 4) {
                    itemView = inflater.inflate(R.layout.coupon_item, parent, false);
                    vh = new CouponViewHolder(itemView);
                } else { // 没有数据占位
                    itemView = inflater.inflate(R.layout.empty_coupon, parent, false);
                    vh = new PlaceholderHolder(itemView);
                }
                return vh;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof CouponViewHolder) {
                    ((CouponViewHolder) holder).bindData(position);
                } else if (holder instanceof LoadMoreViewHolder) {
                    if (allLoaded) { // 没有更多数据
                        ((LoadMoreViewHolder) holder).progress.stop();
                        ((LoadMoreViewHolder) holder).bottomLayout.setVisibility(View.GONE);
                        ((LoadMoreViewHolder) holder).allLoadedText.setVisibility(View.VISIBLE);
                    } else { // 还有更多数据
                        ((LoadMoreViewHolder) holder).progress.start();
                        ((LoadMoreViewHolder) holder).bottomLayout.setVisibility(View.VISIBLE);
                        ((LoadMoreViewHolder) holder).allLoadedText.setVisibility(View.GONE);
                    }
                    // The footer is always the last row, so binding it means the list was scrolled
                    // to the end; loadData ignores the call while a request is out.
                    if (position == getItemCount() - 1) { // 加载更多
                        if (!allLoaded) {
                            loadData();
                        }
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (coupons.size() == 0) {
                    return 1; // 显示占位
                }
                // The footer sits just past the last coupon: with 5 coupons, positions 0 to 4 are
                // coupons and 5 is the footer.
                if (coupons.size() >= 4) {
                    if (position == coupons.size()) {
                        return 2; // 加载更多
                    }
                }
                return 3; // 优惠券
            }

            @Override
            public int getItemCount() {
                if (coupons == null) {
                    return 0;
                }
                if (coupons.size() == 0) {
                    return 1; // 显示占位
                }
                // No footer below 4 items, so scrolling cannot ask for another page then.
                if (coupons.size() < 4) {
                    return coupons.size();
                }
                return coupons.size() + 1; // 多一个是显示加载更多
            }
        };
    }

    /**
     * Must be called before onCreateView, because the first request and the title both read type.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getTitle() {
        if (type == 0) {
            return "可领红包";
        } else if (type == 1) {
            return "我的红包";
        } else {
            return "红包记录";
        }
    }

    /**
     * The same button either receives, jumps to a screen or exchanges, chosen by the list type and
     * the status text that bindData set on it.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView desc;
        TextView dateTime;
        Button goButton;

        public CouponViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.coupon_name);
            desc = (TextView) itemView.findViewById(R.id.coupon_desc);
            dateTime = (TextView) itemView.findViewById(R.id.coupon_date_time);
            goButton = (Button) itemView.findViewById(R.id.coupon_go_btn);

            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coupon was stored on the button as its tag by bindData.
                    CouponItemModel coupon = (CouponItemModel) v.getTag();
                    int id = coupon.getId();

                    if (type == 0) {
                        // For type 0, any status text other than this literal sends a receive
                        // request.
                        if (!"已领取".equals(goButton.getText().toString())) {
                            receiveBonus(id);
                        }
                    } else if (type == 1) {
                        // For type 1, this literal opens a screen picked by the redirect code (1,
                        // 2 or 6; other codes do nothing), and any other text sends an exchange
                        // request; type 2 does nothing on click.
                        if ("去完成".equals(goButton.getText().toString())) {
                            // 跳转到相应的页面
                            if (coupon.getRedirect() == 1) { // 补资料
                                Intent intent = new Intent(getActivity(), EditInfoActivty.class);
                                startActivity(intent);
                            } else if (coupon.getRedirect() == 2) { // 充值
                                Intent intent = new Intent(getActivity(), ChargeDepositActivity.class);
                                startActivity(intent);
                            } else if (coupon.getRedirect() == 6) {
                                Intent intent = new Intent(getActivity(), MasterListActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            exchangeBonus(id);
                        }
                    }
                }
            });
        }

        public void bindData(int position) {
            // Coupon rows come first in the adapter, so the position is also the index into
            // coupons.
            CouponItemModel coupon = coupons.get(position);

            // Type 0 shows the coupon name and the end of the time to receive it; the other types
            // show the bonus name and the end of its valid time.
            String nameStr = type == 0 ? coupon.getName() : coupon.getBonusName();
            // Parsed as HTML so that the amount is drawn in its own colour after the name.
            name.setText(
                    Html.fromHtml(nameStr + " <font color='#e23335'>$" + coupon.getAmount() + "</font>"));
            desc.setText(coupon.getPayConditionDesc());
            long endTime = type == 0 ? coupon.getAcquireEnd() : coupon.getValidEnd();
            dateTime.setText(AppUtils.formatDateTime(endTime));

            goButton.setTag(coupon);

            // Only history rows change the background; one fragment only ever holds one type, so
            // recycled rows never need it set back.
            if (type == 2) {
                goButton.setBackgroundResource(R.drawable.corner_gray2);
            }

            goButton.setText(coupon.getStatusName());

        }
    }

    /**
     * Holds the footer views, whose spinner and text are switched by onBindViewHolder depending on
     * allLoaded.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        ProgressImageView progress;
        TextView infoText;
        View bottomLayout;
        TextView allLoadedText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.end_info_tv);
            bottomLayout = itemView.findViewById(R.id.end_bottom_layout);
            allLoadedText = (TextView) itemView.findViewById(R.id.end_all_loaded_tv);
            progress = (ProgressImageView) itemView.findViewById(R.id.end_progress);
        }
    }
}
