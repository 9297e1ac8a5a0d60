/*
 * Shows the user's wallet history as a paged list. onCreate starts the spinner and requests the
 * first page, ApiClient calls back onResponse with request type 1, and the adapter renders the
 * entries plus either an empty-state row or a trailing end row. loadData, onResponse and the
 * refresh listener share the paging state: pageIndex counts pages already applied, isLoading
 * blocks overlapping requests, and allLoaded decides whether the end row shows a spinner and asks
 * for the next page. A pull-to-refresh resets pageIndex, so the next reply clears the list before
 * appending.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.DividerDecoration;
import com.jaldafen.app.entity.WalletHistoryEntity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Created on the first successful reply; until then getItemCount reports zero rows.
     */
    private List<WalletHistoryEntity> entries;

    /**
     * Set once the number of loaded entries reaches the server's record_count; read when the end
     * row is bound.
     */
    private boolean allLoaded = false;
    /**
     * -1 means no page has been applied yet; loadData turns it into offset 10 * (pageIndex + 1),
     * so -1 gives offset 0 and 0 gives offset 10.
     */
    private int pageIndex = -1;
    /**
     * Stops duplicate requests, for example when the end row is bound again while a page is still
     * in flight; only the type 1 branch of onResponse clears it.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        initViews();

        // Posted so setRefreshing runs after the layout is attached, showing the spinner while the
        // first page loads.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        loadData();
    }

    private void initViews() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wallet_swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to -1 makes the next request use offset 0 and makes onResponse clear
                // the old entries before appending.
                pageIndex = -1;
                allLoaded = false;
                loadData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.wallet_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 1-pixel divider below each row.
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));

        initAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {

        if (isLoading) {
            return;
        }
        isLoading = true;

        Map<String, String> params = new HashMap<>();
        // Example: after two pages pageIndex is 1, so offset is 20 and the server is asked for
        // records 20 to 29.
        int offset = 10 * (pageIndex + 1);

        // The page size must match the factor 10 used for the offset above.
        params.put("limit", "10");
        params.put("offset", ""+offset);

        // Type 1 is handed back to onResponse and is how this activity recognises the reply.
        ApiClient.request("api/third/wallet/histories", params, 1, this);
    }

    @Override
    public void onResponse(ApiResponse response, int type) {
        super.onResponse(response, type);

        // Only type 1 replies belong to the history list.
        if (type == 1) {

            // Cleared before the failure check, so a failed page can be requested again.
            isLoading = false;
            // The spinner is hidden 300 ms later, on both success and failure.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 300);

            if (response.isFailed()) {
                showToast(response.getMessage());
            } else {
                try {
                    if (entries == null) {
                        entries = new ArrayList<>();
                    }
                    // A first load or refresh drops the old rows; this must run before pageIndex
                    // is advanced below.
                    if (pageIndex == -1) {
                        entries.clear();
                    }
                    // Advanced before the records are parsed, so the next request asks for the
                    // following page.
                    pageIndex++;

                    // The list sits under data.data: record_count is the server's total and
                    // records holds this page.
                    JSONObject data = response.getData().optJSONObject("data");
                    int records = data.optInt("record_count");
                    data.optInt("page_count");
                    JSONArray array = data.optJSONArray("records");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        WalletHistoryEntity entity = new WalletHistoryEntity(object);
                        entries.add(entity);
                    }

                    // Example: record_count 23 and pages of 10, 10 and 3 give 23 entries, so
                    // allLoaded becomes true and the end row shows the all-loaded text instead of
                    // the spinner.
                    if (entries.size() >= records) {
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                    }

                    // A full refresh, because the row count depends on both the entry count and
                    // whether the end row exists.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initAdapter() {
        // Row layout: with no entries, one empty-state row (type 1); with 1 to 6 entries, item
        // rows only (type 3); with 7 or more, item rows followed by one end row (type 2) at index
        // entries.size().
        adapter = new RecyclerView.Adapter() {

            private LayoutInflater inflater;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                // Created once, on first use, from the activity context.
                if (inflater == null) {
                    inflater = LayoutInflater.from(WalletHistoryActivity.this);
                }

                RecyclerView.ViewHolder viewHolder = null;

                if (viewType == 2) {
                    View view = inflater.inflate(R.layout.list_end, parent, false);
                    viewHolder = new ListEndHolder(view);
                } else if (viewType == 1) {
                    View view = inflater.inflate(R.layout.empty_coupon, parent, false);
                    viewHolder = new EmptyCouponHolder(view);
                } else if (viewType == 3) {
                    View view = inflater.inflate(R.layout.wallet_history_item, parent, false);
                    viewHolder = new WalletItemHolder(view);
                }

                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
                if (vh instanceof WalletItemHolder) {
                    ((WalletItemHolder) vh).bind(position);
                } else if (vh instanceof ListEndHolder) {
                    ListEndHolder endHolder = (ListEndHolder) vh;
                    // The end row shows a spinner while pages remain and the all-loaded text once
                    // allLoaded is set.
                    if (allLoaded) {
                        endHolder.progress.stop();
                        endHolder.bottomLayout.setVisibility(View.GONE);
                        endHolder.allLoadedText.setVisibility(View.VISIBLE);
                    } else {
                        endHolder.progress.start();
                        endHolder.bottomLayout.setVisibility(View.VISIBLE);
                        endHolder.allLoadedText.setVisibility(View.GONE);
                    }

                    // Binding the last row triggers the next page; the isLoading check in loadData
                    // keeps repeated binds from sending overlapping requests.
                    if (position == getItemCount() - 1 && !allLoaded) {
                        loadData();
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {

                int type = 3;

                // Checked first, so an empty list maps its single row at position 0 to the empty
                // state.
                if (entries.size() == 0) {
                    type = 1;
                } else if (entries.size() >= 7 && position == entries.size()) {
                    type = 2;
                }
                return type;
            }

            @Override
            public int getItemCount() {

                int count = 0;
                // Before the first reply the list shows nothing, not even the empty-state row.
                if (entries == null) {
                    count = 0;
                } else if (entries.size() == 0) {
                    count = 1;
                    // 钱包记录小于 7 条时
                } else if (entries.size() < 7) {
                    count = entries.size();
                } else { // 钱包记录等于大于 7 条时
                    // The extra slot is the end row that getItemViewType places at index
                    // entries.size().
                    count = entries.size() + 1;
                }

                return count;
            }
        };
    }

    /**
     * Empty-state row; it reuses the coupon empty layout and replaces its text with the wallet
     * message.
     */
    class EmptyCouponHolder extends RecyclerView.ViewHolder {

        TextView emptyText;

        public EmptyCouponHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty_coupon_tv);
            emptyText.setText("暂无明细");
        }
    }

    /**
     * Trailing row under lists of 7 or more entries; onBindViewHolder toggles its parts by
     * allLoaded.
     */
    class ListEndHolder extends RecyclerView.ViewHolder {

        TextView endInfoText;
        View bottomLayout;
        TextView allLoadedText;
        ProgressImageView progress;

        public ListEndHolder(View itemView) {
            super(itemView);

            endInfoText = (TextView) itemView.findViewById(R.id.end_info_tv);
            bottomLayout = itemView.findViewById(R.id.end_bottom_layout);
            allLoadedText = (TextView) itemView.findViewById(R.id.end_all_loaded_tv);
            progress = (ProgressImageView) itemView.findViewById(R.id.end_progress);

        }
    }

    class WalletItemHolder extends RecyclerView.ViewHolder {

        TextView typeText, timeText, amountText;

        public WalletItemHolder(View itemView) {
            super(itemView);

            typeText = (TextView) itemView.findViewById(R.id.wallet_type_tv);
            timeText = (TextView) itemView.findViewById(R.id.wallet_time_tv);
            amountText = (TextView) itemView.findViewById(R.id.wallet_amount_tv);
        }

        public void bind(int position) {

            // Item positions equal entries indices, because the only extra row comes after the
            // last entry.
            WalletHistoryEntity entity = entries.get(position);

            typeText.setText(entity.getType());
            timeText.setText(entity.getCreated_at());
            // The amount arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException while binding.
            showAmount(amountText, Double.parseDouble(entity.getAmount()));
        }

        private void showAmount(TextView amountText, double amount) {
            // The sign is written before the dollar sign and only the magnitude is formatted, so
            // -12.5 is shown with a leading -$ and zero is shown as $0.00.
            if (amount > 0) {
                amountText.setText("+$" + AppUtils.formatPriceTwoDecimals(amount));
            } else if (amount < 0) {
                amountText.setText("-$" + AppUtils.formatPriceTwoDecimals(-amount));
            } else {
                amountText.setText("$0.00");
            }
        }
    }
}
