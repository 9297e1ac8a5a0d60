package com.renvitec.app.fragment;

import android.support.v4.view.ViewPager;

import com.renvitec.app.adapter.Touzi51FragmentAdapter;

/**
 * News tab pages: the page that comes into view loads its list, unless it has one already.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final Touzi51FragmentAdapter adapter;

    PageChangeListener(Tab3Fragment fragment, Touzi51FragmentAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Every page the adapter returns must be a NewsListFragment, or the cast throws. Whether the
     * list is reloaded is decided by refresh.
     */
    @Override
    public void onPageSelected(int position) {
        ((NewsListFragment) adapter.getItem(position)).refresh();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
