/*
 * Robolectric tests of the app's entry paths. On first run the splash leads to the guide and then
 * the main screen, and later runs go straight to the main screen. Other tests cover the main
 * screen's tab gating by login and account, an expired login's dialog, deep links, push
 * notifications, and the guide after recreation. next() takes the next started intent from the
 * application shadow's queue. idle() runs the main looper's pending work, such as pager page
 * changes and fragment transactions, before the test asserts.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.fragment.Tab1Fragment;
import com.jaldafen.app.fragment.Tab4Fragment;
import com.jaldafen.app.helper.LoginPreferences;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServers() throws Exception {
        StandIn.start();
    }

    /**
     * Consumes one queued intent per call and returns null when none is queued.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenAndLaterRunsSkipStraightToIt() throws Exception {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        final Intent[] started = new Intent[1];
        // The splash starts the guide asynchronously, so the test polls. The one-element array
        // carries the intent out of the lambda, which can only capture effectively final locals.
        com.jaldafen.app.TestSupport.await(() -> (started[0] = next()) != null);
        assertEquals(GuideActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // Jumps to the last guide page. idle() lets the pager create and attach that page's
        // fragment.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        // Takes the fragment at the current page's index in the fragment manager's list and taps
        // its image to leave the guide.
        guide.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView()
                .findViewById(R.id.guide_imageview).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // A second splash run must skip the guide, showing that the first run's completion was
        // remembered.
        Screens.click(Robolectric.setupActivity(SplashActivity.class), R.id.splash_toast_tv);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tradingTabsAskForALoginAndThenForATradingAccount() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof Tab1Fragment);
        // Without a login, tab 1 shows a toast and starts the login screen instead of switching.
        main.switchTab(1);
        assertEquals("还没登录呢", Screens.toast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // The login is written after the main screen is up. The later switchTab calls read it when
        // they are called.
        Screens.loggedIn("13800000101");
        main.switchTab(2);
        // Logged in, but with no checked status saved, tab 2 leads to account opening.
        assertEquals(OpenAccountActivity.class.getName(), next().getComponent().getClassName());
        main.switchTab(3);
        // The tab switch is a fragment transaction, which only commits when the looper runs.
        idle();
        boolean mineShown = false;
        // Passes if any Tab4Fragment in the manager is currently visible.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            mineShown |= f instanceof Tab4Fragment && f.isVisible();
        }
        assertTrue(mineShown);
    }

    @Test
    public void anExpiredLoginShowsTheDialogAndIsCleared() throws Exception {
        Screens.loggedIn("13800000102");
        // Overwrites the login with a null token and phone and a negative lifetime, which makes it
        // already expired when the main screen starts.
        new LoginPreferences(RuntimeEnvironment.getApplication()).saveLogin(null, null, -1000L);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_content);
        assertEquals("登录信息已过期，请重新登录。", message.getText().toString());
        // Dismissing the dialog and running the looper lets its handler clear the stored login.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertFalse(new LoginPreferences(main).isLoggedIn());
    }

    @Test
    public void deepLinksOpenTheirPages() {
        // A "page" parameter in the link maps to the matching screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jaldafen://platformapi/?page=masterList"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals(MasterListActivity.class.getName(), next().getComponent().getClassName());
        // A "url" parameter opens the web screen, with the address in the "webActivityUrl" extra.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("jaldafen://platformapi/?url=http://127.0.0.1/a"));
        Robolectric.buildActivity(MainActivity.class, web).setup();
        assertEquals("http://127.0.0.1/a", next().getStringExtra("webActivityUrl"));
    }

    @Test
    public void aPushShowsTheCustomNotificationAndItsClickOpensItsPage() {
        UMessage msg = new UMessage();
        msg.msg_id = "m1";
        msg.builder_id = 1;
        msg.title = "行情提醒";
        msg.text = "伦敦金突破2050";
        msg.after_open = UMessage.NOTIFICATION_GO_URL;
        msg.url = "http://127.0.0.1/notice";
        // arrive plays the push's delivery. The shadow's notification list is then expected to
        // hold the custom-layout notification first.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).arrive(msg);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(shown.contentView);
        assertEquals(R.layout.layout_notification_ymeng, shown.contentView.getLayoutId());
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());

        // A GO_URL click opens the web screen with the message's url.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).click(msg);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", web.getStringExtra("webActivityUrl"));

        // A GO_APP click passes the message's extra map on as a JSON string in "pushExtra".
        msg.after_open = UMessage.NOTIFICATION_GO_APP;
        msg.extra.put("url", "jaldafen://platformapi/?page=couponList");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).click(msg);
        assertEquals("{\"url\":\"jaldafen://platformapi/?page=couponList\"}", next().getStringExtra("pushExtra"));
    }

    @Test
    public void theGuideStillLeadsToRegisterAfterTheSystemCreatesItAgain() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        // recreate destroys and rebuilds the activity as the system would. The guide must still
        // show its last page afterwards.
        controller.recreate();
        idle();
        android.view.View page = null;
        // Finds the page whose bottom layout is visible. If several match, the last one wins.
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.guide_bottom_layout).getVisibility() == android.view.View.VISIBLE) {
                page = f.getView();
            }
        }
        android.widget.ImageView image = (android.widget.ImageView) page.findViewById(R.id.guide_imageview);
        // The visible page must be the guide3 page, whose register layout leads to
        // RegisterActivity.
        assertEquals(R.drawable.guide3, shadowOf(image.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.guide_register_layout).performClick();
        assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
    }
}
