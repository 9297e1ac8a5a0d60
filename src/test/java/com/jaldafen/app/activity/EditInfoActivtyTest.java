/*
 * Exercises the profile editing screen: saving a nickname, refusing a blank one, choosing a
 * picture as the avatar, and logging out. Each test starts the test backend, logs a user in
 * through Screens.loggedIn and builds a fresh activity. Assertions read both the backend's User
 * object and the local preferences, so a change has to reach both. The avatar test serves a
 * generated PNG through Robolectric's content resolver shadow and answers the picker intent by
 * hand.
 */
package com.jaldafen.app.activity;

import static com.jaldafen.app.activity.Screens.click;
import static com.jaldafen.app.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivtyTest {

    private User user;
    private EditInfoActivty activity;

    @Before
    public void start() throws Exception {
        StandIn.start();
        // This is the backend's own user record, so its fields show exactly what the screen sent.
        user = Screens.loggedIn("13400000001");
        activity = Robolectric.buildActivity(EditInfoActivty.class).setup().get();
    }

    @Test
    public void theNicknameIsSaved() throws Exception {
        type(activity, R.id.edit_info_nickname, "阿强");
        click(activity, R.id.edit_info_save);
        // Saving is asynchronous, so the test waits for the confirmation toast before reading the
        // stored nickname.
        TestSupport.await(() -> "昵称已修改".equals(Screens.toast()));
        assertEquals("阿强", user.nickname);
        assertEquals("阿强", new LoginPreferences(activity).getNickName());
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        user.nickname = "原名";
        // Whitespace-only input counts as empty. The refusal is checked straight after the click,
        // without waiting, and the backend nickname must stay as it was.
        type(activity, R.id.edit_info_nickname, "  ");
        click(activity, R.id.edit_info_save);
        assertEquals("请输入昵称", Screens.toast());
        assertEquals("原名", user.nickname);
    }

    @Test
    public void aPickedPictureBecomesTheAvatarOfTheReopenedProfile() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A solid red 400x300 PNG becomes the content behind the picked URI, so the reopened
        // avatar can be recognised by the colour of its pixels.
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/picked/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));

        click(activity, R.id.edit_info_head);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the GET_CONTENT request the way a picker would, by returning the URI registered
        // above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        final PreferenceStore prefs = new PreferenceStore(activity);
        // The test waits for a positive headImageKey preference and only then checks that the
        // backend received an image.
        TestSupport.await(() -> prefs.getLong("headImageKey") > 0);
        assertNotNull(user.headImage);

        // A second instance has to load the avatar from what was stored. A red channel above 200
        // at pixel (0,0) shows that the picked picture came back.
        EditInfoActivty reopened = Robolectric.buildActivity(EditInfoActivty.class).setup().get();
        final ImageView head = (ImageView) reopened.findViewById(R.id.edit_info_head);
        TestSupport.await(() -> head.getDrawable() instanceof BitmapDrawable && Color.red(((BitmapDrawable) head
                .getDrawable()).getBitmap().getPixel(0, 0)) > 200);
    }

    @Test
    public void logoutClearsTheLogin() {
        // Logout is expected to finish the screen and clear the session at once, so nothing is
        // awaited.
        click(activity, R.id.edit_info_logout);
        assertTrue(activity.isFinishing());
        assertFalse(new LoginPreferences(activity).isLoggedIn());
    }
}
