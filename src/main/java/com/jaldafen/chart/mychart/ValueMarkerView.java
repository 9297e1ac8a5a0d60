package com.jaldafen.chart.mychart;

import android.widget.TextView;

import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.e.d;

public class ValueMarkerView extends h {

    /**
     * The text is set before the base refresh, so the refresh already sees the new label.
     */
    public void refreshWithText(Entry e, d highlight, String text) {
        labelText.setText(text);
        super.a(e, highlight);
    }

    private TextView labelText;
}
