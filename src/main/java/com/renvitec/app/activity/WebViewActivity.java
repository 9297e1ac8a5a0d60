/*
 * Shows a URL or an inline HTML string taken from the intent, and can share the page. For URLs on
 * the trade domain, login data from UserSession is written into WebView cookies before loading.
 * onResume retries this until a write has succeeded. Markers inside a URL can trigger sharing,
 * using query parameters for title, link, text and icon, or can close the activity. Sharing goes
 * straight to one of four platforms through ShareAction, or through a bottom popup board.
 * showErrorPage swaps the web view for a placeholder.
 */
package com.renvitec.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.renvitec.app.R;
import com.renvitec.app.util.UserSession;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 显示网页，同时还集成了与微信等第三方交互的功能。
 */
public class WebViewActivity extends BaseActivity {

    WebView webView;
    SwipeRefreshLayout refreshLayout;
    /**
     * 用于显示错误页面。
     */
    View placeholderView;


    /**
     * 页面的地址。
     */
    String pageUrl;

    /**
     * 页面的标题。
     */
    private String pageTitle;

    boolean finished = false;

    // 分享相关的变量。显示分享控件。
    PopupWindow sharePopup;
    private View.OnClickListener shareClickListener;
    private String shareTitle;
    private String shareJumpUrl;
    private String shareText;
    private String shareIcon;

    /**
     * Set only after the cookie writes finish without an exception. Until then onResume calls
     * syncCookies again.
     */
    private boolean cookiesSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_renvitec);

        initViews();
        // 等刷新控件完成布局后再开始加载页面。
        refreshLayout.post(new LoadPageRunnable(this));

    }

    /**
     * 加载页面，并设置刷新控件的状态。
     */
    final void loadPageFromIntent() {
        // With a URL present, the inline-HTML extra is ignored.
        pageUrl = getIntent().getStringExtra("webActivityUrl");

        if (!TextUtils.isEmpty(pageUrl)) {
            if (isTradeHost(pageUrl)) {
                // Cookies are written before loadUrl, so the first request already carries them.
                syncCookies();
            }
            // Pull-to-refresh is turned off for these two pages.
            if(pageUrl.contains("https://ikefu.baidu.com/wise/tradeapp") ||pageUrl.contains("https://h5v2.tradeapp.example/doc/help.html")){
                refreshLayout.setEnabled(false);
            }

            // The share action is read from the same URL's query before the page loads.
            if(pageUrl.contains("requireShareBoardByH5")){
                shareFromUrl(pageUrl);
            }
            webView.loadUrl(pageUrl);
        } else {
            String pageContent = getIntent().getStringExtra("webViewHtmlContent");
            if (!TextUtils.isEmpty(pageContent)) {
                // A null base URL means the content has no origin to resolve relative links
                // against.
                webView.loadDataWithBaseURL(null, pageContent, "text/html", "utf-8", null);
            }
            // On this path the refresh spinner is stopped at once.
            refreshLayout.setRefreshing(false);
        }

        pageTitle = getIntent().getStringExtra("webActivityTitle");
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //cookies尚未设置成功时,回到界面会再次设置cookies
        if(!cookiesSet && !TextUtils.isEmpty(pageUrl) && isTradeHost(pageUrl)){
            syncCookies();
        }
    }

    /**
     * Matches the trade domain itself or any subdomain, case-insensitively. A host that merely
     * ends with the name but has no dot before it does not match. A URL with no host returns
     * false.
     */
    private static boolean isTradeHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("tradeapp.example") || host.endsWith(".tradeapp.example");
    }


    /**
     * Session cookies are cleared first. Nothing is written unless the session has a token. Trade
     * token and mobile are added only when non-empty, and each setCookie call sets one name=value
     * pair for the domain. Any exception is swallowed and leaves cookiesSet false.
     */
    public  void syncCookies(){
        //把登录信息同步到WebView的cookie中

        //同步Cookie时，需要开启cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        //清除当前的session cookie
        cookieManager.removeSessionCookie();
        UserSession session = new UserSession(this);
        if (!TextUtils.isEmpty(session.getToken())) {
            try {
                cookieManager.setCookie(".tradeapp.example", "auth_token=" + session.getToken());
                if (!TextUtils.isEmpty(session.getTradeToken())) {
                    cookieManager.setCookie(".tradeapp.example", "trade_token=" + session.getTradeToken());
                }
                if (!TextUtils.isEmpty(session.getMobile())) {
                    cookieManager.setCookie(".tradeapp.example", "phone_number=" + session.getMobile());
                }
                cookieManager.setCookie(".tradeapp.example", "domain=" + ".tradeapp.example");
                cookieManager.setCookie(".tradeapp.example", "path=/");
                CookieSyncManager.getInstance().sync();
                String returnString = cookieManager.getCookie(".tradeapp.example");
                if (returnString != null) {
                    Log.i("getCookie:", "cookie synced");
                }
                cookiesSet = true;
            } catch (Exception e) {
            }

        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.webview_toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        webView = (WebView) findViewById(R.id.detail_web_view);
        placeholderView = findViewById(R.id.detail_web_error);
        WebSettings webSettings = webView.getSettings();

        // JavaScript and DOM storage are needed by the loaded pages. File access is off, and
        // LOAD_NO_CACHE always fetches from the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowContentAccess(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDatabaseEnabled(true);
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new PageChromeClient(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_webview);
        refreshLayout.setOnRefreshListener(new PageRefreshListener(this));

        // 设置分享的点击响应事件。
        shareClickListener = new ShareClickListener(this);

    }

    /**
     * Finishes only when the URL contains the close marker. The isFinishing check stops finish
     * from running twice.
     */
    final void closeIfRequested(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("closeCurrentPage")) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    /**
     * 从H5页面的URL中获取分享的信息。
     */
    final void shareFromUrl(String url) {
        // A missing query parameter gives null for that share field.
        Uri uri = Uri.parse(url);
        shareTitle = uri.getQueryParameter("title");
        shareJumpUrl = uri.getQueryParameter("jumpurl");
        shareText = uri.getQueryParameter("text");
        shareIcon = uri.getQueryParameter("icon");

        String type = uri.getQueryParameter("type");
        // The type picks one platform directly. A missing or unknown type opens the share board
        // instead.
        if ("weixin".equals(type)) {
            shareTo(SHARE_MEDIA.WEIXIN);
        } else if ("moment".equals(type)) {
            shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if ("qq".equals(type)) {
            shareTo(SHARE_MEDIA.QQ);
        } else if ("qzone".equals(type)) {
            shareTo(SHARE_MEDIA.QZONE);
        } else {
            // 显示分享窗口
            showSharePopup();
        }
    }

    /**
     * 向指定媒体分享
     *
     * @param mediaType 微信好友、朋友圈等。 SHARE_MEDIA.WEIXIN
     */
    final void shareTo(SHARE_MEDIA mediaType) {
        UMImage image;
        // Falls back to a bundled drawable when the URL gives no icon.
        if (TextUtils.isEmpty(shareIcon)) {
            image = new UMImage(this, R.drawable.share_default);
        } else {
            image = new UMImage(this, shareIcon);
        }
        new ShareAction(this).setPlatform(mediaType)
                .withTitle(shareTitle)
                .withText(shareText)
                .withTargetUrl(shareJumpUrl)
                .withMedia(image)
                .setCallback(null)
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI so share flows that went through another app can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 显示错误页面。
     */
    final void showErrorPage() {
        // INVISIBLE rather than GONE keeps the web view's layout space while the placeholder
        // shows.
        refreshLayout.setRefreshing(false);
        placeholderView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void showSharePopup() {
        // The popup is built once and reused. All four buttons share one listener, and the dismiss
        // listener is attached at creation.
        if (sharePopup == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.popup_share_board, null);
            sharePopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sharePopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            sharePopup.setAnimationStyle(R.style.popup_anim_style);
            sharePopup.setOnDismissListener(new SharePopupDismissListener(this));

            content.findViewById(R.id.share_weixin).setOnClickListener(shareClickListener);
            content.findViewById(R.id.share_friend_circle).setOnClickListener(shareClickListener);
            content.findViewById(R.id.share_qq_friend).setOnClickListener(shareClickListener);
            content.findViewById(R.id.share_qq_zone).setOnClickListener(shareClickListener);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole window to 0.3 alpha while the popup is open.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
    }

}
