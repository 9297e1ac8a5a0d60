/*
 * Drives WebViewActivity under Robolectric, with StandIn started before each test. The first test
 * opens a page from intent extras and waits for the WebView to load it. It then hands a share URL
 * to the page's WebViewClient, clicks the first entry of the popup board, and checks the recorded
 * ShareAction, the JavaScript callback and the toast. The second test logs in through
 * Screens.loggedIn, opens a page on the site and reads back the cookies CookieManager holds for
 * the site domain.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void startServers() throws Exception {
        StandIn.start();
    }

    @Test
    public void pageOpensWithItsTitleAndItsShareBoardSharesThroughTheStandIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webActivityUrl", "https://h5.app.example/activity/invite.html")
                .putExtra("webActivityTitle", "邀请好友");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        final WebView webView = (WebView) activity.findViewById(R.id.webview);
        // TestSupport.await is given a condition that holds once the shadow reports this URL as
        // the last one loaded, so the title check below runs after the load has been issued.
        TestSupport.await(() -> "https://h5.app.example/activity/invite.html".equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals("邀请好友", activity.getTitle().toString());

        // the page asks for the share board, the user picks WeChat
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://h5.app.example/share?requireShareBoardByH5&title=邀请&jumpurl=https://h5.app.example/r/7&text=一起来");
        // The board is taken as the latest popup window the shadow application recorded, so it
        // must be the one opened by the share URL above.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        board.getContentView().findViewById(R.id.share1).performClick();
        // Success shows up as a javascript: URL loaded into the same WebView with the platform
        // name as its argument, so awaiting it also awaits the end of the share.
        TestSupport.await(() -> "javascript:window.onShareSuccess('weixin')".equals(shadowOf(webView).getLastLoadedUrl()));

        // ShareAction.SHARED keeps shares in order, and the last entry is the one just made.
        ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        // The target must equal the jumpurl parameter of the share request, not the page URL.
        assertEquals("https://h5.app.example/r/7", shared.targetUrl);
        assertEquals("分享成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
    }

    @Test
    public void aSitePageGetsTheLoginAsCookiesWithTheirDomainAndPath() throws Exception {
        // The login is made before the activity is built, so it already exists when the page is
        // opened.
        Screens.loggedIn("13800000811");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webActivityUrl", "https://m.jaldafen.com/activity/index.html");
        Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // domain and path are attributes of each cookie, not cookies of their own
        String cookies = CookieManager.getInstance().getCookie(".jaldafen.com");
        // The cookie string must begin with auth_token and carry the same phone number that was
        // given to Screens.loggedIn.
        assertTrue(cookies, cookies.startsWith("auth_token=") && cookies.contains("phone_number=13800000811"));
        assertFalse(cookies, cookies.contains("domain=") || cookies.contains("path="));
    }
}
