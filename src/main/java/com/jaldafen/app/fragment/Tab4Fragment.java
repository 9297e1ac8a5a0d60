package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.AboutActivity;
import com.jaldafen.app.activity.ChargeDepositActivity;
import com.jaldafen.app.activity.CouponListActivity;
import com.jaldafen.app.activity.EditInfoActivty;
import com.jaldafen.app.activity.LoginActivity;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.activity.OpenAccountActivity;
import com.jaldafen.app.activity.RegisterActivity;
import com.jaldafen.app.activity.WalletBalanceActivity;
import com.jaldafen.app.activity.WebViewActivity;
import com.jaldafen.app.network.ResponseCallback;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.util.ImageLoader;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.widget.CommonDialog;

import org.json.JSONObject;

/**
 * "我的"
 */
public class Tab4Fragment extends Fragment implements View.OnClickListener, ResponseCallback {

	private LoginPreferences userSession;

	private ImageView headImageView;
	private View loginLayout;
	private View topInfoLayout;
	private TextView userNameTv;
	private TextView businessNumTv, profitRateTv;
	private LinearLayout noAccountLayout, accountInfoLayout;

	private TextView assetTitleTv, myPropertyTv;
	private TextView profitMoneyTv;
	private TextView walletBalanceTv;
	private Button accountButton;
	private TextView messageUnreadTv;

	/**
	 * -1 means the balance has not arrived yet. Balance extras are only attached once a real value
	 * (0 or more) has been stored.
	 */
	private float walletBalance = -1;

	private String marginFree, marginLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tab4, null);
		userSession = new LoginPreferences(getActivity());
		initViews(root);
		((MainActivity) getActivity()).requestAssetInfo();
		return root;
	}

	private void initViews(View root) {
		headImageView = (ImageView) root.findViewById(R.id.tab4_head_imageview);
		loginLayout = root.findViewById(R.id.tab4_login_layout);
		topInfoLayout = root.findViewById(R.id.tab4_top_info_layout);
		userNameTv = (TextView) root.findViewById(R.id.tab4_user_name);
		businessNumTv = (TextView) root.findViewById(R.id.tab4_business_num_tv);
		profitRateTv = (TextView) root.findViewById(R.id.tab4_profit_tv);
		messageUnreadTv = (TextView) root.findViewById(R.id.tab4_message_unread);

		accountButton = (Button) root.findViewById(R.id.tab4_account_button);
		myPropertyTv = (TextView) root.findViewById(R.id.tab4_my_property);
		profitMoneyTv = (TextView) root.findViewById(R.id.tab4_profit_money_tv);
		walletBalanceTv = (TextView) root.findViewById(R.id.tab4_wallet_balance_tv);

		assetTitleTv = (TextView) root.findViewById(R.id.tab4_asset_title);
		assetTitleTv.setOnClickListener(this);
		noAccountLayout = (LinearLayout) root.findViewById(R.id.tab4_no_account_layout);
		accountInfoLayout = (LinearLayout) root.findViewById(R.id.tab4_account_info_layout);

		root.findViewById(R.id.tab4_login).setOnClickListener(this);
		root.findViewById(R.id.tab4_register).setOnClickListener(this);
		accountButton.setOnClickListener(this);
		root.findViewById(R.id.tab4_message).setOnClickListener(this);
		root.findViewById(R.id.tab4_head_imageview).setOnClickListener(this);
		root.findViewById(R.id.tab4_user_name).setOnClickListener(this);
		root.findViewById(R.id.tab4_coupon).setOnClickListener(this);
		root.findViewById(R.id.tab4_into_cash).setOnClickListener(this);
		root.findViewById(R.id.tab4_kefu).setOnClickListener(this);
		root.findViewById(R.id.tab4_help).setOnClickListener(this);
		root.findViewById(R.id.tab4_about).setOnClickListener(this);
		root.findViewById(R.id.tab4_wallet_balance_layout).setOnClickListener(this);

		TextView agent = (TextView) root.findViewById(R.id.tab4_agent);
		agent.setText(Html.fromHtml("经销商  <font color='#333'>ACME</font>"));

		businessNumTv.setText(Html.fromHtml("<font color='#999999'>交易笔数</font>  0"));
		profitRateTv.setText(Html.fromHtml("<font color='#999999'>平仓收益率</font>  +0.00%"));

		View statusLayout = root.findViewById(R.id.tab4_status_layout);
		// From API 19 the status layout is pushed down by the status bar height plus 5dp. This
		// keeps it from sitting under the bar.
		if (Build.VERSION.SDK_INT >= 19) {
			int statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
			lp.setMargins(0, statusBarHeight + AppUtils.dpToPx(getActivity(), 5), 0, 0);
		}

		PreferenceStore store = new PreferenceStore(getActivity());
		String currentMsgStr = store.getString("currentMessageId");
		String lastDisplayMsgStr = store.getString("lastDisplayMessageId");
		// The unread marker shows only when a message id exists and differs from the last one the
		// user opened. No stored id means no marker.
		if (!TextUtils.isEmpty(currentMsgStr) && !currentMsgStr.equals(lastDisplayMsgStr)) {
			setMessageUnreadVisible(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUi();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tab4_login:
			intent = new Intent(getActivity(), LoginActivity.class);
			break;
		case R.id.tab4_register:
			intent = new Intent(getActivity(), RegisterActivity.class);
			break;
		case R.id.tab4_head_imageview:
		case R.id.tab4_user_name:
			if (userSession.isLoggedIn()) {
				intent = new Intent(getActivity(), EditInfoActivty.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}

			break;
		case R.id.tab4_into_cash:
			if (!checkAccountState()) {
				intent = new Intent(getActivity(), ChargeDepositActivity.class);
				intent.putExtra("extraPage", 1);
				if (walletBalance >= 0)
					intent.putExtra("extraBallance", walletBalance);
			}
			break;
		case R.id.tab4_coupon:
			if (!checkAccountState()) {
				intent = new Intent(getActivity(), CouponListActivity.class);
			}
			break;
		case R.id.tab4_message:
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("webActivityUrl", "https://h5.app.example/notice/index.html");
			intent.putExtra("webActivityTitle", "消息中心");
			// The current id is stored as the last displayed one before the message page opens.
			// This keeps the marker from coming back on the next initViews, and the tab's red dot
			// is hidden at the same time.
			PreferenceStore store = new PreferenceStore(getActivity());
			String currentMsgStr = store.getString("currentMessageId");
			if (!TextUtils.isEmpty(currentMsgStr)) {
				store.setString("lastDisplayMessageId", currentMsgStr);
				((MainActivity) getActivity()).setRedDotVisible(false);
			}
			break;
		case R.id.tab4_kefu:
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("webActivityUrl", "https://ikefu.baidu.com/wise/app");
			intent.putExtra("webActivityTitle", "客服");
			break;
		
		case R.id.tab4_help:
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("webActivityUrl", "https://h5.app.example/doc/help.html");
			intent.putExtra("webActivityTitle", "帮助中心");
			break;
		case R.id.tab4_about:
			intent = new Intent(getActivity(), AboutActivity.class);
			break;
		case R.id.tab4_account_button:
			if (!checkAccountState()) {
				intent = new Intent(getActivity(), ChargeDepositActivity.class);
				intent.putExtra("extraPage", 0);

				if (walletBalance >= 0)
					intent.putExtra("extraBallance", walletBalance);
			}

			break;
		case R.id.tab4_asset_title:
			// The click only opens the intro page while the title carries the simulated-account
			// suffix set in refreshUi. A real account's title makes this a no-op.
			if (assetTitleTv.getText().toString().contains("模拟账户")) {
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("webActivityUrl", "https://h5.app.example/doc/fakeAccountIntro.html");
			}

			break;
		case R.id.tab4_wallet_balance_layout:
			intent = new Intent(getActivity(), WalletBalanceActivity.class);			
			// The wallet page gets its balance only when it is strictly positive. It is sent as a
			// double under its own key, unlike the float used for the deposit page.
			if (walletBalance > 0)
				intent.putExtra("extrabalance", (double) walletBalance);
			break;
		}
		// Branches that leave intent null, such as a redirect from checkAccountState, start
		// nothing here.
		if (intent != null)
			getActivity().startActivity(intent);
	}

	/**
	 * Returns true when the user was sent to log in or to finish opening an account instead.
	 */
	private boolean checkAccountState() {
		if (!userSession.isLoggedIn()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return true;
		} else {
			if (userSession.isUnchecked()) {
				startActivity(new Intent(getActivity(), OpenAccountActivity.class));
				return true;
			} else if (userSession.isChecking()) {
				CommonDialog dialog = new CommonDialog(getActivity());
				dialog.setMessage("交易账户正在审核中...");
				dialog.setConfirm(null, "我知道了");
				dialog.setCancelHidden(true);
				dialog.show();
				((MainActivity) getActivity()).requestAccountInfo();
				return true;
			} else if (userSession.isRejected()) {
				Toaster.getInstance().show("资料审核失败，请重新开户");
				startActivity(new Intent(getActivity(), OpenAccountActivity.class));
				return true;
			}
		}
		return false;
	}

	/**
	 * This runs on every resume, so login and account-state changes made in other screens show up
	 * when returning to this tab. The title and button text are set in both branches.
	 */
	public void refreshUi() {
		if (userSession.isLoggedIn()) {
			loginLayout.setVisibility(View.GONE);
			topInfoLayout.setVisibility(View.VISIBLE);
			userNameTv.setText(userSession.getPhoneNumber());
			if (userSession.isChecked()) {
				businessNumTv.setVisibility(View.VISIBLE);
				profitRateTv.setVisibility(View.VISIBLE);
				accountInfoLayout.setVisibility(View.VISIBLE);
				noAccountLayout.setVisibility(View.GONE);
			} else {
				businessNumTv.setVisibility(View.GONE);
				profitRateTv.setVisibility(View.GONE);
				accountInfoLayout.setVisibility(View.GONE);
				noAccountLayout.setVisibility(View.VISIBLE);
			}

			PreferenceStore store = new PreferenceStore(getActivity());
			// The stored value goes to the loader together with the avatar URL, which is built
			// from the phone number.
			long time = store.getLong("headImageKey");
			ImageLoader.loadWithId(System.getProperty("app.avatar.url", "http://static-assets.example/app-avatar/") + userSession.getPhoneNumber() + ".jpg",
					headImageView, time);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			topInfoLayout.setVisibility(View.GONE);
			accountInfoLayout.setVisibility(View.GONE);
			noAccountLayout.setVisibility(View.VISIBLE);
			headImageView.setImageResource(R.drawable.default_head);
		}
		// The "模拟账户" suffix added here is what the asset-title click handler checks for.
		assetTitleTv.setText(userSession.isTrueAccount() ? "我的总资产" : "我的总资产 (模拟账户)");
		accountButton.setText(userSession.isChecked() ? "充  值" : "立即开户");
	}

	@Override
	public void onResponse(ApiResponse response, int id) {
		// Responses are told apart by request id. Id 2 fills the asset panel, id 3 only stores the
		// margin fields, and other ids are ignored.
		if (id == 2) {
			if (!response.isFailed()) {
				JSONObject dataObj = response.getData().optJSONObject("data");
				String deposit = dataObj.optString("deposit_amount");
				String margin = dataObj.optString("margin");
				String withdraw = dataObj.optString("withdraw_amount");
				int transCount = dataObj.optInt("self_profit_trade");
				// optDouble gives NaN when the key is missing or not numeric. NaN fails both
				// walletBalance >= 0 and > 0, so no balance extra is sent afterwards.
				walletBalance = (float) dataObj.optDouble("wallet_balance");
				String copyCommission = dataObj.optString("copy_commission");
				String profitRate = dataObj.optString("profit_rate");
				String volume = dataObj.optString("volume");
				String balance = dataObj.optString("balance");
				String credit = dataObj.optString("credit");
				int totalCount = dataObj.optInt("self_trade");
				String freezingProfit = dataObj.optString("profit");
				String copyProfit = dataObj.optString("copy_profit");

				businessNumTv.setText(Html.fromHtml("<font color='#999999'>交易手数</font>  " + volume));
				// A negative rate keeps its own minus sign; any other value gets a leading plus.
				// So "1.5" shows as +1.5% and "-2" as -2%.
				if (profitRate.startsWith("-"))
					profitRate = "<font color='#999999'>平仓收益率</font>  " + profitRate + "%";
				else
					profitRate = "<font color='#999999'>平仓收益率</font>  +" + profitRate + "%";
				profitRateTv.setText(Html.fromHtml(profitRate));

				// balance comes from optString, so it must hold a number. An empty string makes
				// parseDouble throw NumberFormatException. For example, balance "100.50" plus a
				// wallet of 20 shows $120.50.
				double totalAssets = Double.parseDouble(balance) + walletBalance;
				myPropertyTv.setText("$" + AppUtils.formatPriceTwoDecimals(totalAssets));
				profitMoneyTv.setText("$" + balance);
				walletBalanceTv.setText("$" + AppUtils.formatPriceTwoDecimals(walletBalance));
			}
		} else if (id == 3) {
			if (!response.isFailed()) {
				JSONObject dataObj = response.getData().optJSONObject("data");
				marginFree = dataObj.optString("margin_free");
				marginLevel = dataObj.optString("margin_level");
			}
		}
	}

	public void setMessageUnreadVisible(boolean visible) {
		if (visible) {
			messageUnreadTv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space in the layout, so the surrounding views do not
			// shift.
			messageUnreadTv.setVisibility(View.INVISIBLE);
		}
	}
}
