/*
 * Robolectric tests of the two-step RegisterActivity: pager page 0 takes the phone number and SMS
 * code, and page 1 takes the password. Each test builds a fresh activity after StandIn.start().
 * The tests drive it by clicking views and read the outcome from toasts, view visibility, the
 * pager page, the activity title and Backend.STATE.
 */
package com.renvitec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;
import com.renvitec.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity activity;

    @Before
    public void start() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedBeforeAnyCodeIsSent() throws Exception {
        // With no number typed, clicking the form must only raise the toast: the form stays
        // visible and the progress view stays gone.
        activity.findViewById(R.id.form).performClick();
        assertEquals("请输入手机号码", toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aNumberRegistersWithItsSmsCodeAndIsLoggedIn() throws Exception {
        String phone = "13900001111";
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        activity.findViewById(R.id.form).performClick();
        // The countdown becomes visible and ends with the resend suffix only after the code
        // request is answered. Waiting for it ensures Backend.STATE holds a code for this phone
        // before the next step reads it.
        TestSupport.await(() -> activity.findViewById(R.id.countdown).getVisibility() == View.VISIBLE
                && ((TextView) activity.findViewById(R.id.countdown)).getText().toString().endsWith("秒后重发"));

        ((EditText) activity.findViewById(R.id.code)).setText(Backend.STATE.smsCodes.get(phone));
        // The code typed is the one Backend.STATE recorded for this phone, so verification passes
        // and the pager moves to page 1.
        activity.findViewById(R.id.next).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TestSupport.await(() -> pager.getCurrentItem() == 1);
        assertEquals("设置密码", activity.getTitle().toString());

        ((EditText) activity.findViewById(R.id.passwd)).setText("secret12");
        activity.findViewById(R.id.submit).performClick();
        // Submitting the password finishes the activity. After that, the stored user has the new
        // password, and LoginPreferences hold both the phone and a token that Backend.STATE maps
        // back to the same user.
        TestSupport.await(() -> activity.isFinishing());
        assertEquals("secret12", Backend.STATE.users.get(phone).password);
        LoginPreferences login = new LoginPreferences(RuntimeEnvironment.getApplication());
        assertEquals(phone, login.getPhoneNumber());
        assertEquals(phone, Backend.STATE.userByToken(login.getLoginToken()).phone);
    }

    @Test
    public void aWrongCodeKeepsTheFirstStep() throws Exception {
        ((EditText) activity.findViewById(R.id.phone)).setText("13900002222");
        ((EditText) activity.findViewById(R.id.code)).setText("000000");
        // The code 000000 is typed without requesting one first. The error toast arrives
        // asynchronously, and afterwards the pager must still be on page 0 with the activity open.
        activity.findViewById(R.id.next).performClick();
        TestSupport.await(() -> "验证码错误".equals(toast()));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    /**
     * Reads the text of the latest toast from its toast_tv view, returning null if no toast has
     * been shown yet, so it can be polled safely inside await.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
