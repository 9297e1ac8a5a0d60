/*
 * Shows the fragment's money records in a RecyclerView, followed by one footer row, and reads the
 * records, finished and loadingMore fields straight from the fragment that owns them. Binding the
 * footer is what starts the next page load, so scrolling to the end drives paging.
 * ChargeListCallback then fills records, clears loadingMore and refreshes this adapter.
 */
package com.renvitec.app.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.ChargeRecord;
import com.renvitec.app.util.NumberFormatter;

/**
 * The money records, one row each, and a footer that loads the next page when it comes into view
 * or tells that all are loaded.
 */
class ChargeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_RECORD = 0;
    private static final int TYPE_END = 1;
    private final ChargeListFragment fragment;

    ChargeListAdapter(ChargeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the footer, so 20 records give 21 rows. While records is
        // null, before anything has loaded, no rows are shown at all, not even the footer.
        return fragment.records == null ? 0 : fragment.records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to records.size() is the footer: with 20 records, position 20 is
        // TYPE_END.
        return position < fragment.records.size() ? TYPE_RECORD : TYPE_END;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_RECORD ? R.layout.item_charge_record : R.layout.list_end;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_END) {
            view.findViewById(R.id.end_bottom_layout).setVisibility(fragment.finished ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.end_all_loaded_tv).setVisibility(fragment.finished ? View.VISIBLE : View.GONE);
            // loadingMore stops a second request when the footer is bound again before the first
            // reply arrives.
            if (!fragment.finished && !fragment.loadingMore) {
                fragment.loadRecords();
            }
            return;
        }
        ChargeRecord record = fragment.records.get(position);
        ((TextView) view.findViewById(R.id.charge_title)).setText(record.title);
        ((TextView) view.findViewById(R.id.charge_time)).setText(record.time);
        TextView amount = (TextView) view.findViewById(R.id.charge_amount);
        // Only positive amounts get a leading "+". Zero gets no sign, and negatives rely on the
        // formatter's output for theirs.
        amount.setText((record.amount > 0 ? "+" : "") + NumberFormatter.format(record.amount));
        // Zero and positive amounts are shown in red, negative ones in green.
        amount.setTextColor(view.getResources().getColor(record.amount >= 0 ? R.color.app_bg_red : R.color.app_bg_green));
    }
}
