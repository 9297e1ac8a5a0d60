/*
 * Binds the fragment's news list to rows without holding any data of its own: each call reads
 * newsList, finished and clickListener from the fragment. Paging is driven from here, because
 * binding the last row calls loadPage on the fragment.
 */
package com.renvitec.app.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.NewsItem;

/**
 * The rows of a news list: title, source and time. Showing the last row asks for the next page
 * until a page comes back empty.
 */
class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsHolder> {
    /**
     * Owner of the list, the paging flag and the shared click listener; every method reads through
     * it.
     */
    private final NewsListFragment fragment;

    NewsListAdapter(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_renvitec_news, parent, false);
        // One listener serves every row and tells them apart by the NewsItem tag set in
        // onBindViewHolder.
        view.setOnClickListener(fragment.clickListener);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        NewsItem item = fragment.newsList.get(position);
        holder.itemView.setTag(item);
        holder.titleView.setText(item.title);
        // With no media the info is the time alone; otherwise it is media, two spaces, then time,
        // e.g. media "A" and time "10:30" give "A  10:30".
        holder.infoView.setText(item.media == null ? item.time : item.media + "  " + item.time);
        // Binding the last row again, for example after scrolling back to it, calls loadPage again
        // for as long as finished stays false.
        if (position == getItemCount() - 1 && !fragment.finished) {
            fragment.loadPage();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound while newsList is null.
        return fragment.newsList == null ? 0 : fragment.newsList.size();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView infoView;

        NewsHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.news_title);
            infoView = (TextView) view.findViewById(R.id.news_info);
        }
    }
}
