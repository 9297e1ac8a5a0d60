/*
 * Robolectric tests of MainActivity's trade tab: the home page with its price and curve, the
 * important notice and the notice bar, closing a holding and the funds page, topping up, and the
 * order in which the home curve places ticks. Before each test, a fresh user with balance 500 and
 * a pay token is logged in through UserSession. Most tests build MainActivity, find child
 * fragments with page(), and wait with TestSupport.await for asynchronous replies. They then act
 * through views and compare screens with the user's account in Backend.STATE.
 */
package com.renvitec.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.app.TestSupport;
import com.renvitec.app.R;
import com.renvitec.app.activity.ChargeFeeActivity;
import com.renvitec.app.activity.MainActivity;
import com.renvitec.app.activity.WebViewActivity;
import com.renvitec.app.model.TickItem;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.UserSession;
import com.renvitec.app.view.HomeCurveView;
import com.renvitec.app.view.NoticeImportantDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Backend;
import standin.StandIn;
import standin.PriceModel;
import standin.Trade;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class Tab1FragmentTest {
    private User user;

    @Before
    public void logIn() throws Exception {
        StandIn.start();
        // The phone number is 139 followed by 10000000 + nanoTime % 10000000, giving each test its
        // own user in the shared backend state.
        user = new User("139" + (10000000 + System.nanoTime() % 10000000), "secret1");
        user.payToken = "pay" + user.phone;
        user.account.balance = 500;
        Backend.STATE.users.put(user.phone, user);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
        session.savePayToken(user.payToken, 3600_000L);
        session.setHasSetPayToken(true);
    }

    /**
     * Returns the first added fragment of the given type, already cast, or null if that page is
     * not added yet.
     */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * ShadowDialog keeps every dialog shown until reset, including dialogs from earlier
     * activities. This returns the first NoticeImportantDialog among them, or null.
     */
    private static Dialog notice() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NoticeImportantDialog) {
                return d;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsProductsPriceAndTodaysCurve() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tab1Sub1Fragment home = page(activity, Tab1Sub1Fragment.class);
        // price_text is searched in the whole window and must stop reading "-", and at least two
        // ticks must be loaded before the home page is checked.
        TestSupport.await(() -> !"-".equals(text(activity.getWindow().getDecorView(), R.id.price_text))
                && home.tickData.size() > 1);

        View root = home.getView();
        assertEquals("伦敦银", text(root, R.id.product_name_text));
        assertEquals("银10kg", text(root, R.id.config_tab_name2));
        assertEquals("98", text(root, R.id.config_tab_change2));
        assertTrue(text(root, R.id.change_text).endsWith("%"));

        // gold, picked in the product list, shows its prices with its own two decimals
        root.findViewById(R.id.product_name_text).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.product_list)).getChildAt(1).performClick();
        // After the second row of the product list is tapped, the test waits for the gold name and
        // a price above 1000. That shows gold prices have replaced silver ones.
        TestSupport.await(() -> "伦敦金".equals(text(root, R.id.product_name_text))
                && Double.parseDouble(text(root, R.id.price_text)) > 1000);
        String prices = text(root, R.id.price_text) + " " + text(root, R.id.change_text) + " "
                + text(root, R.id.high_price_text) + " " + text(root, R.id.low_price_text);
        // The change text carries the signed change and the signed percentage separated by two
        // spaces. For example "2345.67 +1.23  +0.05% 2350.00 2330.10" matches, with exactly two
        // decimals everywhere.
        assertTrue(prices, prices.matches("\\d+\\.\\d\\d [+-]\\d+\\.\\d\\d  [+-]\\d+\\.\\d\\d% \\d+\\.\\d\\d \\d+\\.\\d\\d"));
        assertEquals("伦敦银、伦敦金、原油全天交易", text(activity.getWindow().getDecorView(), R.id.notice_text));
    }

    @Test
    public void theImportantNoticeShowsOnceAndTheClosedNoticeBarStaysClosed() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice dialog is shown asynchronously after the activity starts.
        TestSupport.await(() -> notice() != null);
        Dialog notice = notice();
        assertEquals("重要公告", text(notice.getWindow().getDecorView(), R.id.title));
        notice.findViewById(R.id.cancel).performClick();
        // Tapping notice_icon closes the notice bar, which must stay closed for the next activity.
        first.findViewById(R.id.notice_icon).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.notice_container).getVisibility());

        // Clearing the recorded dialogs means notice() only sees dialogs shown by the second
        // activity.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tab1Sub1Fragment home = page(second, Tab1Sub1Fragment.class);
        // Waiting for ticks gives the second activity time to load its data before the test
        // asserts that no notice appeared.
        TestSupport.await(() -> home.tickData.size() > 1);
        assertEquals(null, notice());
        assertEquals(View.GONE, second.findViewById(R.id.notice_container).getVisibility());
    }

    @Test
    public void aHoldingIsClosedAndTheFundsPageListsItsRecords() throws Exception {
        Trade trade = new Trade();
        // The ticket is 700000 plus up to 99999 from nanoTime, a different number on each run.
        trade.ticket = 700000 + System.nanoTime() % 100000;
        trade.symbol = "XAGUSD";
        trade.volume = 0.01;
        trade.openTime = System.currentTimeMillis();
        // The open price is the model's buy price for XAGUSD at the open time.
        trade.openPrice = PriceModel.MODEL.buy("XAGUSD", trade.openTime);
        trade.itemId = 1;
        trade.lots = 1;
        trade.deposit = 8;
        user.account.trades.add(trade);
        // The flag makes MainActivity start on the holdings list.
        new AppInfo(RuntimeEnvironment.getApplication()).putBoolean("gotoChicangList", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tab1Sub2Fragment holdings = page(activity, Tab1Sub2Fragment.class);
        RecyclerView list = (RecyclerView) holdings.getView().findViewById(R.id.recyclerview_position);
        // The close button finds the holding's product in the home configuration, once it is cached.
        AppInfo appInfo = new AppInfo(RuntimeEnvironment.getApplication());
        TestSupport.await(() -> list.getChildCount() == 1 && !TextUtils.isEmpty(appInfo.getHomeConfig()));

        assertEquals("伦敦银 银1kg", text(list.getChildAt(0), R.id.position_name));
        assertFalse(holdings.refreshLayout.isRefreshing());
        // tapped twice while the row is still listed: the second close is refused and says why
        for (int tap = 0; tap < 2; tap++) {
            // The close is tapped and confirmed twice while the row is still listed, so both
            // requests are sent. The second is refused with the toast awaited below.
            list.getChildAt(0).findViewById(R.id.position_close).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        }
        TestSupport.await(() -> ShadowToast.getLatestToast() != null && "订单不存在或已平仓".equals(((TextView)
                ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // Only after the refusal does the test wait for the trade to leave the account and the
        // list to empty.
        TestSupport.await(() -> user.account.trades.isEmpty() && holdings.adapter.getItemCount() == 0);
        // Expected balance is 500 plus the returned deposit of 8 plus the closed trade's profit.
        // For example, a profit of -0.3 gives 507.70.
        double balance = 500 + 8 + user.account.history.get(0).profit;

        activity.showTradeTab();
        Tab1Sub3Fragment funds = page(activity, Tab1Sub3Fragment.class);
        OrderHistoryFragment trades = page(activity, OrderHistoryFragment.class);
        ChargeListFragment money = page(activity, ChargeListFragment.class);
        // The funds page is ready only when the order history, the charge records and a non-zero
        // balance have all loaded.
        TestSupport.await(() -> trades.orders != null && !trades.orders.isEmpty() && money.records != null
                && !money.records.isEmpty() && !"0.00".equals(funds.balanceView.getText().toString()));
        // Locale.US keeps a dot as the decimal separator whatever the default locale.
        assertEquals(String.format(java.util.Locale.US, "%.2f", balance), funds.balanceView.getText().toString());
        assertEquals(1, trades.orders.size());
        assertEquals(trade.ticket, trades.orders.get(0).id);
        assertEquals("平仓伦敦银 银1kg", money.records.get(0).title);
        // The close record's amount equals what the balance gained: the deposit plus profit,
        // within 0.01.
        assertEquals(balance - 500, money.records.get(0).amount, 0.01);
    }

    @Test
    public void aTopUpOpensItsPaymentPageAndIsListedUnpaid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showTradeTab();
        // The charge button starts ChargeFeeActivity, which is built here from the intent
        // Robolectric recorded.
        page(activity, Tab1Sub3Fragment.class).getView().findViewById(R.id.tv_charge_fee).performClick();
        ChargeFeeActivity charge = Robolectric.buildActivity(ChargeFeeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText amount = (EditText) charge.findViewById(R.id.charge_amount_input);
        // An amount of 0 is refused synchronously with a toast.
        amount.setText("0");
        charge.findViewById(R.id.charge_submit).performClick();
        assertEquals("请输入正确的充值金额", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_tv)).getText().toString());

        amount.setText("100");
        charge.findViewById(R.id.charge_submit).performClick();
        // An amount of 100 finishes the charge page and starts WebViewActivity with a URL ending
        // in amount=100.00.
        TestSupport.await(charge::isFinishing);
        Intent pay = shadowOf(charge).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("webActivityUrl").endsWith("amount=100.00"));

        // A new MainActivity reloads the funds page, which lists the unpaid top-up of 100 while
        // the balance stays 500.00.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.showTradeTab();
        Tab1Sub3Fragment funds = page(again, Tab1Sub3Fragment.class);
        ChargeListFragment money = page(again, ChargeListFragment.class);
        TestSupport.await(() -> money.records != null && !money.records.isEmpty()
                && !"0.00".equals(funds.balanceView.getText().toString()));
        assertEquals("充值(待支付)", money.records.get(0).title);
        assertEquals(100, money.records.get(0).amount, 0);
        assertEquals("500.00", funds.balanceView.getText().toString());
    }

    /** A tick at hour:minute on the given day of December 2026. */
    private static TickItem tick(int day, int hour, int minute) {
        // The price is 30 plus minute/100; for example minute 55 gives 30.55. set() leaves the
        // millisecond field at its current value.
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, day, hour, minute, 0);
        return new TickItem(time.getTimeInMillis(), 30f + minute / 100f);
    }

    private static HomeCurveView homeCurve() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tab1Sub1Fragment home = page(activity, Tab1Sub1Fragment.class);
        TestSupport.await(() -> home.tickData.size() > 1);
        return home.curveView;
    }

    /** Draws the curve and checks that each tick lies right of the one before. */
    private static void assertDrawnLeftToRight(HomeCurveView curve, List<TickItem> ticks) {
        // Drawing the curve computes each tick's x position, so getX is read only after draw.
        curve.draw(new Canvas(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int i = 1; i < ticks.size(); i++) {
            // Each x must be strictly greater than the previous one, and the message shows the two
            // positions compared.
            assertTrue(ticks.get(i - 1).getX() + " then " + ticks.get(i).getX(), ticks.get(i).getX() > ticks.get(i - 1).getX());
        }
    }

    @Test
    public void theHomeCurveTakesTheSessionsFirstTickAndTicksPastMidnight() throws Exception {
        HomeCurveView curve = homeCurve();
        List<TickItem> ticks = new ArrayList<TickItem>();
        // A single 07:00 tick on the 10th is set first, and the next setData replaces it.
        ticks.add(tick(10, 7, 0));
        curve.setData(ticks, "XAGUSD", false, 4);

        ticks = new ArrayList<TickItem>();
        // From -10 to 10 in steps of 5, the ticks are 23:50 and 23:55 on the 10th, then 00:00,
        // 00:05 and 00:10 on the 11th. All five must still be drawn left to right.
        for (int minute = -10; minute <= 10; minute += 5) {
            ticks.add(minute < 0 ? tick(10, 23, 60 + minute) : tick(11, 0, minute));
        }
        curve.setData(ticks, "XAGUSD", false, 4);
        assertDrawnLeftToRight(curve, ticks);
    }
}
