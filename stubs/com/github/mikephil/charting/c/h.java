/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: a marker made of views
 * (h = MarkerView in the app's shrunk names).
 */
package com.github.mikephil.charting.c;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public class h extends RelativeLayout implements d {

    protected h() {
        super((Context) null);
    }

    /** Refreshes the content for the entry: measures and lays the view out. */
    public void a(Entry e, com.github.mikephil.charting.e.d highlight) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void a(Canvas canvas, float x, float y) {
        int saved = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
