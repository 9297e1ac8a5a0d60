package com.jaldafen.chart.mychart;

import android.widget.TextView;

import com.jaldafen.app.util.AppUtils;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.e.d;

public class PriceMarkerView extends h {

    @Override
    public void a(Entry e, d highlight) {
        // Formats the value with pattern into priceText before the base refresh.
        float close = e.getY();
        priceText.setText(AppUtils.formatPriceBySymbol(close, pattern));
        super.a(e, highlight);
    }

    private TextView priceText;

    private String pattern;
}
