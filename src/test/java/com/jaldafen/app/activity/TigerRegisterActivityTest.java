/*
 * Robolectric tests of the account-opening web form, with the test playing the browser's part. The
 * activity loads a page from the local servers into a WebView. One test posts the form straight to
 * the loaded URL and checks the backend marks the user approved. The others drive the permission
 * result for request code 995 and the WebChromeClient file chooser. They check that a read grant
 * shows the photo dialog, and that a cancelled pick or a refused grant answers the page's callback
 * exactly once, with null.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.widget.TigerWitDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class TigerRegisterActivityTest {

    @Before
    public void start() throws Exception {
        StandIn.start();
    }

    @Test
    public void theWebFormOfTheServerOpensTheAccountOnSubmit() throws Exception {
        User user = Screens.loggedIn("13500000001");
        TigerRegisterActivity form = Robolectric.buildActivity(TigerRegisterActivity.class).setup().get();
        final WebView webView = (WebView) form.findViewById(R.id.webview);
        // The page loads after setup, so the test waits until the WebView has a URL.
        TestSupport.await(() -> shadowOf(webView).getLastLoadedUrl() != null);

        // The browser's part: the page is a form; its submit carries a name and an ID number.
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Enabling output turns the connection into a POST carrying the form body below.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("name=Li&id_number=110101199001011234".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        // Status 2 is the approved state, the same value Trader.login sets up.
        assertEquals(2, user.checked);
    }

    @Test
    public void theReadGrantOpensThePhotoChooser() throws Exception {
        Screens.loggedIn("13500000002");
        TigerRegisterActivity form = Robolectric.buildActivity(TigerRegisterActivity.class).setup().get();
        // Read is granted and write is denied. The read grant alone must be enough for the photo
        // dialog.
        form.onRequestPermissionsResult(995,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof TigerWitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoPickLeftWithoutAPhotoAnswersThePageWithNothing() throws Exception {
        Screens.loggedIn("13500000003");
        // Granting camera and write access up front keeps both buttons from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public DCIM folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        TigerRegisterActivity form = Robolectric.buildActivity(TigerRegisterActivity.class).setup().get();
        WebView webView = (WebView) form.findViewById(R.id.webview);
        // the gallery, then the camera, each left without a picture
        for (int button : new int[]{R.id.tiger_wit_album, R.id.tiger_wit_camera}) {
            // A new list on each round, so each button's answer is counted on its own.
            final List<Uri[]> answers = new ArrayList<>();
            // The page's callback is the list's add method, so each answer the activity gives is
            // recorded.
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            // Answers the intent the button started with RESULT_CANCELED and no data, as when the
            // user backs out.
            Intent picker = shadowOf(form).getNextStartedActivity();
            shadowOf(form).receiveResult(picker, Activity.RESULT_CANCELED, null);
            // Exactly one answer, and it is null, so the page is told no file was chosen and is
            // not answered twice.
            assertEquals(1, answers.size());
            assertNull(answers.get(0));
        }
    }

    @Test
    public void aRefusedStorageGrantAnswersThePageWithNothing() throws Exception {
        Screens.loggedIn("13500000004");
        TigerRegisterActivity form = Robolectric.buildActivity(TigerRegisterActivity.class).setup().get();
        WebView webView = (WebView) form.findViewById(R.id.webview);
        final List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        // Both grants are refused after the chooser has opened, so the pending callback must still
        // be answered.
        form.onRequestPermissionsResult(995,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
