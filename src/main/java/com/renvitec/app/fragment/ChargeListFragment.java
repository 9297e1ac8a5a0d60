/*
 * Paged list of income and expense records for the logged-in user, shown as a pager page. Once the
 * view is bound, refreshIfReady posts a refresh task to the swipe layout, and pulling to refresh
 * goes through RefreshListener. loadRecords computes the next record range from pageIndex and
 * pageSize and sends a signed request. ChargeListCallback receives this fragment for the result,
 * and the loadingMore flag allows only one request at a time.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.app.R;
import com.renvitec.app.adapter.SpaceItemDecoration;
import com.renvitec.app.model.ChargeRecord;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 收支明细 Fragment
public class ChargeListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private UserSession session;
    List<ChargeRecord> records;
    ChargeListAdapter adapter;
    private FragmentCallback callback;
    /**
     * Records requested per page; together with pageIndex it sets the startNo and endNo range.
     */
    int pageSize = 10;
    boolean loaded = false;
    SwipeRefreshLayout refreshLayout;
    boolean loadingMore = false;
    /**
     * The value -1 means no page has been loaded, so the next request starts at record 0.
     */
    int pageIndex = -1;
    boolean finished = false;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_list, null);
        this.session = new UserSession(getActivity());
        bindViews(view);
        // Called after bindViews so refreshLayout exists; a call before the view is created does
        // nothing.
        refreshIfReady();
        return view;
    }

    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), -1));
        adapter = new ChargeListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    // 已登录时触发刷新加载数据
    public void refreshIfReady() {
        // Needs both a bound layout and a logged-in session. The refresh is posted rather than run
        // directly, so it starts from the layout's message queue.
        if (refreshLayout != null && session.isLoggedIn()) {
            refreshLayout.post(new RefreshTask(this));
        }
    }


    // 分页加载收支明细数据
    final void loadRecords() {
        // While loadingMore is set, further calls return without sending, so at most one page
        // request is in flight until the flag is cleared.
        if (!loadingMore) {
            loadingMore = true;
        } else {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", session.getToken());
        params.put("trade_token", session.getTradeToken());
        JSONObject p = new JSONObject();
        try {
            p.put("type", "all");
            // For example, pageIndex -1 asks for 0 to 10 and pageIndex 0 asks for 10 to 20. endNo
            // is sent as a string, while startNo is a number.
            int from = (pageIndex + 1) * pageSize;
            int to = from + pageSize;
            p.put("startNo", from);
            p.put("endNo", to + "");
            // The range runs from a fixed start date to the current date from NumberFormatter.
            p.put("st", "2017-07-31");
            p.put("et", NumberFormatter.currentDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("p", p.toString());
        params.put("timestamp", System.currentTimeMillis() + "");
        // The timestamp is in place before signing, and the sign is added last.
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);
        ApiClient.getInstance().request(ChargeListRequest.class).params(params)
                .enqueue(new ChargeListCallback(this));
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Stored for use by this page's collaborators; no method here reads it.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public String getTitle() {
        return "收支明细";
    }
}
