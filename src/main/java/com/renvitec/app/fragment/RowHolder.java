package com.renvitec.app.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.renvitec.app.model.ProductItem;

/**
 * The views of one quote row, the item it showed last and its running flash.
 */
class RowHolder {
    View rowView;
    TextView codeView;
    TextView priceView;
    TextView changeView;
    TextView changeRateView;
    View flashView;
    ProductItem lastItem;
    Animation flashAnimation;

    /**
     * All views start null and must be set before the holder is used.
     */
    RowHolder(Tab2ProductItemFragment fragment) {
    }
}
