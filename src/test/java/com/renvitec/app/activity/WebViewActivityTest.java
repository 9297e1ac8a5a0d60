/*
 * Robolectric tests of WebViewActivity, opened with a webActivityUrl extra. One test loads a URL
 * carrying requireShareBoardByH5 with title, text and jumpurl parameters. It checks that the share
 * popup opens with the window dimmed to alpha 0.3. It then checks that tapping the friend-circle
 * item records a ShareAction with that platform, the decoded title and the jumpurl, and that the
 * popup closes with alpha back at 1. The other test hands a closeCurrentPage link to the page's
 * WebViewClient and checks that the activity finishes.
 */
package com.renvitec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.jaldafen.app.TestSupport;
import com.renvitec.app.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aPageAskingForTheShareBoardOpensItAndSharesWhereTapped() throws Exception {
        // The title parameter is percent-encoded, and the shared title checked below is expected
        // decoded. The jumpurl parameter becomes the share target URL.
        String url = "https://h5v2.tradeapp.example/invite?requireShareBoardByH5&title=%E9%82%80%E8%AF%B7&text=hi&jumpurl=https://h5v2.tradeapp.example/i";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webActivityUrl", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The popup is opened asynchronously, so the test waits before reading it.
        TestSupport.await(() -> activity.sharePopup != null && activity.sharePopup.isShowing());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
        assertEquals(0.3f, activity.getWindow().getAttributes().alpha, 0.001);

        PopupWindow board = activity.sharePopup;
        board.getContentView().findViewById(R.id.share_friend_circle).performClick();
        // ShareAction.SHARED is read as a list of recorded shares, and its last entry is the one
        // this tap produced.
        ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform);
        assertEquals("邀请", shared.title);
        assertEquals("https://h5v2.tradeapp.example/i", shared.targetUrl);
        assertFalse(board.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001);
    }

    @Test
    public void aCloseLinkClosesThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webActivityUrl", "https://h5v2.tradeapp.example/done");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.detail_web_view);
        // The client is called directly with a link carrying closeCurrentPage, instead of loading
        // a page, and the activity must finish synchronously.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5v2.tradeapp.example/x?closeCurrentPage");
        assertTrue(activity.isFinishing());
    }
}
