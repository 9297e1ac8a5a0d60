/*
 * Robolectric tests of the registration screen against Backend.STATE. The mode is chosen by a
 * "registerType" extra. A shared helper walks the pager's first step: it asks for an SMS code,
 * reads that code from the backend's state as a phone would receive it, and waits for page 1. From
 * there, a new number finishes registered and logged in with a token the backend maps to that
 * user. A wrong code keeps page 0 and creates no user, and a known number is refused a code. Back
 * after the guide leads to the main screen. The "findPwd" mode resets the password and logs in.
 */
package com.jaldafen.app.activity;

import static com.jaldafen.app.activity.Screens.click;
import static com.jaldafen.app.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void startServers() throws Exception {
        StandIn.start();
    }

    /**
     * Builds the activity through setup with the given mode. Passing null stores a null value
     * under the extra.
     */
    private RegisterActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        intent.putExtra("registerType", type);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /** Step 1: the SMS code the server sent; the pager shows the password step once it is taken. */
    private void passCodeStep(final RegisterActivity activity, String phone) throws Exception {
        // The pager is looked up first so the wait at the end can poll its current page.
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.register_viewpager);
        type(activity, R.id.register_phone_number, phone);
        click(activity, R.id.register_check_code_btn);
        // Waiting for the "sent" toast ensures the backend has stored the code before the next
        // line reads it.
        TestSupport.await(() -> "验证码已发送".equals(Screens.toast()));
        type(activity, R.id.register_check_code_et, Backend.STATE.smsCodes.get(phone));
        click(activity, R.id.register_next_btn);
        // Page 1 is the password step. The step only counts as passed once the pager has moved
        // there.
        TestSupport.await(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void newNumberRegistersWithItsSmsCodeAndIsLoggedIn() throws Exception {
        final RegisterActivity activity = open("register");
        passCodeStep(activity, "13900000001");
        type(activity, R.id.register_pwd_et, "abc12345");
        click(activity, R.id.register_finish_btn);
        TestSupport.await(activity::isFinishing);

        User user = Backend.STATE.users.get("13900000001");
        assertEquals("abc12345", user.password);
        LoginPreferences session = new LoginPreferences(activity);
        // The device's saved login token must resolve on the backend to the very user this
        // registration created.
        assertEquals(user, Backend.STATE.userByToken(session.getLoginToken()));
        assertEquals("13900000001", session.getPhoneNumber());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheStepStays() throws Exception {
        RegisterActivity activity = open("register");
        type(activity, R.id.register_phone_number, "13900000002");
        click(activity, R.id.register_check_code_btn);
        // Polls backend state rather than a toast, so that the real code exists before a wrong one
        // is chosen.
        TestSupport.await(() -> Backend.STATE.smsCodes.containsKey("13900000002"));
        // Picks a code that cannot match: if the real code is "000000" it sends "111111",
        // otherwise "000000".
        String wrong = Backend.STATE.smsCodes.get("13900000002").equals("000000") ? "111111" : "000000";
        type(activity, R.id.register_check_code_et, wrong);
        click(activity, R.id.register_next_btn);
        TestSupport.await(() -> "验证码错误".equals(Screens.toast()));
        // Still on page 0 means the code step was not passed.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.register_viewpager)).getCurrentItem());
        assertFalse(Backend.STATE.users.containsKey("13900000002"));
    }

    @Test
    public void aRegisteredNumberCannotRegisterAgain() throws Exception {
        // The number is already in the backend's user map before the screen is opened, here with
        // no mode extra.
        Backend.STATE.users.put("13900000003", new User("13900000003", "secret1"));
        RegisterActivity activity = open(null);
        type(activity, R.id.register_phone_number, "13900000003");
        click(activity, R.id.register_check_code_btn);
        TestSupport.await(() -> "该手机号已注册".equals(Screens.toast()));
        // The refusal happens before any code is generated for the number.
        assertFalse(Backend.STATE.smsCodes.containsKey("13900000003"));
    }

    @Test
    public void leavingAfterTheGuideGoesToTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        intent.putExtra("fromGuide", true);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Opened with "fromGuide", the back action must finish the screen and start MainActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findPwdSetsANewPasswordAndLogsIn() throws Exception {
        User user = new User("13900000004", "oldpass1");
        // Sets checked to 2 on the backend user before the reset, so that the session's isChecked
        // after login shows the status came from the server.
        user.checked = 2;
        Backend.STATE.users.put(user.phone, user);
        final RegisterActivity activity = open("findPwd");
        assertEquals("找回密码", activity.getTitle().toString());
        passCodeStep(activity, "13900000004");
        type(activity, R.id.register_pwd_et, "newpass1");
        click(activity, R.id.register_finish_btn);
        TestSupport.await(activity::isFinishing);

        // The same User object sits in the backend map, so its password field shows what the
        // server stored.
        assertEquals("newpass1", user.password);
        LoginPreferences session = new LoginPreferences(activity);
        assertTrue(session.isLoggedIn());
        assertTrue(session.isChecked());
    }
}
