package com.renvitec.app.fragment;

import android.view.View;

import com.renvitec.app.R;

/**
 * The trading home page's taps: the product name or the switch button pick a product, buy and sell
 * open the order form unless the market is closed, detail opens the product's chart, and the three
 * product tabs pick the item to buy.
 */
class HomeClickListener implements View.OnClickListener {
    private final Tab1Sub1Fragment fragment;

    HomeClickListener(Tab1Sub1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_selector_button:
            case R.id.product_name_text:
                fragment.showProductSelector();
                break;
            case R.id.buy_button:
            case R.id.sell_button:
                // Either the global closed flag or the current product's own state blocks the
                // order form. Both show the same tip.
                if (Tab1Sub1Fragment.isClosed || fragment.isClosedProduct()) {
                    fragment.showToast(Tab1Sub1Fragment.closeTipText);
                } else {
                    // 0 opens the form to buy, 1 to sell.
                    fragment.openBuy(v.getId() == R.id.buy_button ? 0 : 1);
                }
                break;
            case R.id.detail_button:
                fragment.openDetail();
                break;
            case R.id.config_tab1:
            case R.id.config_tab2:
            case R.id.config_tab3:
                // A tab with no tag is ignored. A tag that is not an Integer would fail the cast.
                if (v.getTag() != null) {
                    fragment.highlightTab((Integer) v.getTag());
                }
                break;
        }
    }
}
