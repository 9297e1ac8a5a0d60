package com.renvitec.app.fragment;

import android.view.View;

import com.renvitec.app.model.ProductItem;

/**
 * A tap on a quote row opens the detail of the product it shows; a row not yet filled does
 * nothing.
 */
class RowClickListener implements View.OnClickListener {
    private final Tab2ProductItemFragment fragment;

    RowClickListener(Tab2ProductItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The row's tag is its item; a row not yet filled has a null tag, so its taps are ignored.
        ProductItem item = (ProductItem) v.getTag();
        if (item != null) {
            fragment.openDetail(item.code, item.name);
        }
    }
}
