/*
 * Builds a news screen: a view pager of news list pages under a sliding tab strip. setupPages
 * first adds a live page with the RealTime type and no news type, then one NewsListV2 page per
 * title, hands all five pages to an adapter on the activity's fragment manager, and only then
 * links the strip and a page-change listener to the pager.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.app.R;
import com.renvitec.app.adapter.Touzi51FragmentAdapter;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class Tab3Fragment extends Fragment {

    private static final String[] tabTitles = new String[]{"头条新闻", "小编推荐",
            "深度分析", "市场快讯"};

    /**
     * Read by the same index as tabTitles, so the two arrays must keep equal length and matching
     * order.
     */
    private static final String[] tabIds = {"10003118", "10003119", "100",
            "100000001"};

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_tab3_news, null);
        initViews(v);
        // Runs after initViews because setupPages uses the pager and strip found there.
        setupPages();
        return v;
    }

    private void initViews(View v) {
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.newsTabBar);
        viewPager = (ViewPager) v.findViewById(R.id.newsPager);
    }

    private void setupPages() {
        List<BaseFragment> pages = new ArrayList<BaseFragment>();
        NewsListFragment realPage = new NewsListFragment();
        realPage.setTitle("实时直播");
        realPage.setRtpType("RealTime");
        realPage.setNewsType(null);
        pages.add(realPage);

        // i walks tabIds in step with the titles of the loop.
        int i = 0;
        for (String title : tabTitles) {
            NewsListFragment nlf = new NewsListFragment();
            nlf.setTitle(title);
            nlf.setRtpType("NewsListV2");
            nlf.setNewsType(tabIds[i]);
            i++;
            pages.add(nlf);
        }

        Touzi51FragmentAdapter adapter = new Touzi51FragmentAdapter(
                getActivity().getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // The strip is linked after the adapter is set, so it sees the full page list.
        tabStrip.setViewPager(viewPager);
        viewPager
                .addOnPageChangeListener(new PageChangeListener(this, adapter));
    }
}
