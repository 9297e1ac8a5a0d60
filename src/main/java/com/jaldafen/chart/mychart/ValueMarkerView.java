/*
 * A marker whose label text is supplied by the caller on each refresh, instead of being derived
 * from the entry, before the base MarkerView refresh.
 */
package com.jaldafen.chart.mychart;

import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class ValueMarkerView extends MarkerView {

    public void refreshWithText(Entry e, Highlight highlight, String text) {
        labelText.setText(text);
        super.refreshContent(e, highlight);
    }

    private TextView labelText;
}
