/*
 * Shows a pull-to-refresh list of news items loaded page by page from the server. rtpType decides
 * both the look, with a white divider except in the RealTime format, and where parseNews finds the
 * items in a reply. loadPage sends one NewsRequest at a time, guarded by the loading flag. A
 * RealTime list loads as soon as its view is made; other lists wait for refresh.
 */
package com.renvitec.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvitec.app.R;
import com.renvitec.app.model.NewsItem;
import com.jaldafen.app.adapter.DividerDecoration;
import com.renvitec.app.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment {
    SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    NewsListAdapter adapter;
    private String title;

    String newsType;
    /**
     * Must be set before onCreateView, because initViews and the first load both read it.
     */
    String rtpType = "NewsListV2";

    List<NewsItem> newsList;
    /**
     * The last page loaded. The request asks for page + 1, so the first request is for page 1.
     */
    int page = 0;
    boolean finished = false;
    boolean loading = false;
    boolean refreshPending = false;

    View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, null);
        initViews(view);
        if ("RealTime".equals(rtpType)) {
            refresh();
        }
        return view;
    }

    public void refresh() {
        // Only a null or empty list starts a load; a list that already has items is left as it is.
        if (newsList == null || newsList.size() == 0) {
            refreshLayout.post(new AutoRefresh(this));
            loadPage();
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(Color.parseColor("#222222"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Every format except RealTime gets a white divider between items.
        if (!"RealTime".equals(rtpType)) {
            DividerDecoration dividerDecoration = new DividerDecoration(getActivity(), Color.WHITE);
            recyclerView.addItemDecoration(dividerDecoration);
        }
        adapter = new NewsListAdapter(this);
        clickListener = new NewsClickListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new NewsRefreshListener(this));
    }

    final void loadPage() {
        // A call made while loading is true sends nothing.
        if (!loading) {
            loading = true;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("rtp", rtpType);
            // Without a news type the ntype key is left out of the request.
            if (newsType != null) {
                params.put("ntype", newsType);
            }
            params.put("page", page + 1);

            ApiClient.getInstance().request(NewsRequest.class).params(params).enqueue(new NewsCallback(this));
        }
    }

    /**
     * The RealTime format holds an array at "data"; the other format holds it at "data.list". A
     * missing "data" object, as in an error reply, or bad JSON gives an empty list.
     */
    final List<NewsItem> parseNews(String jsonString) {
        List<NewsItem> newsItems = new ArrayList<NewsItem>();
        JSONArray array = null;
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            if ("RealTime".equals(rtpType)) {
                array = rootObj.optJSONArray("data");
            } else {
                JSONObject dataObj = rootObj.optJSONObject("data");
                array = dataObj == null ? null : dataObj.optJSONArray("list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array != null) {
            int len = array.length();
            Gson gson = new GsonBuilder().create();
            for (int i = 0; i < len; i++) {
                // Each element is turned back into text and mapped onto NewsItem by Gson. An
                // element that is not an object gives null from optJSONObject, and then the
                // toString call throws.
                newsItems.add(gson.fromJson(array.optJSONObject(i).toString(), NewsItem.class));
            }
        }
        return newsItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public void setRtpType(String rtpType) {
        this.rtpType = rtpType;
    }
}
