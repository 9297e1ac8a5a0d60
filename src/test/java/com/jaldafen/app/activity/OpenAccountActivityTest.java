/*
 * Checks the account-opening flow. Tapping next on the agreement page moves the pager to its
 * second page, and tapping go there starts TigerRegisterActivity and finishes the screen. No login
 * or backend is set up because nothing here makes a request.
 */
package com.jaldafen.app.activity;

import static com.jaldafen.app.activity.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.jaldafen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenAccountActivityTest {

    @Test
    public void theAgreedAgreementLeadsToTheWebForm() {
        OpenAccountActivity open = Robolectric.buildActivity(OpenAccountActivity.class).setup().get();
        click(open, R.id.open_account_next);
        // Lets the pager's page change run on the main looper before its current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) open.findViewById(R.id.open_account_viewpager)).getCurrentItem());
        click(open, R.id.open_account_go);
        assertEquals(TigerRegisterActivity.class.getName(),
                shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertTrue(open.isFinishing());
    }
}
