/*
 * A ViewPager that ignores all touches, so pages change only through code, and whose page-change
 * animation uses a fixed duration. The constructor uses reflection to replace ViewPager's private
 * mScroller with a DurationScroller set to 280 ms with a decelerating curve. If the field cannot
 * be found or set, the exception is swallowed and the stock scroller stays.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/***
 * 不能拖拽，调整滚动时间
 *
 */
public class DisabledViewPager extends ViewPager {
    public DisabledViewPager(Context context) {
        this(context, null);
    }

    public DisabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            DurationScroller scrollerAnim = new DurationScroller(getContext(), new DecelerateInterpolator());
            scroller.set(this, scrollerAnim);
            scrollerAnim.setDuration(280);
        } catch (Exception e) {
            // The stock Scroller will be used
        }
    }

    /**
     * Returning false from both touch methods means the pager never starts a swipe and never takes
     * touches from its children.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    class DurationScroller extends Scroller {
        /**
         * In milliseconds, like the Scroller duration it replaces; the constructor sets it to 280.
         */
        private int duration = 1500;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Both overloads drop the duration they are given, so every smooth page change takes the
         * fixed time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            // Set fixed duration
            this.duration = duration;
        }
    }
}
