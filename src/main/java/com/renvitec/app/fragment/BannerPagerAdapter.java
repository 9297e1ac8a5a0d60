/*
 * Serves Tab1Sub1Fragment's bannerViews as ViewPager pages. The adapter keeps no copy: the count
 * and each page are read from the fragment's list when the pager asks. Each page's key is the view
 * itself.
 */
package com.renvitec.app.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Pages over the banner pictures of the trading home page. */
class BannerPagerAdapter extends PagerAdapter {
    private final Tab1Sub1Fragment fragment;

    BannerPagerAdapter(Tab1Sub1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The pager trusts this count, so the list must not shrink while pages at higher positions
        // are still attached.
        return fragment.bannerViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is both added and returned as the key, which isViewFromObject matches by
        // identity. A view with a parent cannot be added again, so it must have been removed by
        // destroyItem first.
        View view = fragment.bannerViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after a data change, so a
        // replaced bannerViews list shows up.
        return POSITION_NONE;
    }
}
