/*
 * Shows the logged-in user's trade records in a pull-to-refresh list loaded in pages of ten.
 * onCreateView builds the list and calls refresh, which posts a refresh runnable only when the
 * view exists and the user is logged in. loadOrders builds a signed request from the session
 * tokens and a JSON range for the next page, and the loading flag keeps one request out at a time.
 * The reply goes to OrderHistoryCallback.
 */
package com.renvitec.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.app.R;
import com.renvitec.app.model.OrderItem;
import com.jaldafen.app.adapter.DividerDecoration;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单记录
 */
public class OrderHistoryFragment extends BaseFragment {
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    OrderAdapter adapter;
    List<OrderItem> orders = null;
    UserSession userSession;
    ViewPager viewPager;
    FragmentCallback callback;

    int pageSize = 10;
    /**
     * Index of the last page loaded. -1 means none, so the first request starts at record 0.
     */
    int pageIndex = -1;
    boolean loaded = false;
    boolean loading = false;
    boolean finished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, null);
        userSession = new UserSession(getActivity());
        initViews(view);
        refresh();
        return view;
    }

    private void initViews(View view) {
        //初始化
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setOnRefreshListener(new OrderRefreshListener(this));

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration dividerDecoration = new DividerDecoration(getActivity(), Color.WHITE);
        recyclerView.addItemDecoration(dividerDecoration);
        adapter = new OrderAdapter(this);

        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        // The null check makes a call before onCreateView do nothing, and a logged-out user gets
        // no request.
        if (refreshLayout != null && userSession.isLoggedIn()) {
            refreshLayout.post(new OrderRefreshRunnable(this));
        }
    }

    final void loadOrders() {
        if (!loading) {
            loading = true;
            String tradeToken = userSession.getTradeToken();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", userSession.getToken());
            params.put("trade_token", tradeToken);

            JSONObject pObj = new JSONObject();
            try {
                pObj.put("type", "all");
                // For example, pageIndex -1 and pageSize 10 give start 0 and end 10, and pageIndex
                // 0 gives 10 and 20.
                int start = (pageIndex + 1) * pageSize;
                int end = start + pageSize;
                pObj.put("startNo", start);
                // endNo is sent as a string, while startNo is sent as a number.
                pObj.put("endNo", "" + end);
                pObj.put("st", "2017-07-31");
                pObj.put("et", NumberFormatter.currentDate());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("p", pObj.toString());
            params.put("timestamp", "" + System.currentTimeMillis());

            // The sign covers token, trade_token, p and timestamp. It is added to the map
            // afterwards, so it is not part of its own input.
            String sign = NumberFormatter.sign(params);
            params.put("sign", sign);
            ApiClient.getInstance().request(OrderHistoryRequest.class)
                    .params(params)
                    .enqueue(new OrderHistoryCallback(this));
        }
    }

    @Override
    public String getTitle() {
        return "交易记录";
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
