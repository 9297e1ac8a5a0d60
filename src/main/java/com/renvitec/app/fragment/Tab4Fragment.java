/*
 * Account tab: shows the logged-in user's name, avatar, total assets and profit, plus navigation
 * rows. onCreateView creates the preferences and session objects, wires views and clicks, then
 * fills user info and asset figures; onResume refreshes user info and onHiddenChanged refreshes
 * assets and the invite row when the tab is shown again. Each server call builds a parameter map
 * with token and timestamp, adds a sign computed over those entries, and enqueues a request whose
 * callback receives this fragment. TabClickListener routes row clicks back to the fragment's open
 * methods.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldafen.app.DolphinApplication;
import com.renvitec.app.R;
import com.jaldafen.app.activity.AboutActivity;
import com.renvitec.app.activity.ActiveCenterActivity;
import com.renvitec.app.activity.CouponActivity;
import com.jaldafen.app.activity.EditInfoActivty;
import com.jaldafen.app.activity.LoginActivity;
import com.renvitec.app.activity.MainActivity;
import com.renvitec.app.activity.WebViewActivity;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;

import java.util.HashMap;
import java.util.Map;

public class Tab4Fragment extends BaseFragment {
	private ImageView avatarView;
	TextView nameView;
	TextView totalAssetView, profitView;
	private TextView titleView;
	private View loginPromptView;

	private View.OnClickListener clickListener;
	private View inviteBadgeView, inviteView;
	/**
	 * Created in onCreateView before initViews, which reads the showInviteNew flag from it.
	 */
	private AppInfo prefs;
	/**
	 * Source of the token, trade token and user name that every refresh and request here relies
	 * on; created before the first refresh.
	 */
	UserSession session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_tab4_set, null);
		prefs = new AppInfo(getActivity());
		session = new UserSession(getActivity());
		initViews(v);
		// Needs both session and the views found in initViews, so it must follow them.
		refreshUserInfo();
		refreshAssets();
		return v;
	}

	private void initViews(View v) {
		avatarView = (ImageView) v.findViewById(R.id.setAvatarImage);
		nameView = (TextView) v.findViewById(R.id.setLoginName);
		totalAssetView = (TextView) v.findViewById(R.id.setTotalAssets);
		profitView = (TextView) v.findViewById(R.id.setTotalProfit);
		loginPromptView = v.findViewById(R.id.setAccountInfoLayout);
		
		titleView = (TextView) v.findViewById(R.id.tab4_title_textView);
		inviteView = v.findViewById(R.id.set_yaoqingrenma_layout);
		inviteBadgeView = v.findViewById(R.id.yaoqingrenma_badge);
		// inviteTip is a static value held by Tab1Sub1Fragment; when it is empty the title keeps
		// its layout text.
		if(!TextUtils.isEmpty(Tab1Sub1Fragment.inviteTip)){
			titleView.setText(Tab1Sub1Fragment.inviteTip);
		}
		// The invite row and its badge are shown or hidden together; the flag defaults to false,
		// which hides both.
		boolean isshow = prefs.getBoolean("showInviteNew", false);
		if(isshow){
			inviteView.setVisibility(View.VISIBLE);
			inviteBadgeView.setVisibility(View.VISIBLE);
		}else{
			inviteView.setVisibility(View.GONE);
			inviteBadgeView.setVisibility(View.GONE);
		}
		
		// One listener serves every clickable row and tells them apart by view id.
		clickListener = new TabClickListener(this);
		avatarView.setOnClickListener(clickListener);
		nameView.setOnClickListener(clickListener);

		v.findViewById(R.id.set_zhanghu_layout).setOnClickListener(
				clickListener);
		v.findViewById(R.id.set_xiaoxi_layout).setOnClickListener(clickListener);
		v.findViewById(R.id.set_jiaoyijiluv_layout).setOnClickListener(
				clickListener);
		v.findViewById(R.id.set_huodong_layout).setOnClickListener(clickListener);
		v.findViewById(R.id.set_gengxin_layout).setOnClickListener(clickListener);
		v.findViewById(R.id.set_gengduo_layout).setOnClickListener(clickListener);
		v.findViewById(R.id.set_guangyu_layout).setOnClickListener(clickListener);
		v.findViewById(R.id.set_youhuiquan_layout).setOnClickListener(clickListener);
		v.findViewById(R.id.set_jiaoyi_layout).setOnClickListener(clickListener);
		v.findViewById(R.id.set_jiaoyi_layout_break).setOnClickListener(clickListener);
		v.findViewById(R.id.set_yaoqingrenma_layout).setOnClickListener(clickListener);
	}

	/**
	 * Casts the host activity, so this works only while the fragment sits in MainActivity; any
	 * other host throws ClassCastException.
	 */
	final void openTradeTab() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.showTradeTab();
	}

	final void openAbout() {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		getActivity().startActivity(intent);
	}
	
	final void openActiveCenter(){
		Intent intent = new Intent(getActivity(), ActiveCenterActivity.class);
		getActivity().startActivity(intent);
	}
	
	final void openCoupon(){
		Intent intent = new Intent(getActivity(), CouponActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Login state comes from the application object here, while refreshUserInfo reads it from
	 * session.
	 */
	final void openAccount() {
		if (!DolphinApplication.getInstance().isLoggedIn()) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), EditInfoActivty.class);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
	}

	private void refreshUserInfo() {
		// Logged in: hide the prompt, show name and avatar, reload the asset figures and fetch
		// user info from the server. Logged out: clear both figures, show the prompt and reset the
		// avatar to the default image.
		if (session.isLoggedIn()) {
			loginPromptView.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(session.getUserName());
			loadAvatar();
			refreshAssets();
			loadUserInfo();
		} else {
			profitView.setText("");
			totalAssetView.setText("");
			loginPromptView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.GONE);
			avatarView.setImageResource(R.drawable.repofile_head);
		}
	}


	private void loadUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		// The sign is computed over every entry put so far, so each parameter must go in before
		// sign and the sign itself goes in after it.
		map.put("timestamp", "" + System.currentTimeMillis());
		map.put("token", session.getToken());
		String sign = NumberFormatter.sign(map);
		map.put("sign", sign);
		ApiClient.getInstance().request(UserInfoRequest.class).params(map)
				.enqueue(new UserInfoCallback(Tab4Fragment.this));
	}

	private void loadAvatar() {
		// With a token, the avatar URL is the app.avatar.url system property (or the built-in
		// default) plus the user name and .jpg; a failed load falls back to the default head
		// image, and loaded images are cached in memory and on disk.
		if (!TextUtils.isEmpty(session.getToken())) {
			String avatarUrl = System.getProperty("app.avatar.url", "http://avatars.example/app-avatar/") + session.getUserName()
					+ ".jpg";
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.repofile_head).resetViewBeforeLoading(false).cacheInMemory(true)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(avatarUrl, avatarView, options);
		} else {
			avatarView.setImageResource(R.drawable.repofile_head);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			refreshAssets();
			if(!TextUtils.isEmpty(Tab1Sub1Fragment.inviteTip)){
				titleView.setText(Tab1Sub1Fragment.inviteTip);
			}
			boolean isshow = prefs.getBoolean("showInviteNew", false);
			if(isshow){
				inviteView.setVisibility(View.VISIBLE);
				inviteBadgeView.setVisibility(View.VISIBLE);
			}else{
				inviteView.setVisibility(View.GONE);
				inviteBadgeView.setVisibility(View.GONE);
			}
		};
	};

	private void refreshAssets() {
		// Without a trade token both figures are cleared and no request is sent; otherwise assets
		// and profit are fetched in two separate requests.
		if (TextUtils.isEmpty(session.getTradeToken())) {
			profitView.setText("");
			totalAssetView.setText("");
		} else {
			loadAssets();
			loadProfit();
		}
	}

	private void loadAssets() {
		// Same order as loadUserInfo: token, trade token and timestamp go in first, then the sign
		// computed over those three.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", session.getToken());
		map.put("trade_token", session.getTradeToken());
		map.put("timestamp", "" + System.currentTimeMillis());
		String sign = NumberFormatter.sign(map);
		map.put("sign", sign);
		ApiClient.getInstance().request(AssetsRequest.class).params(map)
				.enqueue(new AssetsCallback(Tab4Fragment.this));
	}

	private void loadProfit() {
		// Same parameters as loadAssets; only the request type and callback differ.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", session.getToken());
		map.put("trade_token", session.getTradeToken());
		map.put("timestamp", "" + System.currentTimeMillis());
		String sign = NumberFormatter.sign(map);
		map.put("sign", sign);
		ApiClient.getInstance().request(ProfitRequest.class).params(map)
				.enqueue(new ProfitCallback(Tab4Fragment.this));
	}

	/**
	 * The account tab's rows: the avatar, the name and the account row open the account (or the
	 * login), the trade rows the funds page of the trading tab, "more" the configured page.
	 */
	static class TabClickListener implements View.OnClickListener {
		/**
		 * Back reference used to call the open methods and to start activities.
		 */
		private final Tab4Fragment fragment;

		TabClickListener(Tab4Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Avatar, name and account row all go to openAccount, which picks the login or the
			// profile editing screen by login state.
			if (id == R.id.setAvatarImage || id == R.id.setLoginName || id == R.id.set_zhanghu_layout) {
				fragment.openAccount();
			} else if (id == R.id.set_guangyu_layout) {
				fragment.openAbout();
			} else if (id == R.id.set_huodong_layout) {
				fragment.openActiveCenter();
			} else if (id == R.id.set_youhuiquan_layout) {
				fragment.openCoupon();
			} else if (id == R.id.set_jiaoyi_layout || id == R.id.set_jiaoyi_layout_break
					|| id == R.id.set_jiaoyijiluv_layout) {
				fragment.openTradeTab();
			} else if (id == R.id.set_gengduo_layout && !TextUtils.isEmpty(Tab1Sub1Fragment.moreLink)) {
				Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
				intent.putExtra("webActivityUrl", Tab1Sub1Fragment.moreLink);
				fragment.startActivity(intent);
			}
		}
	}
}
