package com.renvitec.app.activity;

import android.os.Bundle;

import com.renvitec.app.R;
import com.renvitec.app.fragment.BuyFragment;

/**
 * The order form over the trading home page: a buy (buyType 0) or sell (1) of the product
 * productType, starting on its item selectedSubType.
 */
public class BuyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        // Only on first creation. After a recreation the fragment manager restores the form, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            BuyFragment fragment = new BuyFragment();
            fragment.init(getIntent().getIntExtra("buyType", 0), getIntent().getStringExtra("productType"),
                    getIntent().getIntExtra("selectedSubType", 0), 0f);
            getSupportFragmentManager().beginTransaction().add(R.id.buy_container, fragment).commit();
        }
    }
}
