/*
 * Checks the home tab of MainActivity under Robolectric, with StandIn started before each test.
 * One test waits for the banners, the master list and the first product's name, price and rate to
 * fill in, then checks their counts, formats and the unread badge. The other test rotates the
 * screen to landscape and back, and after each configuration change expects the home views to fill
 * again. Both tests use the helpers awaitHome and text, which look views up by id on the activity
 * they are given.
 */
package com.jaldafen.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class Tab1FragmentTest {

    @Before
    public void startServers() throws Exception {
        StandIn.start();
    }

    @Test
    public void homeShowsBannersProductsWithPricesAndTheMasterRanking() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager banners = (ViewPager) activity.findViewById(R.id.tab1_top_banner_viewpager);
        final LinearLayout masters = (LinearLayout) activity.findViewById(R.id.tab1_master_container);
        // The wait only ends once the price no longer shows "--" and the rate is non-empty, so the
        // format checks below never read a value that has not filled in yet.
        TestSupport.await(() -> banners.getAdapter() != null && masters.getChildCount() > 0
                && activity.findViewById(R.id.tab1_item_name1) != null
                && !text(activity, R.id.tab1_item_price1).equals("--") && !text(activity, R.id.tab1_item_rate1).isEmpty());

        assertEquals(3, banners.getAdapter().getCount());
        assertEquals("伦敦金", text(activity, R.id.tab1_item_name1));
        // The price must be four digits, a dot and two decimals, e.g. 1900.50; the rate is an
        // optional sign, then decimals and a percent sign, e.g. -0.25%.
        assertTrue(text(activity, R.id.tab1_item_price1).matches("\\d{4}\\.\\d\\d"));
        assertTrue(text(activity, R.id.tab1_item_rate1).matches("[+-]?\\d+\\.\\d\\d%"));
        assertEquals(7, masters.getChildCount());
        assertTrue(((TextView) masters.getChildAt(0).findViewById(R.id.master_name)).getText().length() > 0);
        // The badge must show 3 and be visible.
        assertEquals("3", text(activity, R.id.message_unread_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_unread_tv).getVisibility());
    }

    @Test
    public void theHomeTabComesBackAfterThePhoneIsTurnedSidewaysAndBack() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitHome(controller.get());
        for (String orientation : new String[] {"land", "port"}) {
            // The "+" prefix adds the orientation to the current qualifiers instead of replacing
            // all of them.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            // controller.get() is called again after each change because the activity may be
            // recreated, and views found on the old instance would then be stale.
            controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            awaitHome(controller.get());
        }
    }

    /**
     * The views are looked up on the activity passed in, so after a rotation it must be given the
     * controller's current instance.
     */
    private static void awaitHome(final MainActivity activity) throws Exception {
        final ViewPager banners = (ViewPager) activity.findViewById(R.id.tab1_top_banner_viewpager);
        final LinearLayout masters = (LinearLayout) activity.findViewById(R.id.tab1_master_container);
        TestSupport.await(() -> banners.getAdapter() != null && masters.getChildCount() > 0);
    }

    /**
     * The id must belong to a TextView, or the cast throws ClassCastException.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
