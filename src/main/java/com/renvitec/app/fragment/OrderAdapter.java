/*
 * Shows the fragment's orders as rows and adds one footer row after them, at the position equal to
 * orders.size(). Binding the footer shows either the loading bar or the all-loaded text, and it
 * starts loadOrders when more may come and no load is running. Paging therefore happens as the
 * footer scrolls into view. Row colours and direction labels come from each OrderItem's profit and
 * type.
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
 * The trade records, one row each, and a footer that loads the next page when it comes into view
 * or tells that all are loaded.
 */
class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of a trade record row; any position below orders.size() uses it.
     */
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_END = 1;
    private final OrderHistoryFragment fragment;

    OrderAdapter(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Plus one for the footer: 20 orders give 21 rows, with positions 0 to 19 as orders and 20
        // as the footer. A null list gives no rows at all, footer included.
        return fragment.orders == null ? 0 : fragment.orders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached with a non-null list, because getItemCount is zero while orders is null.
        return position < fragment.orders.size() ? TYPE_ORDER : TYPE_END;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ORDER ? R.layout.order_item : R.layout.list_end;
        // An anonymous subclass because ViewHolder is abstract; onBindViewHolder looks up the
        // row's views each time instead of holding them in fields.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_END) {
            // Exactly one of the two footer views shows: the loading bar while finished is false,
            // the all-loaded text once it is true.
            view.findViewById(R.id.end_bottom_layout).setVisibility(fragment.finished ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.end_all_loaded_tv).setVisibility(fragment.finished ? View.VISIBLE : View.GONE);
            // The loading flag stops a rebind of the footer from starting another request while
            // one is in flight.
            if (!fragment.finished && !fragment.loading) {
                fragment.loadOrders();
            }
            return;
        }
        OrderItem order = fragment.orders.get(position);
        // Zero or positive profit picks red and negative picks green; the profit text below uses
        // this colour.
        int color = view.getResources().getColor(order.profit >= 0 ? R.color.app_bg_red : R.color.app_bg_green);
        ((TextView) view.findViewById(R.id.order_name_cn)).setText(order.name);
        ((TextView) view.findViewById(R.id.order_name_en)).setText(order.count + "手");
        TextView direction = (TextView) view.findViewById(R.id.order_direction);
        // Type 1 gets the first label on a green background; every other type gets the second
        // label on red.
        direction.setText(order.type == 1 ? "买跌" : "买涨");
        direction.setBackgroundResource(order.type == 1 ? R.color.app_bg_green : R.color.app_bg_red);
        view.findViewById(R.id.order_pending_flag).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.order_template)).setText(order.sellTime);
        ((TextView) view.findViewById(R.id.order_title_close_tv)).setText("平仓价");
        ((TextView) view.findViewById(R.id.order_open_price)).setText(NumberFormatter.formatPrice(order.buyPrice));
        ((TextView) view.findViewById(R.id.order_current_price)).setText(NumberFormatter.formatPrice(order.sellPrice));
        TextView profit = (TextView) view.findViewById(R.id.order_profit_moeny);
        profit.setText(NumberFormatter.format(order.profit));
        profit.setTextColor(color);
    }
}
