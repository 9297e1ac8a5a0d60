/*
 * Checks that editing the watch list on the symbol catalogue screen stores the new list on the
 * test backend and sets the preference that tells the watch list to reload. Before each test, a
 * user is registered with the backend and a fresh token is saved as the session. The test then
 * toggles two catalogue rows, leaves with back and compares the stored string. The row helper
 * finds a catalogue row by the English symbol text it shows.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.HomeApi;
import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class EditCollectActivityTest {
    /**
     * The phone number keys both the backend's user map and the stored watch list, which is why
     * the final assertion reads HomeApi.OPTIONAL by it.
     */
    private final User user = new User("13800000701", "secret1");

    @Before
    public void logIn() throws Exception {
        StandIn.start();
        Backend.STATE.users.put(user.phone, user);
        // The login is saved with a one-hour lifetime (3600_000 ms), so the activity built in the
        // test starts with a valid session.
        new LoginPreferences(RuntimeEnvironment.getApplication()).saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
    }

    @Test
    public void pickingAndDroppingSymbolsSavesTheListAndAsksTheWatchListToReload() throws Exception {
        final EditCollectActivity activity = Robolectric.buildActivity(EditCollectActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.collect_viewpager);
        // Rows exist only after the catalogue has loaded and been laid out, so the test waits for
        // both the adapter and the GBPUSD row before clicking.
        TestSupport.await(() -> pager.getAdapter() != null && row(activity, "GBPUSD") != null);

        row(activity, "GBPUSD").performClick();   // picked
        row(activity, "EURUSD").performClick();   // dropped
        assertEquals(View.VISIBLE, row(activity, "GBPUSD").findViewById(R.id.collect_check).getVisibility());
        activity.onBackPressed();
        TestSupport.await(activity::isFinishing);

        // In the expected list EURUSD is absent and GBPUSD comes last, with each entry written as
        // symbol:name and entries joined by commas.
        assertEquals("XAUUSD:伦敦金,XAGUSD:伦敦银,UKOIL:布伦特原油,USDJPY:美元日元,GBPUSD:英镑美元",
                HomeApi.OPTIONAL.get(user.phone));
        assertTrue(new PreferenceStore(activity).getBoolean("refreshCollect", false));
    }

    /** The catalogue row of a symbol on the page shown. */
    static View row(EditCollectActivity activity, String symbol) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.collect_recycler);
        // Only the children currently attached to the list are searched, so a row scrolled out of
        // view is not found. Both that case and a missing recycler return null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.collect_name_en);
            if (symbol.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
