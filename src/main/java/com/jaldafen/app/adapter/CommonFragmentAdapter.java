/*
 * Backs a ViewPager with a fixed list of BaseFragment pages; count, page and tab title are all
 * read by index from the list given to the constructor.
 */
package com.jaldafen.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaldafen.app.fragment.BaseFragment;

import java.util.List;

public class CommonFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is stored as given, so later edits to it show through here.
     */
    private List<BaseFragment> pages;

    public CommonFragmentAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);
        this.pages = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
}
