/*
 * Binds Tab1Sub2Fragment's orderItems to rows. The click listeners are owned by the fragment and
 * shared by all rows. Each bind tags the row and its close view with the adapter position, and a
 * listener reads that Integer tag to find the order in orderItems.
 */
package com.renvitec.app.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.OrderItem;
import com.renvitec.app.util.NumberFormatter;

/**
 * The open orders, one row each; the row and its close button carry the row index, which the
 * fragment's listeners read.
 */
class PositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Tab1Sub2Fragment fragment;

    PositionAdapter(Tab1Sub2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return fragment.orderItems == null ? 0 : fragment.orderItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_renvitec_position, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        OrderItem order = fragment.orderItems.get(position);
        ((TextView) view.findViewById(R.id.position_name)).setText(order.name);
        TextView direction = (TextView) view.findViewById(R.id.position_direction);
        direction.setText(order.type == 1 ? "买跌" : "买涨");
        // Type 1 uses the fragment's unselectedColor; every other type uses selectedColor.
        direction.setTextColor(order.type == 1 ? fragment.unselectedColor : fragment.selectedColor);
        ((TextView) view.findViewById(R.id.position_count)).setText(order.count + "手");
        ((TextView) view.findViewById(R.id.position_buy_price)).setText(NumberFormatter.formatPrice(order.buyPrice));
        ((TextView) view.findViewById(R.id.position_price)).setText(NumberFormatter.formatPrice(order.sellPrice));
        TextView profit = (TextView) view.findViewById(R.id.position_profit);
        profit.setText(NumberFormatter.format(order.profit));
        // Same colour rule as the trade records: zero or more is red, below zero is green.
        profit.setTextColor(view.getResources().getColor(order.profit >= 0 ? R.color.app_bg_red : R.color.app_bg_green));
        // Set again on every bind, so a recycled row carries its current position and not the one
        // it was first bound at.
        view.setTag(position);
        view.setOnClickListener(fragment.positionClickListener);
        View close = view.findViewById(R.id.position_close);
        // The close view carries the same integer, so the close listener finds the same order as
        // the row listener.
        close.setTag(position);
        close.setOnClickListener(fragment.closeClickListener);
    }
}
