/*
 * Hosts a WebView that loads either the URL or the raw HTML passed in the host activity's intent,
 * with pull-to-refresh and a separate error view. Before it loads pages on the site domain, it
 * writes the login values from LoginPreferences into cookies. FragmentWebViewClient handles each
 * navigation: custom-scheme and marker-string URLs become native screens, share actions or closing
 * the activity, and plain http links are reloaded in the same view. Share results go back to the
 * page through JavaScript callbacks. shouldOverrideUrlLoading, onPageStarted and onPageFinished
 * share the initialLoad and redirecting fields to decide when the refresh spinner stops.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.activity.ChargeDepositActivity;
import com.jaldafen.app.activity.CouponListActivity;
import com.jaldafen.app.activity.LoginActivity;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.activity.MasterListActivity;
import com.jaldafen.app.activity.OpenAccountActivity;
import com.jaldafen.app.activity.RegisterActivity;
import com.jaldafen.app.activity.WebViewActivity;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.widget.CommonDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {

	/**
	 * Shown instead of the WebView after a main-page failure; onProgressChanged hides it again
	 * once progress passes its threshold while loadFailed is false.
	 */
	private View errorView;

	private WebView webView;
	private SwipeRefreshLayout refreshLayout;

	private LoginPreferences session;

	/**
	 * Created on the first showSharePopup call and reused after that; its four buttons share
	 * shareClickListener.
	 */
	private PopupWindow sharePopup;
	private View.OnClickListener shareClickListener;

	/**
	 * handleShareUrl fills these from query parameters and shareTo reads them, so the popup path
	 * shares whatever the page last sent.
	 */
	private String shareTitle, shareUrl, shareText, shareIcon;

	/**
	 * Set by the error callbacks and cleared in the first-load runnable; while it is true,
	 * progress updates do not bring the WebView back into view.
	 */
	private boolean loadFailed = false;
	/**
	 * Read once from the intent; it switches onPageFinished to the charge-flow rule for ending the
	 * spinner.
	 */
	private boolean fromCharge = false;
	/**
	 * loadPage re-reads pageUrl from the intent each time, so it stays the starting URL after
	 * in-page navigation; the error callbacks compare against it.
	 */
	private String pageUrl, pageTitle;
	/**
	 * Set only after cookies were written with a login token present; until then onResume retries
	 * the sync.
	 */
	private boolean cookiesSynced = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webview, null);

		session = new LoginPreferences(getActivity());
		Intent intent = getActivity().getIntent();
		fromCharge = intent.getBooleanExtra("webViewFromCharge", false);

		// Must run before the posted runnable below, which uses refreshLayout and webView.
		bindViews(rootView);

		// start loading once the refresh layout is attached, so the spinner shows
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				loadFailed = false;
				// Passing true also removes disk cache files, so together with LOAD_NO_CACHE the
				// first load is fetched fresh.
				webView.clearCache(true);
				loadPage();
			}
		});

		return rootView;
	}

	private void bindViews(View v) {

		webView = (WebView) v.findViewById(R.id.webview);
		errorView = v.findViewById(R.id.webview_error);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { // pages can be debugged in chrome in a debuggable build only
			WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		settings.setAllowContentAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		// Loads bypass the cache even though app cache, DOM storage and databases are enabled.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDatabaseEnabled(true);

		// Both clients are inner classes, so they read and write this fragment's fields and flags
		// directly.
		webView.setWebViewClient(new FragmentWebViewClient());
		webView.setWebChromeClient(new FragmentChromeClient());

		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.webview_swipe_refresh);
		// A pull calls loadPage, which reloads the URL from the intent rather than the page
		// currently shown.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage();
			}
		});

		shareClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				switch (view.getId()) {

					case R.id.share1:        // weixin
						shareTo(SHARE_MEDIA.WEIXIN);
						break;
					case R.id.share2:    // weixin circle of friends
						shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
						break;
					case R.id.share3:        // qq
						shareTo(SHARE_MEDIA.QQ);
						break;
					case R.id.share4:    // qq qzone
						shareTo(SHARE_MEDIA.QZONE);
						break;

				}

				// Runs after the switch for every click, so the popup closes whichever button was
				// pressed.
				if (sharePopup != null) {
					sharePopup.dismiss();
				}

			}

		};

	}

	/**
	 * With no icon URL from the page, the launcher icon is used. Success and error are reported to
	 * the page as window.onShareSuccess or window.onShareError with a short platform key; a cancel
	 * only shows a toast.
	 */
	private void shareTo(SHARE_MEDIA platform) {

		UMImage image;

		if (TextUtils.isEmpty(shareIcon)) {
			image = new UMImage(getActivity(), R.mipmap.ic_launcher);
		} else {
			image = new UMImage(getActivity(), shareIcon);
		}

		image.setDescription(shareText);

		new ShareAction(getActivity())
				.setPlatform(platform)
				.withTitle(shareTitle)
				.withText(shareText)
				.withTargetUrl(shareUrl)
				.withMedia(image)
				.setCallback(new UMShareListener() {

					@Override
					public void onResult(SHARE_MEDIA share_media) {

						showToast("分享成功");

						final String platformName;

						// Mirrors the type keys that handleShareUrl accepts, so the page gets back
						// the key it asked for; for example WEIXIN_CIRCLE maps to 'moment' and any
						// other platform to an empty string.
						if (share_media == SHARE_MEDIA.QQ) {
							platformName = "qq";
						} else if (share_media == SHARE_MEDIA.QZONE) {
							platformName = "qzone";
						} else if (share_media == SHARE_MEDIA.WEIXIN) {
							platformName = "weixin";
						} else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
							platformName = "moment";
						} else {
							platformName = "";
						}

						// A javascript: URL runs the script in the current page; posting queues
						// the call on the view's message queue.
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:window.onShareSuccess('" + platformName + "')");
							}
						});

					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable) {

						showToast("分享失败");

						final String platformName;

						if (share_media == SHARE_MEDIA.QQ) {
							platformName = "qq";
						} else if (share_media == SHARE_MEDIA.QZONE) {
							platformName = "qzone";
						} else if (share_media == SHARE_MEDIA.WEIXIN) {
							platformName = "weixin";
						} else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
							platformName = "moment";
						} else {
							platformName = "";
						}

						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:window.onShareError('" + platformName + "')");
							}
						});

					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
						showToast("分享取消");
					}

				})
				.share();
	}

	/**
	 * With a URL, the spinner keeps running until onPageFinished or an error callback stops it.
	 * With HTML or nothing, it is stopped at once because no matching finish logic applies.
	 */
	private void loadPage() {

		Intent intent = getActivity().getIntent();
		pageUrl = intent.getStringExtra("webActivityUrl");

		if (!TextUtils.isEmpty(pageUrl)) {
			// Cookies are written before loadUrl so the first request already carries them.
			if (pageUrl.contains("jaldafen.com")) {
				syncCookies(); // refresh cookies before open url
			}

			if (pageUrl.contains("requireShareBoardByH5")) {

			}

			webView.loadUrl(pageUrl);
		} else {
			final String htmlContent = intent.getStringExtra("webViewHtmlContent");
			if (!TextUtils.isEmpty(htmlContent)) {
				webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
			}
			refreshLayout.setRefreshing(false);
		}

		// Applied on every load; FragmentChromeClient then leaves the title alone because the
		// extra is present.
		pageTitle = intent.getStringExtra("webActivityTitle");
		if (!TextUtils.isEmpty(pageTitle)) {
			getActivity().setTitle(pageTitle);
		}
	}

	/**
	 * Can be called for many requests of one page, so an activity that is already finishing is not
	 * finished again.
	 */
	private void closePageIfRequested(String url) {
		if (!TextUtils.isEmpty(url) && url.contains("closeCurrentPage")) {
			if (getActivity().isFinishing()) {
				// Do nothing
			} else {
				getActivity().finish();
			}
		}
	}

	/**
	 * The caller strips the marker text first so the query parses normally. Example: type=qq
	 * shares straight to QQ, while a missing or unknown type opens the four-button board.
	 * Parameters that are absent come back as null.
	 */
	private void handleShareUrl(String url) {

		Uri uri = Uri.parse(url);

		shareTitle = uri.getQueryParameter("title");
		shareUrl = uri.getQueryParameter("jumpurl");
		shareText = uri.getQueryParameter("text");
		shareIcon = uri.getQueryParameter("icon");

		String shareType = uri.getQueryParameter("type");
		if ("weixin".equals(shareType)) {
			shareTo(SHARE_MEDIA.WEIXIN);
		} else if ("moment".equals(shareType)) {
			shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if ("qq".equals(shareType)) {
			shareTo(SHARE_MEDIA.QQ);
		} else if ("qzone".equals(shareType)) {
			shareTo(SHARE_MEDIA.QZONE);
		} else {
			// show both weixin and qq share
			showSharePopup();
		}

	}

	/**
	 * The popup is focusable (last constructor argument) and anchored to the bottom of the window
	 * through webView. The window is dimmed to alpha 0.3 while it shows, and the dismiss listener
	 * restores 1.
	 */
	private void showSharePopup() {

		if (sharePopup == null) {

			View vPopup = LayoutInflater.from(getActivity()).inflate(R.layout.share_board, null);

			sharePopup = new PopupWindow(vPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			sharePopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			sharePopup.setAnimationStyle(R.style.popup_anim_style);

			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				public void onDismiss() {
					// restore the window brightness
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}

			});

			vPopup.findViewById(R.id.share1).setOnClickListener(shareClickListener);
			vPopup.findViewById(R.id.share2).setOnClickListener(shareClickListener);
			vPopup.findViewById(R.id.share3).setOnClickListener(shareClickListener);
			vPopup.findViewById(R.id.share4).setOnClickListener(shareClickListener);
		}

		// dim the window behind the popup
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.3f;
		getActivity().getWindow().setAttributes(lp);

		sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Leaves loadFailed unchanged; callers set it first so onProgressChanged does not show the
	 * WebView again.
	 */
	private void showLoadError() {

		refreshLayout.setRefreshing(false);

		errorView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Retries the cookie sync while no token has been written yet, for example after a login
	 * screen opened from this page, but only once loadPage has set pageUrl.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!cookiesSynced && !TextUtils.isEmpty(pageUrl)) {
			if (pageUrl.contains("jaldafen.com")) {
				syncCookies(); // refresh cookies before open url
			}
		}
	}

	/**
	 * Session cookies are removed first, then cookies are set only when a login token exists; with
	 * no token, nothing is set and cookiesSynced stays false. The trade token and phone cookies
	 * are optional. Any exception is swallowed, leaving cookiesSynced false.
	 */
	public void syncCookies() {
		// createInstance must precede CookieSyncManager.getInstance below, which throws if no
		// instance was created.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cm = CookieManager.getInstance();

		cm.setAcceptCookie(true);

		cm.removeSessionCookie();

		if (!TextUtils.isEmpty(session.getLoginToken())) {
			try {
				String domain = ".jaldafen.com";
				// the domain and path are attributes of each cookie, so they reach every page of the site
				String attributes = "; domain=" + domain + "; path=/";

				cm.setCookie(domain, "auth_token=" + session.getLoginToken() + attributes);
				if (!TextUtils.isEmpty(session.getPayToken())) {
					cm.setCookie(domain, "trade_token=" + session.getPayToken() + attributes);
				}
				if (!TextUtils.isEmpty(session.getPhoneNumber())) {
					cm.setCookie(domain, "phone_number=" + session.getPhoneNumber() + attributes);
				}

				cm.setCookie(domain, "package_name=" + getResources().getString(R.string.packageName) + attributes);
				cm.setCookie(domain, "app_name=" + DolphinApplication.getInstance().getAppName() + attributes);

				CookieSyncManager.getInstance().sync();

				cookiesSynced = true;
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onDestroy() {
		// Nulled after destroy, so the null check keeps destroy from running twice.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes activity results to the share SDK, which relies on them for flows that return
		// through launched screens before it calls the listener.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * initialLoad true means no navigation has started since the last finish. An http link taken
	 * over while it is false sets redirecting, so the next non-charge onPageFinished only clears
	 * redirecting and a later finish stops the spinner.
	 */
	boolean initialLoad = true;
	boolean redirecting = false;

	private class FragmentWebViewClient extends WebViewClient {

		/**
		 * Always returns true, so the WebView never navigates on its own; http URLs are reloaded
		 * through loadUrl and other unmatched schemes are dropped. The checks run top to bottom,
		 * so a URL carrying several markers takes only the first match.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {

			if (url.startsWith("jaldafen://platformapi/")) {

				Uri uri = Uri.parse(url);

				// check "url" first
				String urlParam = uri.getQueryParameter("url");

				// The url parameter takes precedence over page; either one, if it starts with
				// http, opens in a new WebViewActivity.
				if (!TextUtils.isEmpty(urlParam) && urlParam.startsWith("http")) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("webActivityUrl", urlParam);
					getActivity().startActivity(intent);
				} else {

					String pageTag = uri.getQueryParameter("page");

					if (!TextUtils.isEmpty(pageTag) && pageTag.startsWith("http")) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("webActivityUrl", pageTag);
						getActivity().startActivity(intent);
					} else if ("home".equals(pageTag)) {
						Intent intent = new Intent(getActivity(), MainActivity.class);
						startActivity(intent);
					} else if ("home".equals(pageTag)) {
						Intent intent = new Intent(getActivity(), MainActivity.class);
						startActivity(intent);
					} else if ("selfOptionalQuoteList".equals(pageTag)) {

						if (!session.isLoggedIn()) {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), MainActivity.class);
							PreferenceStore store = new PreferenceStore(getActivity());
							// The flag is stored before startActivity, so it is already saved when
							// the next screen starts.
							store.setBoolean("gotoTab2Fragment", true);
							startActivity(intent);
						}

					} else if ("recharge".equals(pageTag)) {

						// checkAccountState returns false only for a logged-in account that passed
						// every status check.
						if (!checkAccountState()) {    // logged in
							Intent intent = new Intent(getActivity(), ChargeDepositActivity.class);
							intent.putExtra("extraPage", 0);
							startActivity(intent);
						}

					} else if ("masterList".equals(pageTag)) {
						Intent intent = new Intent(getActivity(), MasterListActivity.class);
						startActivity(intent);
					} else if ("couponList".equals(pageTag)) {
						if (!checkAccountState()) {
							Intent intent = new Intent(getActivity(), CouponListActivity.class);
							startActivity(intent);
						}
					} else if ("openAccount".equals(pageTag)) {
						// Only runs the checks; an account that is already approved opens nothing.
						checkAccountState();
					}

				}

			} else if (url.contains("closeCurrentPage")) {
				closePageIfRequested(url);
			} else if (url.contains("#requestOpenInNewTabByH5")) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("webActivityUrl", url.replace("#requestOpenInNewTabByH5", ""));
				getActivity().startActivity(intent);
			} else if (url.contains("requireRegisterByH5")) {
				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				startActivity(intent);
			} else if (url.contains("requireChargeByH5")) {
				// This local variable shadows the field and reads the preferences fresh for this
				// check.
				LoginPreferences session = new LoginPreferences(getActivity());
				if (!session.isLoggedIn()) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), ChargeDepositActivity.class);
					startActivity(intent);
				}
			} else if (url.contains("requireLoginByH5")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else if (url.contains("requireShareBoardByH5")) {
				// The marker is removed so the rest parses as a normal URL with share parameters.
				handleShareUrl(url.replace("requireShareBoardByH5", ""));
			} else if (url.startsWith("weixin://wap/pay")) {
				// The pay link is handed to the system through ACTION_VIEW.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.contains("mobile/callback.action?transNumber=")) {
				showToast("充值成功");
				getActivity().finish();
			} else if (url.startsWith("cmbnetpay://")) {

			} else {
				if (url.startsWith("http")) {
					// While the page is still loading, initialLoad is false here, so the new load
					// is marked as a redirect.
					if (!initialLoad) {
						redirecting = true;
					}
					initialLoad = false;
					webView.loadUrl(url);
				}
			}

			return true;
		}

		// returns true when the user was redirected instead of being allowed to go on
		private boolean checkAccountState() {

			boolean redirected = true;

			if (!session.isLoggedIn()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else if (session.isUnchecked()) {
				Intent intent = new Intent(getActivity(), OpenAccountActivity.class);
				startActivity(intent);
				Toaster.getInstance().show("请先开户");
			} else if (session.isChecking()) {
				CommonDialog dialog = new CommonDialog(getActivity());
				dialog.setMessage("交易账户正在审核中...");
				dialog.setConfirm(null, "我知道了");
				dialog.setCancelHidden(true);
				dialog.show();

			} else if (session.isRejected()) {
				Toaster.getInstance().show("资料审核失败，请重新开户");
				Intent intent = new Intent(getActivity(), OpenAccountActivity.class);
				startActivity(intent);
			} else {
				redirected = false;
			}

			return redirected;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

			// Runs for every resource request, not just the main frame, so the marker in any
			// sub-resource URL finishes the activity.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				Uri url = request.getUrl();
				if (url != null) {
					String u = url.toString();
					closePageIfRequested(u);
				}
			}

			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			// Guarded by the same API 21 check, so below API 21 closing relies only on
			// shouldOverrideUrlLoading.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				closePageIfRequested(url);
			}

			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every SSL error cancels the load, which stops the page instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

				// Only a failed main-frame http load shows the error view; failed sub-resources
				// and other schemes are ignored.
				if (request.isForMainFrame()) { // Failed loading current url
					if (request.getUrl().toString().startsWith("http")) {    // not for others
						loadFailed = true;
						showLoadError();
					}
				}

			} else {
				// Old method failed to load url
				loadFailed = true;
				showLoadError();
			}

		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);

			// Counts only when the failing request is exactly the starting URL, so HTTP errors on
			// sub-resources or later pages do not show the error view.
			if (pageUrl != null) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					if (pageUrl.equals(request.getUrl().toString())) {
						loadFailed = true;
						showLoadError();
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// failingUrl is the receiver of equals, so a null pageUrl simply fails the match.
			if (failingUrl.equals(pageUrl)) {
				loadFailed = true;
				showLoadError();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Any page start marks a navigation as in progress, whether it came from loadUrl or
			// from the page itself.
			initialLoad = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// In the charge flow, the spinner stops only when the URL contains the stored
			// loadFinishFlag string or the payment host below. Pull-to-refresh is then disabled
			// 1200 ms later; otherwise the spinner keeps running.
			if (fromCharge) {
				// check if url contains successful url, and then close swipe loading progress
				String noticeJson = new PreferenceStore(getActivity()).getString("noticeCharge");

				boolean successful = false;

				if (!TextUtils.isEmpty(noticeJson)) {
					try {
						JSONObject body = new JSONObject(noticeJson);
						String loadFinishUrls = body.optString("loadFinishFlag");
						if (!TextUtils.isEmpty(loadFinishUrls)) {
							// This is a substring match of the whole flag value; an empty flag is
							// skipped so it cannot match every URL.
							if (url.contains(loadFinishUrls)) {
								successful = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Resetting both flags means later navigations start from a clean state.
				if (successful || url.contains("pay.csepay.com")) {
					initialLoad = true;
					redirecting = false;

					refreshLayout.setRefreshing(false);
					refreshLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setEnabled(false);
						}
					}, 1200);
				}
			} else {
				if (!redirecting) {
					initialLoad = true;
				}

				// Example: a redirect marked in shouldOverrideUrlLoading reaches the else branch
				// on the next finish, which clears redirecting, so the following finish stops the
				// spinner.
				if (initialLoad && !redirecting) {
					refreshLayout.setRefreshing(false);
				} else {
					redirecting = false;
				}
			}

		}

	}

	private class FragmentChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {

			// A matching start URL forces a fixed title whatever title the page reports.
			if (pageUrl != null && pageUrl.contains("app-api/register_rt.html?mobile")) {    // set trading password

				getActivity().setTitle("设置交易密码");
			} else {
				// don't change title if it's set by intent extra before
				if (!getActivity().getIntent().hasExtra("webActivityTitle")) {
					getActivity().setTitle(title);
				}
			}

		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// The default threshold is 1; for example, on the h5 host at progress 50 the page
			// stays hidden, while other pages are already shown.
			int progressWhenContentShown = 1;
			if (pageUrl != null && pageUrl.startsWith("https://h5.jaldafen.com/")) {
				progressWhenContentShown = 90;
			}
			if (newProgress > progressWhenContentShown) {

				// This page turns off pull-to-refresh once content shows, and it stays off for the
				// rest of this fragment.
				if (pageUrl != null && pageUrl.contains("https://h5.jaldafen.com/doc/help.html")) {    // some pages not needed or in-proper to scroll-down refresh
					refreshLayout.setEnabled(false);
				}

				if (!loadFailed) {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
			}

		}

	}
}
