/*
 * Lists the coupons held by CouponListFragment, reading its coupons, couponType, pageIndex,
 * pageSize and itemSpacing fields directly. An empty list shows a single placeholder row, and a
 * null list shows nothing. Paging is driven from binding: when the last row appears and the list
 * holds exactly as many coupons as full pages so far, the next page is requested.
 * CouponListCallback then adds that page and notifies this adapter.
 */
package com.renvitec.app.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.Coupon;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;

/**
 * The coupon rows, spaced apart, or one empty row. Showing the last row of a full page asks for
 * the next page. A tap on a usable coupon goes to trading with it: the flag gotoUseCoupon takes
 * the main screen to the trading page, and this screen closes.
 */
class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Any other view type, here 0, is a coupon row.
     */
    private static final int EMPTY = 1;
    private final CouponListFragment fragment;

    CouponAdapter(CouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so all rows in a non-empty list
        // share one type.
        return fragment.coupons.isEmpty() ? EMPTY : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == EMPTY) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.empty_coupon, parent, false)) {
            };
        }
        View view = inflater.inflate(R.layout.item_renvitec_coupon, parent, false);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = fragment.itemSpacing;
        // A single listener, this adapter, serves every coupon row.
        view.setOnClickListener(this);
        return new CouponHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty placeholder has nothing to bind.
        if (holder instanceof CouponHolder) {
            Coupon coupon = fragment.coupons.get(position);
            CouponHolder row = (CouponHolder) holder;
            row.itemView.setTag(coupon);
            row.valueView.setText("￥" + NumberFormatter.format(coupon.value));
            row.nameView.setText(coupon.name);
            // A couponType of 0 is the usable list: its dates read as valid-until and its rows are
            // enabled. Other types read as expired and are disabled, so onClick only fires for
            // usable coupons.
            row.dateView.setText((fragment.couponType == 0 ? "有效期至 " : "已失效 ") + coupon.expireDate);
            row.itemView.setEnabled(fragment.couponType == 0);
            // Example: with pageSize 10 and pageIndex 1 after two pages, 20 coupons means the last
            // page was full, so binding row 19 asks for a third page. With 17 coupons the last
            // page was short, and nothing more is requested.
            if (position == fragment.coupons.size() - 1
                    && fragment.coupons.size() == (fragment.pageIndex + 1) * fragment.pageSize) {
                fragment.loadCoupons();
            }
        }
    }

    @Override
    public int getItemCount() {
        if (fragment.coupons == null) {
            return 0;
        }
        // A loaded but empty list still gives one row, for the placeholder.
        return fragment.coupons.isEmpty() ? 1 : fragment.coupons.size();
    }

    @Override
    public void onClick(View v) {
        // The flag is stored first; then the hosting activity is closed.
        new AppInfo(fragment.getActivity()).putBoolean("gotoUseCoupon", true);
        fragment.getActivity().finish();
    }

    /**
     * Holds the row's three text views, looked up once when the row is created rather than on
     * every bind.
     */
    static class CouponHolder extends RecyclerView.ViewHolder {
        final TextView valueView;
        final TextView nameView;
        final TextView dateView;

        CouponHolder(View view) {
            super(view);
            valueView = (TextView) view.findViewById(R.id.coupon_value);
            nameView = (TextView) view.findViewById(R.id.coupon_name);
            dateView = (TextView) view.findViewById(R.id.coupon_date);
        }
    }
}
