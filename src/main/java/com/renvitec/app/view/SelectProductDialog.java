/*
 * Builds its rows again on every show. After super.show() has run onCreate and found the list
 * container, it clears the container and adds one centred TextView per product, coloured with the
 * accent where the row's index equals the selected index. A row tap dismisses the dialog and
 * passes that row's index to the fragment. setProducts and setFragment must be called before show,
 * which reads the products at once and the fragment on a tap.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.fragment.Tab1Sub1Fragment;
import com.renvitec.app.model.ProductItem;

import java.util.List;

/** Lists the tradable products; picking one selects it on the trading home page. */
public class SelectProductDialog extends AlertDialog {
    private List<ProductItem> products;
    private Tab1Sub1Fragment fragment;
    private int selectedIndex;
    private LinearLayout listView;

    public SelectProductDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_product);
        listView = (LinearLayout) findViewById(R.id.product_list);
    }

    @Override
    public void show() {
        // super.show() comes first because onCreate runs on the first show and assigns listView;
        // clearing before it would find listView null.
        super.show();
        listView.removeAllViews();
        // 14 dp turned into pixels; at density 2.0 it is 28 px, and the cast drops any fraction.
        int padding = (int) (getContext().getResources().getDisplayMetrics().density * 14);
        for (int i = 0; i < products.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(products.get(i).name);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(getContext().getResources().getColor(i == selectedIndex ? R.color.colorAccent : R.color.color2));
            // A final copy of the loop index, so each row's listener keeps its own index and not
            // the loop's last value.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    fragment.setSelectedProduct(index);
                }
            });
            listView.addView(row);
        }
    }

    public void setProducts(List<ProductItem> products) {
        this.products = products;
    }

    public void setFragment(Tab1Sub1Fragment fragment) {
        this.fragment = fragment;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
