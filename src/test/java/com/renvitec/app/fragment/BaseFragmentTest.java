/*
 * Robolectric test of BaseFragment.requestMobileBind. Before the test, a user is put into
 * Backend.STATE and logged in through LoginPreferences with a new token lasting 3600_000 ms, which
 * is one hour. The fragment is added without a view to a plain FragmentActivity. After the bind
 * request, the test waits for a toast, checks that its message names the user's phone, and checks
 * that the latest dialog is no longer showing.
 */
package com.renvitec.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Before
    public void logIn() throws Exception {
        StandIn.start();
        User user = new User("13800000010", "secret1");
        Backend.STATE.users.put(user.phone, user);
        new LoginPreferences(RuntimeEnvironment.getApplication())
                .saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
    }

    @Test
    public void bindingThePhoneShowsProgressUntilTheReplyTellsItIsBound() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment();
        // The fragment is added only by tag, with no container. commitNow attaches it
        // synchronously, so requestMobileBind runs on an attached fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "base").commitNow();

        fragment.requestMobileBind();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);

        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("手机号13800000010已绑定交易账户", text.getText().toString());
        // The latest dialog is the progress shown while the request runs, and it must be dismissed
        // once the reply has produced the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
