package com.renvitec.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A banner pager that turns to the next page every few seconds while it has more than one. */
public class AutoViewPager extends ViewPager {
    private static final long INTERVAL = 4000;

    /**
     * Posts itself again only while there are two or more pages; with one or none it stops until
     * refresh is called.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                // Wraps from the last page to the first: with 3 pages, page 2 goes to 0.
                setCurrentItem((getCurrentItem() + 1) % count);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts turning the pages again after the banners changed. */
    public void refresh() {
        // Removing first leaves a single pending turn, so repeated refreshes do not speed the
        // pages up.
        removeCallbacks(turnPage);
        postDelayed(turnPage, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the turning so a detached pager does not keep posting to itself.
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
