package com.renvitec.app.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

/** One item row of the order form: the row, which is tagged with its item, and its three texts. */
class ProductRow {
    LinearLayout layout;
    TextView titleView;
    TextView valueView;
    TextView extraView;

    /**
     * All views start null and must be set before the row is used.
     */
    ProductRow(BuyFragment fragment) {
    }
}
