/*
 * Builds a row of equal-width text tabs from a ViewPager's adapter and keeps it in step with the
 * pager. The strip registers itself as the pager's page listener, so a swipe and a tab tap both
 * end in onPageSelected. That method recolours the titles and stores the index that onDraw uses to
 * place the red underline.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.util.AppUtils;

/**
 * One tab a page, titled from the pager adapter's getPageTitle, with a line under the current
 * page; a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = 0xffe53935;
    private ViewPager pager;
    private final Paint linePaint = new Paint();
    private int current;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout does not draw itself by default, so without this onDraw and the underline
        // would be skipped.
        setWillNotDraw(false);
        linePaint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip equally; for example, four tabs each take a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Colours the tab of the page already showing, since no selection event fires for it.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        // Every child is cast to TextView, so only the tabs added in setViewPager may live in this
        // layout.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : Color.DKGRAY);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(current);
        if (tab != null) {
            // A 2 dp bar along the bottom edge spans the current tab. The null check skips it when
            // current has no matching child, such as before any tabs exist.
            canvas.drawRect(tab.getLeft(), getHeight() - AppUtils.dpToPx(getContext(), 2),
                    tab.getRight(), getHeight(), linePaint);
        }
    }
}
