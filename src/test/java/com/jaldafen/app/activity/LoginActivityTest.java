/*
 * Drives the login screen against the test backend, which holds one registered user with a
 * nickname and a trading password. A helper fills in the phone number and password and taps
 * submit. One test checks the saved session after a successful login. Another checks the error
 * toast and the untouched session after a wrong password. The last checks that an empty password
 * is rejected before any loading dialog appears.
 */
package com.jaldafen.app.activity;

import static com.jaldafen.app.activity.Screens.click;
import static com.jaldafen.app.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void start() throws Exception {
        StandIn.start();
        User user = new User("13700000001", "secret1");
        user.nickname = "小明";
        // Giving the user a trading password is what lets the hasSetPayToken assertion pass after
        // login.
        user.payPassword = "123456";
        Backend.STATE.users.put(user.phone, user);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String phone, String password) {
        type(activity, R.id.login_phone_number, phone);
        type(activity, R.id.login_password, password);
        click(activity, R.id.login_submit);
    }

    @Test
    public void aRegisteredNumberLogsIn() throws Exception {
        logIn("13700000001", "secret1");
        TestSupport.await(activity::isFinishing);
        LoginPreferences session = new LoginPreferences(activity);
        // The saved token must resolve back to this user on the backend, which shows that the
        // stored token is the one the backend issued.
        assertEquals("13700000001", Backend.STATE.userByToken(session.getLoginToken()).phone);
        assertEquals("小明", session.getNickName());
        assertTrue(session.hasSetPayToken());
        assertTrue(session.isUnchecked());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        logIn("13700000001", "secret2");
        TestSupport.await(() -> "密码错误".equals(Screens.toast()));
        assertFalse(activity.isFinishing());
        assertFalse(new LoginPreferences(activity).isLoggedIn());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        logIn("13700000001", "");
        // Runs pending main-thread work so the toast gets posted. No wait is needed because no
        // request should be made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入密码", Screens.toast());
        // A null loadingDialog shows that the screen never began a request.
        assertTrue(activity.loadingDialog == null);
    }
}
