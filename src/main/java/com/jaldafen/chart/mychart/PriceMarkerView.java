/*
 * A marker that shows the highlighted entry's y value as a price, formatted with the stored
 * pattern through AppUtils, before the base MarkerView refresh runs.
 */
package com.jaldafen.chart.mychart;

import android.widget.TextView;

import com.jaldafen.app.util.AppUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class PriceMarkerView extends MarkerView {

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float close = e.getY();
        priceText.setText(AppUtils.formatPriceBySymbol(close, pattern));
        super.refreshContent(e, highlight);
    }

    private TextView priceText;

    private String pattern;
}
