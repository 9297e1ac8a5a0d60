package com.renvitec.app.view;

import android.widget.HorizontalScrollView;

/**
 * After the indicator panel is laid out with new bars: scrolls its scroll view to x (a negative x
 * to the end, the latest bar) and sets the panel's range for what is then in view.
 */
class ScrollPostRunnable implements Runnable {
    private final KlineBottomView view;
    private final int x;
    private final HorizontalScrollView scrollView;

    ScrollPostRunnable(KlineBottomView view, int x, HorizontalScrollView scrollView) {
        this.view = view;
        this.x = x;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // HorizontalScrollView clamps scrollTo, so the panel's full width lands on the last
        // position, the latest bar.
        scrollView.scrollTo(x < 0 ? view.getMeasuredWidth() : x, 0);
        // Reads x back after scrolling, since clamping may have changed it.
        view.updateVisibleRange(scrollView.getScrollX());
    }
}
