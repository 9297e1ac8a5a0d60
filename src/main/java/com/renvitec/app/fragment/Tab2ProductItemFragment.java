/*
 * Shows a three-row product price table and lets a caller page through a product list three items
 * at a time. initRows, run from onCreateView, collects each row's views into a RowHolder and loads
 * the rise, fall and flat colours. bindPage maps a page index to list items, and bindRow writes
 * code, price, change and rate into a holder, colours them by the sign of the change, and flashes
 * the row when the price text differs from the item that holder showed before. openDetail starts
 * the detail screen for a given product type and name.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.activity.DetailActivity;
import com.renvitec.app.model.ProductItem;
import com.renvitec.app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class Tab2ProductItemFragment extends BaseFragment {

    /**
     * Parallel view-id tables: index i of rowIds, codeIds, priceIds, changeIds, changeRateIds and
     * flashIds names the views of table row i, so all six must keep three entries to match the
     * loop bound in initRows.
     */
    private int[] rowIds = {R.id.productRow0, R.id.productRow1,
            R.id.productRow2};
    private int[] codeIds = {R.id.row0CodeLabel, R.id.row1CodeLabel,
            R.id.row2CodeLabel};
    private int[] priceIds = {R.id.row0Col0, R.id.row1Col0, R.id.row2Col0};
    private int[] changeIds = {R.id.row0Col1, R.id.row1Col1, R.id.row2Col1};
    private int[] changeRateIds = {R.id.row0Col2, R.id.row1Col2, R.id.row2Col2};
    private int[] flashIds = {R.id.row0Flash, R.id.row1Flash, R.id.row2Flash};

    /**
     * Filled from colour resources in initRows and read by bindRow, so rows can only be bound
     * after the view has been created.
     */
    private int downColor, upColor, flatColor;
    /**
     * The holder at position i belongs to table row i; bindPage looks rows up by this position.
     */
    private List<RowHolder> rows = new ArrayList<RowHolder>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_tab2_table, null);
        initRows(v);
        return v;
    }

    private void initRows(View view) {
        // A single listener instance is shared by all three rows.
        RowClickListener rowListener = new RowClickListener(this);
        downColor = getResources().getColor(R.color.table_fall);
        upColor = getResources().getColor(R.color.table_rise);
        flatColor = getResources().getColor(R.color.table_flat);
        // The bound of three matches the id tables and the three rows bindPage fills.
        for (int i = 0; i < 3; i++) {
            View row = view.findViewById(rowIds[i]);

            TextView price = (TextView) view.findViewById(priceIds[i]);
            TextView change = (TextView) view.findViewById(changeIds[i]);
            TextView rate = (TextView) view.findViewById(changeRateIds[i]);
            RowHolder rowHolder = new RowHolder(this);
            rowHolder.rowView = row;
            row.setOnClickListener(rowListener);

            TextView codeLabel = (TextView) view.findViewById(codeIds[i]);
            rowHolder.codeView = codeLabel;
            rowHolder.priceView = price;
            rowHolder.changeView = change;
            rowHolder.flashView = view.findViewById(flashIds[i]);
            rowHolder.changeRateView = rate;

            rows.add(rowHolder);
        }

    }

    /**
     * Needs an attached fragment, since getActivity() both builds and starts the intent; type and
     * name travel as string extras.
     */
    final void openDetail(String productType, String productName) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("detailExtraProductType", productType);
        intent.putExtra("detailProductName", productName);
        getActivity().startActivity(intent);
    }

    // Fills the three rows with the items of the given page.
    public void bindPage(List<ProductItem> pagedItems, int pageIndex) {
        // Page p covers items 3p to 3p+2. With seven items and pageIndex 2 the indices are 6, 7
        // and 8, so only row 0 is bound and the loop stops at index 7, leaving rows 1 and 2 with
        // whatever they showed before.
        for (int i = 0; i < 3; i++) {
            int index = pageIndex * 3 + i;
            if (index >= pagedItems.size()) {
                break;
            }
            bindRow(pagedItems.get(index), rows.get(i));
        }
    }

    private void bindRow(ProductItem item, RowHolder rowHolder) {

        rowHolder.codeView.setText(item.code);
        // The row's tag carries the item it now shows.
        rowHolder.rowView.setTag(item);
        // The price column receives item.price, and this price string is also what the
        // flash check compares.
        rowHolder.priceView.setText(item.price);
        // The sign of change picks one colour for price, change and rate; only the positive branch
        // prefixes '+', while the negative and zero branches show the formatted change and the
        // rate text as they come, zero using the flat colour.
        if (item.change > 0.0d) {
            rowHolder.priceView.setTextColor(upColor);
            rowHolder.changeView.setTextColor(upColor);
            rowHolder.changeRateView.setTextColor(upColor);
            rowHolder.changeView.setText("+" + NumberFormatter.formatPrice(item.change));
            rowHolder.changeRateView.setText("+" + item.changeRate);
        } else if (item.change < 0.0d) {
            rowHolder.priceView.setTextColor(downColor);
            rowHolder.changeView.setTextColor(downColor);
            rowHolder.changeRateView.setTextColor(downColor);
            rowHolder.changeView.setText("" + NumberFormatter.formatPrice(item.change));
            rowHolder.changeRateView.setText(item.changeRate);
        } else {
            rowHolder.priceView.setTextColor(flatColor);
            rowHolder.changeView.setTextColor(flatColor);
            rowHolder.changeRateView.setTextColor(flatColor);
            rowHolder.changeView.setText("" + NumberFormatter.formatPrice(item.change));
            rowHolder.changeRateView.setText(item.changeRate);
        }

        // Flash the row when the value moved since the last update.
        if (rowHolder.lastItem != null && !TextUtils.isEmpty(item.price)) {
            // compareTo on the two price strings decides the direction: a positive result flashes
            // up, a negative one flashes down, and identical text leaves the row alone.
            int change = item.price.compareTo(rowHolder.lastItem.price);
            if (change > 0) {
                flashRow(rowHolder, true);
            } else if (change < 0) {
                flashRow(rowHolder, false);
            }
        }

        // Stored after the comparison so the next bind compares against this item.
        rowHolder.lastItem = item;
    }

    private void flashRow(RowHolder rowHolder, boolean up) {
        // The animation is loaded through the activity, so nothing runs once the fragment is
        // detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        View flashView = rowHolder.flashView;
        // Cancelling the holder's previous animation makes a quick run of updates restart the
        // flash rather than run two at once.
        if(rowHolder.flashAnimation != null){
            rowHolder.flashAnimation.cancel();
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.table_row_flash);
        rowHolder.flashAnimation = animation;
        // A random start delay between 0 and just under 300 ms staggers rows that change in the
        // same update.
        animation.setStartOffset((long) (Math.random() * 300));
        flashView.startAnimation(animation);
        // The direction picks the tint laid on the flash view that the animation above is running
        // on.
        if (up) {
            flashView.setBackgroundColor(Color.parseColor("#3ffe2b31"));
        } else {
            flashView.setBackgroundColor(Color.parseColor("#3f49db61"));
        }
    }
}
