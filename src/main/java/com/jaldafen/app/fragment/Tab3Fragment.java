/*
 * Hosts two sub-fragments in a ViewPager under a sliding tab strip and forwards network responses,
 * tab selection and refresh calls to them. The sub-fragment fields are set only when onCreateView
 * builds the adapter. dispatchResponse therefore needs onCreateView to have run first, while
 * selectTab and refreshSubs check for null.
 */
package com.jaldafen.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: tab3
 */

public class Tab3Fragment extends Fragment {

	private Tab3Sub1Fragment sub1Fragment;
	private Tab3Sub2Fragment sub2Fragment;
	
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tab3, null);
		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.tab3_indicator);
		viewPager = (ViewPager) view.findViewById(R.id.tab3_viewpager);

		// On API 19 and above the tab strip is pushed down by the status bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabStrip.getLayoutParams();
			params.setMargins(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
		}

		// A limit of 3 covers both pages, so neither sub-fragment page is dropped when off screen.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(createAdapter());
		tabStrip.setViewPager(viewPager);

		return view;
	}

	private PagerAdapter createAdapter() {
		sub1Fragment = new Tab3Sub1Fragment();
		sub2Fragment = new Tab3Sub2Fragment();
		List<BaseFragment> fragments = new ArrayList<>();
		fragments.add(sub1Fragment);
		fragments.add(sub2Fragment);
		// Pages are managed by the activity's FragmentManager.
		return new CommonFragmentAdapter(getActivity().getSupportFragmentManager(), fragments);
	}
	
	/**
	 * Both sub-fragments receive every response along with its request code.
	 */
	public void dispatchResponse(ApiResponse apiResponse, int requestCode){
		sub1Fragment.onResponse(apiResponse, requestCode);
		sub2Fragment.onResponse(apiResponse, requestCode);
	}

	public void selectTab(int tabIndex) {
		if(viewPager != null) {
			viewPager.setCurrentItem(tabIndex);
			if (sub1Fragment != null) {
				// Switching the outer page also calls selectTab(0) on the first sub-fragment.
				sub1Fragment.selectTab(0);
			}
		}
	}

	/**
	 * 刷新列表
	 */
	public void refreshSubs() {
		if(sub1Fragment != null) {
			sub1Fragment.refreshList();
		}
		if(sub2Fragment != null) {
			sub2Fragment.refresh();
		}
	}

}
