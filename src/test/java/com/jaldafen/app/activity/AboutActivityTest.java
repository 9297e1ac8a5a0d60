/*
 * Checks the about screen's two text lines under Robolectric. With nothing stored it shows the
 * current version and the up-to-date text; with update values written to PreferenceStore before
 * launch it shows the new version, and a tap on that line opens a VersionUpdateDialog carrying the
 * stored content.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.widget.VersionUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static String text(AboutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionAndNoUpdateWhenNoneWasAnnounced() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本 V1.0.0", text(activity, R.id.about_version));
        assertEquals("已是最新版本", text(activity, R.id.about_update));
    }

    @Test
    public void theUpdateTheMainScreenStoredOpensTheUpdateDialog() {
        // The four update_ keys are written before the activity is built, because the assertion
        // right after setup already expects them on screen.
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.setString("update_lastVersion", "1.2.0");
        prefs.setString("update_downloadUrl", "http://127.0.0.1/app.apk");
        prefs.setString("update_content", "修复若干问题");
        prefs.setString("update_title", "新版本");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("发现新版本 V1.2.0", text(activity, R.id.about_update));
        activity.findViewById(R.id.about_update).performClick();
        // getLatestDialog returns the dialog shown most recently, which is the one the tap opened.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        assertEquals("修复若干问题",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }
}
