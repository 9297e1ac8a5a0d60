/*
 * Hosts a three-page ViewPager under a tab strip, along with a notice bar and an activity icon
 * above it. onCreateView creates the preferences, binds the views and then builds the pages. The
 * first page gets a reference back to this fragment, and the second and third get the outer pager.
 * Hidden-state changes are passed on to all three pages. The first page later calls showNotice and
 * setActiveId with home data, and both of those read views and prefs set up here.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.adapter.Touzi51FragmentAdapter;
import com.renvitec.app.util.AppInfo;
import com.jaldafen.app.util.Md5Util;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class Tab1Fragment extends Fragment {
    View noticeContainer;
    AppInfo prefs;
    ImageView activityIcon;
    String activeId;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView noticeText;
    private ImageView noticeIcon;
    private Tab1Sub2Fragment sub2Fragment;
    private Tab1Sub1Fragment sub1Fragment;
    private Tab1Sub3Fragment sub3Fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached to the container here.
        View view = inflater.inflate(R.layout.page_tab1_main, null);
        // prefs must exist before the first page's callbacks reach showNotice or setActiveId,
        // which both read it.
        prefs = new AppInfo(getActivity());
        initViews(view);
        initPages();
        return view;
    }

    private void initViews(View view) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_strip);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 3 keeps every one of the three pages alive, so swiping never destroys a page
        // and its running state.
        viewPager.setOffscreenPageLimit(3);
        activityIcon = (ImageView) view.findViewById(R.id.activity_icon);
        activityIcon.setOnClickListener(new ActivityIconClickListener(this));
        noticeContainer = view.findViewById(R.id.notice_container);
        noticeText = (TextView) view.findViewById(R.id.notice_text);
        noticeIcon = (ImageView) view.findViewById(R.id.notice_icon);
    }

    private void initPages() {
        sub1Fragment = new Tab1Sub1Fragment();
        sub1Fragment.setParentFragment(this);
        sub2Fragment = new Tab1Sub2Fragment();
        sub3Fragment = new Tab1Sub3Fragment();
        sub2Fragment.setViewPager(viewPager);
        sub3Fragment.setOuterPager(viewPager);
        // The list order fixes each page's index: 0 is the home page, 1 the second page and 2 the
        // third; setCurrentPage uses these indices.
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        fragments.add(sub1Fragment);
        fragments.add(sub2Fragment);
        fragments.add(sub3Fragment);
        Touzi51FragmentAdapter adapter = new Touzi51FragmentAdapter(
                getActivity().getSupportFragmentManager(), fragments);
        // The adapter is attached before the tab strip is bound to the pager, and the page
        // listener is added last.
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each null check covers a call that arrives before onCreateView has built the pages.
        if (sub1Fragment != null)
            sub1Fragment.onHiddenChanged(hidden);
        if (sub2Fragment != null)
            sub2Fragment.onHiddenChanged(hidden);
        if (sub3Fragment != null)
            sub3Fragment.onHiddenChanged(hidden);
    }

    /**
     * page indexes the order built in initPages.
     */
    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    public void showNotice(String noticeMessage, String link, boolean clear) {
        // An empty or null message does nothing, and the bar keeps whatever state it had.
        if (!TextUtils.isEmpty(noticeMessage)) {
            // Message and link are hashed together, so a change to either gives a new key and the
            // notice is shown again.
            String noticeKey = Md5Util.md5(noticeMessage + link);
            // The default of true means a key that was never stored shows the notice; only a
            // stored false hides it.
            if (prefs.getBoolean(noticeKey, true)) {
                noticeContainer.setVisibility(View.VISIBLE);
                noticeText.setText(noticeMessage);
                // With clear, both the close icon and the text get listeners that are given the
                // key and the link; without it, only the icon is hidden.
                if (clear) {
                    noticeIcon.setVisibility(View.VISIBLE);
                    noticeIcon.setOnClickListener(new NoticeCloseListener(this, noticeKey));
                    noticeText.setOnClickListener(new NoticeTextClickListener(this, link));
                } else {
                    noticeIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * activeId is stored even when it is empty. The icon switches to the animated drawable only
     * when the id is non-empty and differs from the id stored under alreadyWatchedActiveId;
     * otherwise the icon is left as it is.
     */
    public void setActiveId(String id) {
        activeId = id;
        String alreadyId = prefs.getString("alreadyWatchedActiveId");
        if (!TextUtils.isEmpty(id) && !id.equals(alreadyId)) {
            activityIcon.setImageResource(R.drawable.activity_anim_toastr);
        }
    }
}
