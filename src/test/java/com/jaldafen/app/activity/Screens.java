/*
 * Static helpers shared by the account screen tests. They type into and click views by id, and
 * read the last toast through Robolectric's ShadowToast. loggedIn writes the same user to both
 * Backend.STATE and the device's LoginPreferences, so the app and the server agree on the session.
 */
package com.jaldafen.app.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.helper.LoginPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.User;

/** What the account screens' tests share: typing, the last toast, a logged-in user. */
class Screens {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        // Reads the text of R.id.toast_tv inside the toast's custom view. It returns null while no
        // toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** A registered user, logged in on the device. */
    static User loggedIn(String phone) {
        User user = new User(phone, "secret1");
        Backend.STATE.users.put(phone, user);
        // The token comes from the backend, so server calls made with it resolve to this user.
        // Other tests pass a negative lifetime here to make a login already expired.
        new LoginPreferences(RuntimeEnvironment.getApplication())
                .saveLogin(Backend.STATE.newToken(user), phone, 3600_000L);
        return user;
    }
}
