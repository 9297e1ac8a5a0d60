/*
 * Sets up a product's detail screen: quote header views, a tab bar, and a content area. Each tab
 * child switches the content by its index. The curve fragment is added first and sends quotes back
 * through onQuote. selectTab swaps between the curve and a single K-line fragment. That fragment
 * is created on the first non-zero tab and reused afterwards with a new period. The tab bar may
 * hold at most PERIODS.length + 1 children, all TextViews, because selectTab casts each child and
 * reads PERIODS[index - 1].
 */
package com.renvitec.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.fragment.DetailCurveFragment;
import com.renvitec.app.fragment.DetailKLineFragment;

/**
 * A product's detail: its quote header, and under the period tabs today's curve or the K-lines of
 * the period picked. Extras: detailExtraProductType (the product code) and detailProductName.
 */
public class DetailActivity extends BaseActivity implements QuoteListener {
    /** The K-line period of each tab after the curve's, in minutes. */
    private static final String[] PERIODS = {"5", "15", "30", "60", "1440"};

    private String productType;
    private DetailCurveFragment curveFragment;
    private DetailKLineFragment klineFragment;
    private ViewGroup tabBar;
    private TextView priceText, changeText, openText, lastCloseText, highText, lowText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_renvitec);
        productType = getIntent().getStringExtra("detailExtraProductType");
        setTitle(getIntent().getStringExtra("detailProductName"));

        priceText = (TextView) findViewById(R.id.detail_price);
        changeText = (TextView) findViewById(R.id.detail_change);
        openText = (TextView) findViewById(R.id.detail_open);
        lastCloseText = (TextView) findViewById(R.id.detail_last_close);
        highText = (TextView) findViewById(R.id.detail_high);
        lowText = (TextView) findViewById(R.id.detail_low);
        tabBar = (ViewGroup) findViewById(R.id.detail_tabs);
        // The index is copied into a final local so each anonymous listener keeps its own tab
        // number, not the loop variable.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int index = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }

        // The curve is added before selectTab(0). With no K-line fragment yet, selectTab(0) only
        // recolours the tabs and relies on the curve already being shown.
        curveFragment = new DetailCurveFragment();
        curveFragment.setStockCode(productType);
        curveFragment.setQuoteListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.detail_content, curveFragment).commit();
        selectTab(0);
    }

    /** Tab 0 shows the curve; tab i after it the K-lines of PERIODS[i - 1]. */
    private void selectTab(int index) {
        // The picked tab gets the accent colour and every other tab color3. Each child must be a
        // TextView or the cast fails.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.colorAccent : R.color.color3));
        }
        // Before any K-line tab was picked there is nothing to hide, and the curve is the only
        // content.
        if (index == 0) {
            if (klineFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(klineFragment).show(curveFragment).commit();
            }
        } else if (klineFragment == null) {
            klineFragment = new DetailKLineFragment();
            klineFragment.setStockCode(productType);
            klineFragment.setType(PERIODS[index - 1]);
            getSupportFragmentManager().beginTransaction().hide(curveFragment).add(R.id.detail_content, klineFragment).commit();
        } else {
            // Later picks reuse the same fragment. Its stock code stays productType; only the
            // period changes, and reload is asked for after it is shown again.
            klineFragment.setType(PERIODS[index - 1]);
            getSupportFragmentManager().beginTransaction().hide(curveFragment).show(klineFragment).commit();
            klineFragment.reload();
        }
    }

    @Override
    public void onQuote(String bid, String change, String changePercent, long time, String open, String lastClose, String top, String low) {
        // The colour follows the change text's sign: "-0.52" gets the fall colour, while "0" or
        // "0.52" get the rise colour. Price and change share that colour; open, last close, high
        // and low keep theirs.
        int color = getResources().getColor(change.startsWith("-") ? R.color.k_line_fall : R.color.k_line_rise);
        priceText.setText(bid);
        priceText.setTextColor(color);
        changeText.setText(change + "  " + changePercent);
        changeText.setTextColor(color);
        openText.setText(open);
        lastCloseText.setText(lastClose);
        highText.setText(top);
        lowText.setText(low);
    }
}
