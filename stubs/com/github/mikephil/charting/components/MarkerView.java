/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: MarkerView, a marker
 * made of views.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout implements IMarker {

    protected MarkerView() {
        super((Context) null);
    }

    /** Refreshes the content for the entry: measures and lays the view out. */
    public void refreshContent(Entry e, Highlight highlight) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * No offset is applied here; the library first shifts by getOffsetForDrawingAtPoint.
     */
    @Override
    public void draw(Canvas canvas, float x, float y) {
        int saved = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
