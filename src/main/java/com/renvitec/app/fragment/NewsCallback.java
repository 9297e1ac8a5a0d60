package com.renvitec.app.fragment;

import java.util.List;

import com.renvitec.app.model.NewsItem;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One page of a news list: the first page replaces the list, later ones are added to it; an empty
 * page means the list is complete.
 */
class NewsCallback implements Callback<String> {
    private final NewsListFragment fragment;

    NewsCallback(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        // Both flags are reset before the body is used, so the list can load again whatever the
        // reply held.
        fragment.loading = false;
        fragment.refreshLayout.setRefreshing(false);
        List<NewsItem> items = fragment.parseNews(body);
        if (fragment.page == 0 || fragment.newsList == null) {
            fragment.newsList = items;
        } else {
            fragment.newsList.addAll(items);
        }
        // An empty page ends paging and leaves page unchanged. Only a refresh, which sets page to
        // 0, starts it again.
        fragment.finished = items.isEmpty();
        if (!items.isEmpty()) {
            fragment.page++;
        }
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.loading = false;
        fragment.refreshLayout.setRefreshing(false);
        fragment.showToast("网络错误，请稍后再试");
    }
}
