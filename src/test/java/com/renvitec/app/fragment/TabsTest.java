/*
 * Robolectric tests that drive MainActivity's tabs and check what they show. Before each test, a
 * user is registered in Backend.STATE with a balance of 1050 and one closed trade with a profit of
 * 50, and that user's login and pay token are saved through LoginPreferences. Only then is the
 * activity built and set up. Each test clicks a tab by its child index in tab_container, waits
 * through TestSupport.await until the views the tab fills later have text, and then asserts on the
 * labels. The shared text() helper reads those labels, and tab2() finds the quotes fragment among
 * the activity's fragments.
 */
package com.renvitec.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;
import com.renvitec.app.R;
import com.renvitec.app.activity.DetailActivity;
import com.renvitec.app.activity.MainActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;
import standin.PriceModel;
import standin.StandIn;
import standin.Trade;
import standin.User;

/** The other version's quotes and account tabs on its main screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private User user;

    @Before
    public void start() throws Exception {
        StandIn.start();
        // Registering the user in Backend.STATE and saving its token before setup() lets the
        // activity start already logged in as this phone number.
        user = new User("13800000111", "secret1");
        user.payToken = "pay111";
        user.account.balance = 1050;
        Trade closed = new Trade();
        closed.profit = 50;
        // A single closed trade makes the expected total profit equal to its profit of 50.
        user.account.history.add(closed);
        Backend.STATE.users.put(user.phone, user);
        LoginPreferences login = new LoginPreferences(RuntimeEnvironment.getApplication());
        login.saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
        login.savePayToken(user.payToken, 3600_000L);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void theQuotesTableFillsWithLivePricesAndARowOpensItsDetail() throws Exception {
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(1).performClick();
        // The wait first checks that Tab2Fragment is attached and has a view, because tab2() and
        // getView() give null before that; it then waits for the second product fragment's first
        // code label, and the first fragment's rows are read right after it.
        TestSupport.await(() -> tab2() != null && tab2().secondProductFragment.getView() != null
                && text(tab2().secondProductFragment.getView(), R.id.row0CodeLabel).length() > 0);
        View first = tab2().firstProductFragment.getView();
        assertEquals("EURUSD", text(first, R.id.row0CodeLabel));
        double price = Double.parseDouble(text(first, R.id.row0Col0));
        // This passes only while the model's sell price for EURUSD moves by less than 0.001
        // between drawing the row and this call.
        assertEquals(PriceModel.MODEL.sell("EURUSD", System.currentTimeMillis()), price, 0.001);
        // The third column of a quote row holds a percentage, so it ends in a percent sign.
        assertTrue(text(first, R.id.row0Col2).endsWith("%"));
        assertEquals("AUDUSD", text(tab2().secondProductFragment.getView(), R.id.row0CodeLabel));

        first.findViewById(R.id.productRow0).performClick();
        // Robolectric records the activity started by the row click, so the Intent can be checked
        // here instead of a DetailActivity being launched.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("EURUSD", detail.getStringExtra("detailExtraProductType"));
        assertEquals("欧元美元", detail.getStringExtra("detailProductName"));
    }

    @Test
    public void afterALoginTheAccountTabShowsAssetsAndProfit() throws Exception {
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(3).performClick();
        View tab = activity.getWindow().getDecorView();
        // The condition checks findViewById for null first, because text() casts the result and
        // would fail before the account tab's layout exists.
        TestSupport.await(() -> tab.findViewById(R.id.setTotalProfit) != null
                && text(tab, R.id.setTotalProfit).length() > 0 && text(tab, R.id.setLoginName).length() > 0
                && text(tab, R.id.setTotalAssets).length() > 0);
        // The balance of 1050 is shown with two decimals.
        assertEquals("1050.00", text(tab, R.id.setTotalAssets));
        assertEquals("50.00", text(tab, R.id.setTotalProfit));
        // The phone 13800000111 is shown as its first three and last four digits, with the middle
        // four replaced by asterisks.
        assertEquals("138****0111", text(tab, R.id.setLoginName));
        assertEquals(View.GONE, tab.findViewById(R.id.setAccountInfoLayout).getVisibility());
    }

    @Test
    public void theAccountTabShowsTheUploadedAvatar() throws Exception {
        // The nickname is set after the activity was built but before the tab is opened, so the
        // account tab's load is expected to pick it up and show it in place of the masked phone.
        user.nickname = "阿强";
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 200 by 200 image filled with red and stored as a JPEG at quality 90 becomes the user's
        // head image bytes.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        user.headImage = jpeg.toByteArray();

        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(3).performClick();
        View tab = activity.getWindow().getDecorView();
        TestSupport.await(() -> tab.findViewById(R.id.setLoginName) != null && "阿强".equals(text(tab, R.id.setLoginName)));
        // The activity is paused and resumed before the avatar is checked; the wait below expects
        // the image after this cycle.
        controller.pause().resume();
        ImageView avatar = (ImageView) tab.findViewById(R.id.setAvatarImage);
        // The red channel is compared with a threshold of 200 rather than 255, because JPEG
        // compression can shift a pure red pixel slightly.
        TestSupport.await(() -> avatar.getDrawable() instanceof BitmapDrawable && Color.red(((BitmapDrawable) avatar
                .getDrawable()).getBitmap().getPixel(0, 0)) > 200);
    }

    /**
     * Returns the first attached Tab2Fragment, or null while the quotes tab has not created it
     * yet.
     */
    private Tab2Fragment tab2() {
        return (Tab2Fragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Tab2Fragment).findFirst().orElse(null);
    }

    /**
     * Casts the view with this id under root to TextView; an id absent from root makes
     * findViewById give null and this call fail.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
