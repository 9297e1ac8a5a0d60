/*
 * Robolectric tests of setting a trading password and exchanging it for a pay token. The tests run
 * against the local servers that StandIn.start launches, and each test has a newly logged-in user.
 * The first test sets the password on one screen, then enters it on the refresh screen. It then
 * waits until the token saved on the device equals the backend user's token. The other tests check
 * that a wrong password leaves no token and that two different entries never reach the backend.
 */
package com.jaldafen.app.activity;

import static com.jaldafen.app.activity.Screens.click;
import static com.jaldafen.app.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class PayTokenActivityTest {

    private User user;

    /**
     * Each test starts the servers and registers and logs in a new user. The tests read and change
     * that user's record directly to arrange or check backend state.
     */
    @Before
    public void start() throws Exception {
        StandIn.start();
        user = Screens.loggedIn("13600000001");
    }

    /**
     * Opens a new refresh screen on every call and submits the password. The server answers
     * asynchronously, so callers must wait on the session or the toast.
     */
    private void enterPayPassword(String password) {
        RefreshPayTokenActivity activity = Robolectric.buildActivity(RefreshPayTokenActivity.class).setup().get();
        type(activity, R.id.pay_token_password_et, password);
        click(activity, R.id.pay_token_submit);
    }

    @Test
    public void aTradingPasswordIsSetThenGivesAPayToken() throws Exception {
        final SetPayTokenActivity setter = Robolectric.buildActivity(SetPayTokenActivity.class).setup().get();
        type(setter, R.id.pay_password_et, "246810");
        type(setter, R.id.pay_password_confirm_et, "246810");
        click(setter, R.id.pay_password_submit);
        // Submitting is asynchronous, so the setter screen finishing is the sign that the server's
        // reply has been handled.
        TestSupport.await(setter::isFinishing);
        final LoginPreferences session = new LoginPreferences(setter);
        assertTrue(session.hasSetPayToken());
        assertEquals("246810", user.payPassword);
        // Setting the password only records that one exists; no token is saved until the refresh
        // step below.
        assertNull(session.getPayToken());

        enterPayPassword("246810");
        TestSupport.await(() -> session.getPayToken() != null);
        assertEquals(user.payToken, session.getPayToken());
    }

    @Test
    public void aWrongTradingPasswordGivesNoToken() throws Exception {
        // Puts the password straight on the backend user, skipping the setter screen.
        user.payPassword = "246810";
        enterPayPassword("135790");
        TestSupport.await(() -> "交易密码错误".equals(Screens.toast()));
        assertNull(new LoginPreferences(org.robolectric.RuntimeEnvironment.getApplication()).getPayToken());
    }

    @Test
    public void twoDifferentEntriesAreRefused() throws Exception {
        SetPayTokenActivity setter = Robolectric.buildActivity(SetPayTokenActivity.class).setup().get();
        type(setter, R.id.pay_password_et, "246810");
        type(setter, R.id.pay_password_confirm_et, "246811");
        click(setter, R.id.pay_password_submit);
        // The mismatch is caught on the device with no waiting, and the backend user's password
        // stays null.
        assertEquals("两次输入的密码不一致", Screens.toast());
        assertNull(user.payPassword);
    }
}
