/*
 * Robolectric tests of MainActivity, with StandIn.start() called before each test. The first test
 * joins the label of every tab in the tab container, then taps the second tab and checks that
 * Tab2Fragment is showing, Tab1Fragment is hidden and the current tab is 1. The second test stores
 * the gotoChicangList flag through AppInfo before the activity starts. It then checks that the
 * pager opens on page 1 and that the flag has been written back as false.
 */
package com.renvitec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldafen.app.TestSupport;
import com.renvitec.app.R;
import com.renvitec.app.fragment.Tab1Fragment;
import com.renvitec.app.fragment.Tab2Fragment;
import com.renvitec.app.util.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void start() throws Exception {
        StandIn.start();
    }

    /**
     * Returns the first fragment in the support fragment manager that is an instance of type, or
     * null if none has been added yet.
     */
    private static Fragment shown(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void showsFourTabsAndSwitchesBetweenThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_container);
        String labels = "";
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab child is a ViewGroup whose second child is the label TextView. The labels
            // are appended with no separator, so the four labels form one string.
            labels += ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText();
        }
        assertEquals("交易行情资讯我的", labels);

        tabs.getChildAt(1).performClick();
        // The second tab's fragment may appear only after the click is handled, so the test waits
        // for it. Calling isHidden on a null result would throw.
        TestSupport.await(() -> shown(activity, Tab2Fragment.class) != null);
        assertFalse(shown(activity, Tab2Fragment.class).isHidden());
        assertTrue(shown(activity, Tab1Fragment.class).isHidden());
        assertEquals(1, activity.getCurrentTab());
    }

    @Test
    public void anOrderPlacedElsewhereBringsUpTheHoldings() throws Exception {
        new AppInfo(RuntimeEnvironment.getApplication()).putBoolean("gotoChicangList", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // The default here is true, so a false result proves the flag was actually stored as false
        // and is not just absent.
        assertFalse(new AppInfo(activity).getBoolean("gotoChicangList", true));
    }
}
