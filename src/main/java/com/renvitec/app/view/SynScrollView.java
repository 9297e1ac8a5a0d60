package com.renvitec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view linked to another: a scroll of one moves the other to the same x, and
 * each tells the chart it holds which bars are now in view.
 */
public class SynScrollView extends HorizontalScrollView {
    private SynScrollView syncScrollView;
    private KLineView klineView;
    private KlineBottomView bottomView;

    public SynScrollView(Context context) {
        super(context);
    }

    public SynScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSyncScrollView(SynScrollView view) {
        syncScrollView = view;
    }

    public void setKLineView(KLineView view) {
        klineView = view;
    }

    public void setKLineBottomView(KlineBottomView view) {
        bottomView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The x check ends the echo: the linked view scrolling calls back here, and once both
        // share x neither scrolls again.
        if (syncScrollView != null && syncScrollView.getScrollX() != l) {
            syncScrollView.scrollTo(l, 0);
        }
        // Each view updates only the charts it holds; linking two views updates both through their
        // own calls.
        if (klineView != null) {
            klineView.updateVisibleRange(l);
        }
        if (bottomView != null) {
            bottomView.updateVisibleRange(l);
        }
    }
}
