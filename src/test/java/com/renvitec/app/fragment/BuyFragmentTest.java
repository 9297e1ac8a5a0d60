/*
 * Robolectric tests of the order form BuyFragment, opened in BuyActivity for product XAGUSD. Setup
 * logs in a fresh user with balance 500 and a pay token, starts MainActivity, and waits until
 * AppInfo caches the home configuration. Each test opens the form with a buy type and acts through
 * its widgets. It then checks the user's account in Backend.STATE (trades, balance and coupon
 * state) together with toasts and the AppInfo flags the form leaves for other screens.
 */
package com.renvitec.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jaldafen.app.TestSupport;
import com.renvitec.app.R;
import com.renvitec.app.activity.BuyActivity;
import com.renvitec.app.activity.CouponActivity;
import com.renvitec.app.activity.MainActivity;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.StandIn;
import standin.Trade;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class BuyFragmentTest {
    private User user;

    @Before
    public void logInAndLoadTheProducts() throws Exception {
        StandIn.start();
        // The phone number is 137 followed by 10000000 + nanoTime % 10000000, so each test gets
        // its own user in the shared backend state. For example, nanoTime ending in 1234567 gives
        // 13711234567.
        user = new User("137" + (10000000 + System.nanoTime() % 10000000), "secret1");
        user.payToken = "pay" + user.phone;
        user.account.balance = 500;
        Backend.STATE.users.put(user.phone, user);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // The login token and the pay token are both saved to expire after 3600_000 ms, which is
        // one hour.
        session.saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
        session.savePayToken(user.payToken, 3600_000L);
        session.setHasSetPayToken(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppInfo prefs = new AppInfo(RuntimeEnvironment.getApplication());
        // The home configuration is filled asynchronously by MainActivity, so the test waits until
        // it is non-empty before any form is opened.
        TestSupport.await(() -> !prefs.getHomeConfig().isEmpty());
    }

    /**
     * Starts BuyActivity with the given buyType, product XAGUSD and sub-type 0, and takes the
     * fragment from buy_container. It waits until availableBalance is at least 0, which the tests
     * treat as the balance having loaded.
     */
    private BuyFragment openForm(int buyType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class)
                .putExtra("buyType", buyType).putExtra("productType", "XAGUSD").putExtra("selectedSubType", 0);
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        BuyFragment form = (BuyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.buy_container);
        TestSupport.await(() -> form.availableBalance >= 0);
        return form;
    }

    /**
     * Unlike the toast helper in RegisterActivityTest, this assumes a toast has already been
     * shown; with none it throws NullPointerException.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    @Test
    public void anOrderWithTheBalanceHoldsDepositAndFeeAndKeepsItsStopProfit() throws Exception {
        BuyFragment form = openForm(0);
        assertEquals("500.00", form.balanceText.getText().toString());
        // A seek bar progress of 20 sets a take-profit. The trade is later expected to have tp
        // above its open price and sl left at 0.
        form.topSeekBar.setProgress(20);
        form.getView().findViewById(R.id.buy).performClick();
        TestSupport.await(() -> form.getActivity().isFinishing());

        assertEquals("下单成功", toast());
        Trade trade = user.account.trades.get(0);
        // Worked number: 500 minus the deposit of 8 minus the fee of 0.8 leaves 491.2.
        assertEquals(500 - 8 - 0.8, user.account.balance, 1e-9);
        assertTrue(trade.tp > trade.openPrice);
        assertEquals(0, trade.sl, 0);
        // The form leaves gotoChicangList set to true, which MainActivityTest shows makes
        // MainActivity open on pager page 1.
        assertTrue(new AppInfo(form.getActivity()).getBoolean("gotoChicangList", false));
    }

    @Test
    public void anOrderWithACouponUsesItsLotsInsteadOfMoney() throws Exception {
        // Two coupons for product 1, each with value 8, expire after id × 86400_000 ms, so coupon
        // 1 expires in one day and coupon 2 in two. Only the first is expected to be used.
        for (int id = 1; id <= 2; id++) {
            user.account.renvitecCoupons.add(new JSONObject().put("id", id).put("productId", 1).put("name", "银1kg券")
                    .put("value", 8).put("expire", System.currentTimeMillis() + id * 86400_000L));
        }
        BuyFragment form = openForm(1);
        TestSupport.await(() -> !form.coupons.isEmpty());
        // Switching the form to its second mode makes the coupon count show both coupons loaded
        // for this product.
        form.modeTwoText.performClick();
        assertEquals("2张", form.couponCountText.getText().toString());
        form.getView().findViewById(R.id.buy).performClick();
        TestSupport.await(() -> form.getActivity().isFinishing());

        // The trade's cmd is 1, the same as the buyType the form was opened with.
        assertEquals(1, user.account.trades.get(0).cmd);
        assertTrue(user.account.renvitecCoupons.get(0).optBoolean("used"));
        assertFalse(user.account.renvitecCoupons.get(1).optBoolean("used"));
        // The balance stays at exactly 500, so neither a deposit nor a fee was taken in money.
        assertEquals(500, user.account.balance, 0);
    }

    @Test
    public void anOrderBeyondTheBalanceIsRefusedAndTheDimmedAreaClosesTheForm() throws Exception {
        // A balance of 5 is below the 8.8 that the first test takes for deposit plus fee.
        user.account.balance = 5;
        BuyFragment form = openForm(0);
        form.getView().findViewById(R.id.buy).performClick();

        // The refusal is checked straight after the click with no await, so it must happen
        // synchronously and no trade is created.
        assertEquals("余额不足", toast());
        assertTrue(user.account.trades.isEmpty());
        form.getView().findViewById(R.id.buyClose).performClick();
        assertTrue(form.getActivity().isFinishing());
    }

    @Test
    public void aCouponForTheChosenItemIsPickedFromTheForm() throws Exception {
        for (int item = 1; item <= 2; item++) {
            // Two coupons, one for item 1 and one for item 2, each expiring in one day.
            user.account.renvitecCoupons.add(new JSONObject().put("id", item).put("productId", item).put("name", "券" + item)
                    .put("value", 8).put("expire", System.currentTimeMillis() + 86400_000L));
        }
        BuyFragment form = openForm(0);
        form.couponCountText.performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The picker is started with extraCouponId "1", and its list shows exactly one row.
        assertEquals("1", picker.getStringExtra("extraCouponId"));

        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class, picker).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.couponRecycler);
        // A laid-out row may not be bound yet, so the test also waits for the first row's tag to
        // be set before counting or clicking.
        TestSupport.await(() -> list.getChildCount() > 0 && list.getChildAt(0).getTag() != null);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // Picking a row finishes the picker and sets gotoUseCoupon in AppInfo.
        assertTrue(new AppInfo(activity).getBoolean("gotoUseCoupon", false));
    }
}
