/*
 * Serves a fixed list of BaseFragment pages to a pager, so page count, page content and tab titles
 * all come from the same list in the same order.
 */
package com.renvitec.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvitec.app.fragment.BaseFragment;

import java.util.List;

public class Touzi51FragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public Touzi51FragmentAdapter(final FragmentManager fm, final List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each page's getTitle supplies its tab label; BaseFragment returns an empty string unless
        // a subclass overrides it.
        return this.fragments.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
