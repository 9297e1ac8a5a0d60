/*
 * Paged coupon list for one status, or the detail of one coupon when couponId is set, shown as a
 * pager page. The view is only bound on creation; every onResume with both tokens resets paging
 * and calls loadCoupons. loadCoupons posts a refresh task to the swipe layout, builds a signed
 * request and chooses the detail or list endpoint. CouponListCallback receives this fragment, and
 * the loadingMore flag allows only one request at a time.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvitec.app.R;
import com.renvitec.app.model.Coupon;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends BaseFragment {
    SwipeRefreshLayout refreshLayout;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    List<Coupon> coupons;
    CouponAdapter adapter;
    String couponId;
    int couponType; // 0 未使用, 1 已失效
    UserSession session;
    int pageSize = 10;
    /**
     * Set only when setCouponType chooses type 1.
     */
    boolean needsRefresh = false;
    boolean loadingMore = false;
    /**
     * The value -1 means nothing is loaded yet, so the next request starts at record 0;
     * refreshIfLoggedIn resets it to -1.
     */
    int pageIndex = -1;
    /**
     * Default of 5, replaced in bindViews by the list_item_spacing dimension converted to whole
     * pixels.
     */
    int itemSpacing = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupons, null);
        this.session = new UserSession(getActivity());
        bindViews(view);
        return view;
    }

    // 初始化列表
    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.couponSwipeRefresh);
        refreshLayout.setOnRefreshListener(new CouponRefreshListener(this));
        emptyContainer = (FrameLayout) view.findViewById(R.id.emptyContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.couponRecycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 初始化布局管理器和间距
        itemSpacing = (int) getResources().getDimension(R.dimen.list_item_spacing);
        // 初始化Adapter
        adapter = new CouponAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from its first page every time the page resumes, not just on
        // creation.
        refreshIfLoggedIn();
    }

    // 已登录时显示容器并加载代金券列表
    final void refreshIfLoggedIn() {
        // Both tokens are required; otherwise the list is not loaded and emptyContainer keeps its
        // current visibility.
        if (!TextUtils.isEmpty(session.getToken())
                && !TextUtils.isEmpty(session.getTradeToken())) {
            emptyContainer.setVisibility(View.VISIBLE);
            pageIndex = -1;
            loadCoupons();
        }
    }


    // 加载数据
    final void loadCoupons() {
        // A call made while loadingMore is set returns before any request, so a resume during an
        // earlier load does not start a second one.
        if (!loadingMore) {
            loadingMore = true;
        } else {
            return;
        }
        // 调用刷新控件
        refreshLayout.post(new CouponRefreshTask(this));
        // The refresh indicator is posted before the request is built, so it shows even if
        // building fails.
        String tradeToken = session.getTradeToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", session.getToken());
        params.put("trade_token", tradeToken);
        JSONObject p = new JSONObject();
        try {
            // A non-empty couponId takes precedence over couponType and also switches the request
            // to the detail endpoint below.
            if (!TextUtils.isEmpty(this.couponId)) {
                // 指定了代金券id时只查询该券
                p.put("couponId", couponId);
            } else if (couponType == 0) {
                // Type 0 is sent as couponType 1 and type 1 as couponType 3; any other type sends
                // no couponType.
                p.put("couponType", 1);
            } else if (couponType == 1) {
                p.put("couponType", 3);
            }
            // For example, pageIndex -1 gives 0 to 10 and pageIndex 1 gives 20 to 30. Unlike the
            // charge list, endNo is sent as a number.
            int from = (pageIndex + 1) * pageSize;
            p.put("startNo", from);
            p.put("endNo", from + pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("p", p.toString());
        params.put("timestamp", System.currentTimeMillis() + "");
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);
        ApiClient client = ApiClient.getInstance();
        // Both endpoints share CouponListCallback, so it handles both result shapes through this
        // fragment.
        if (!TextUtils.isEmpty(this.couponId)) {
            client.request(CouponDetailRequest.class).params(params).enqueue(new CouponListCallback(this));
        } else {
            client.request(CouponListRequest.class).params(params).enqueue(new CouponListCallback(this));
        }
    }


    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    /**
     * Set this before the adapter asks for titles, since getTitle reads couponType.
     */
    public void setCouponType(int type) {
        this.couponType = type;
        if (couponType == 1) {
            needsRefresh = true;
        }
    }

    @Override
    public String getTitle() {
        // Any type other than 0 is labelled 已失效.
        return couponType == 0 ? "未使用" : "已失效";
    }
}
