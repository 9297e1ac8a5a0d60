/*
 * Opens a news article: the tapped row's tag holds its NewsItem, whose id and title go to
 * WebViewForNewsActivity along with the list's news type.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.view.View;

import com.renvitec.app.activity.WebViewForNewsActivity;
import com.renvitec.app.model.NewsItem;

/**
 * A tap on a news row opens its article, in the list's news type.
 */
class NewsClickListener implements View.OnClickListener {
    private final NewsListFragment fragment;

    NewsClickListener(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Relies on the row's tag having been set to a NewsItem when the row was bound.
        NewsItem item = (NewsItem) v.getTag();
        Intent intent = new Intent(fragment.getActivity(), WebViewForNewsActivity.class);
        intent.putExtra("newsId", item.id);
        intent.putExtra("newsTitle", item.title);
        intent.putExtra("newsNType", fragment.newsType);
        fragment.startActivity(intent);
    }
}
