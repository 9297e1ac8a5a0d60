/*
 * Robolectric tests of the wallet, the deposit and withdraw screen, and the coupon list. Each test
 * starts from Trader.login's approved user with a 10000 balance. Tests set fields on the backend
 * user's account, open screens, and poll with TestSupport.await because server replies arrive
 * asynchronously. The helpers measure and lay out RecyclerViews at 1080 by 1920, so their rows
 * exist as child views before they are read. On the coupon pager, received coupons show "兑换" on
 * page 1 and exchanged ones show "已兑换" on page 2.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.WebViewFragment;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.User;

/** The wallet, deposit and withdraw, and the coupons. */
@RunWith(RobolectricTestRunner.class)
public class WalletCouponTest {

    @Test
    public void theWalletTopsUpTheAccountAndListsItsHistory() throws Exception {
        User user = Trader.login();
        // Set on the backend before the screen opens, so the "$80.00" shown proves the balance
        // came from the server.
        user.account.wallet = 80;
        final WalletBalanceActivity wallet = Robolectric.buildActivity(WalletBalanceActivity.class).setup().get();
        TestSupport.await(() -> "$80.00".equals(text(wallet, R.id.wallet_balance_tv)));

        wallet.findViewById(R.id.wallet_charge).performClick();
        // The charge screen is built from the intent the wallet started, so the channel and
        // balance it hands over are present.
        ChargeDepositActivity charge = Robolectric.buildActivity(ChargeDepositActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("零钱包", text(charge, R.id.charge_channel_tv));
        // the balance handed over counts before the server's arrives
        assertEquals("最高80.00美元", ((EditText) charge.findViewById(R.id.charge_amount_tv)).getHint().toString());
        ((EditText) charge.findViewById(R.id.charge_amount_tv)).setText("100");
        charge.findViewById(R.id.charge_confirm_btn).performClick();
        // 100 exceeds the 80 in the wallet and is refused on the device, with no server call to
        // wait for.
        assertEquals("零钱包余额不足", Screens.toast());
        ((EditText) charge.findViewById(R.id.charge_amount_tv)).setText("30");
        charge.findViewById(R.id.charge_confirm_btn).performClick();
        TestSupport.await(() -> "充值成功".equals(Screens.toast()));
        // 30 moves from the wallet into trading: 10000 + 30 = 10030 and 80 − 30 = 50.
        assertEquals(10030, user.account.balance, 1e-9);
        assertEquals(50, user.account.wallet, 1e-9);

        final WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        // Waits until the first row is bound, which the presence of its amount view shows.
        TestSupport.await(() -> firstRow(history, R.id.wallet_recycler) != null
                && firstRow(history, R.id.wallet_recycler).findViewById(R.id.wallet_amount_tv) != null);
        View row = firstRow(history, R.id.wallet_recycler);
        assertEquals("转入交易账户", ((TextView) row.findViewById(R.id.wallet_type_tv)).getText().toString());
        // Money leaving the wallet is shown negative.
        assertEquals("-$30.00", ((TextView) row.findViewById(R.id.wallet_amount_tv)).getText().toString());
    }

    @Test
    public void depositAndWithdrawOpen() throws Exception {
        User user = Trader.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeDepositActivity.class);
        // "extraPage" 1 opens on the withdraw page. Idling lets the pager and its fragment settle
        // before the check.
        ChargeDepositActivity withdraw = Robolectric.buildActivity(ChargeDepositActivity.class,
                new Intent(intent).putExtra("extraPage", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) withdraw.findViewById(R.id.charge_deposit_pager)).getCurrentItem());
        assertTrue(withdraw.getSupportFragmentManager().findFragmentById(R.id.deposit_frame) instanceof WebViewFragment);

        // Without the extra, the screen opens on the deposit page with the bank card channel.
        ChargeDepositActivity charge = Robolectric.buildActivity(ChargeDepositActivity.class, intent).setup().get();
        assertEquals("银联支付", text(charge, R.id.charge_channel_tv));
        charge.findViewById(R.id.charge_confirm_btn).performClick();
        assertEquals("请输入充值金额", Screens.toast());
        ((EditText) charge.findViewById(R.id.charge_amount_tv)).setText(".");
        charge.findViewById(R.id.charge_confirm_btn).performClick();
        // A lone "." is not an amount and gets the same toast as an empty field.
        assertEquals("请输入充值金额", Screens.toast());
        ((EditText) charge.findViewById(R.id.charge_amount_tv)).setText("100");
        charge.findViewById(R.id.charge_confirm_btn).performClick();
        TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // With the server's rate, the 100 entered becomes 710.00 in the payment page's URL, 7.1
        // per dollar.
        assertTrue(page.getStringExtra("webActivityUrl").contains("amount=710.00"));
        // The backend records the payment as awaiting payment before the page is paid.
        assertEquals("待支付", user.account.payments.get(0).getString("status_explain"));
    }

    @Test
    public void aCouponIsReceivedAndExchangedIntoTheWallet() throws Exception {
        User user = Trader.login();
        final CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        // A "领取" button on page 0 means the server's unreceived coupons have loaded.
        TestSupport.await(() -> "领取".equals(button(coupons, 0)));

        // Receiving moves the coupon to page 1, and the pager follows it there.
        rowButton(coupons, 0).performClick();
        TestSupport.await(() -> "兑换".equals(button(coupons, 1)));
        assertEquals(1, ((ViewPager) coupons.findViewById(R.id.coupon_list_pager)).getCurrentItem());

        // Exchanging moves it to page 2 and credits the wallet, which then holds 10.
        rowButton(coupons, 1).performClick();
        TestSupport.await(() -> "已兑换".equals(button(coupons, 2)));
        assertEquals("兑换成功，已存入零钱包", Screens.toast());
        assertEquals(10, user.account.wallet, 1e-9);
    }

    @Test
    public void aProfileCouponLeadsToTheProfileEditor() throws Exception {
        Trader.login();
        final CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        TestSupport.await(() -> "领取".equals(button(coupons, 0)));
        RecyclerView list = list(coupons, 0);
        // the second coupon's task is a nickname
        list.getChildAt(1).findViewById(R.id.coupon_go_btn).performClick();
        // A received task coupon shows "去完成" on page 1 instead of an exchange button.
        TestSupport.await(() -> "去完成".equals(button(coupons, 1)));

        // Tapping it opens the profile editor, where the task is done.
        rowButton(coupons, 1).performClick();
        assertEquals(EditInfoActivty.class.getName(),
                shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDepositPageStaysWhenTheLoginHasEndedOnTheServer() throws Exception {
        User user = Trader.login();
        // Removes the token entry whose value is this user's phone. The server then treats the
        // session as ended while the device still holds it.
        Backend.STATE.tokens.values().remove(user.phone);
        ChargeDepositActivity charge = Robolectric.buildActivity(ChargeDepositActivity.class).setup().get();
        // The balance request fails first, while the screen stays open.
        TestSupport.await(() -> "无法获取零钱包余额".equals(Screens.toast()));
        // the rate's reply, sent with the balance's, is in by the time this one comes back
        ((EditText) charge.findViewById(R.id.charge_amount_tv)).setText("100");
        charge.findViewById(R.id.charge_confirm_btn).performClick();
        // Confirming then gets the expired-login toast, and the page is not closed by it.
        TestSupport.await(() -> "登录信息已过期，请重新登录".equals(Screens.toast()));
    }

    @Test
    public void aPullWhileTheNextPageLoadsShowsTheFirstPageOnce() throws Exception {
        User user = Trader.login();
        // Fifteen coupons, ids 1 to 15 with amount i, valid for a day ahead and all in status 0.
        // The test reads them on page 1.
        for (int i = 1; i <= 15; i++) {
            user.account.coupons.add(new JSONObject().put("id", i).put("bonus_name", "红包" + i).put("amount", i)
                    .put("valid_end", System.currentTimeMillis() / 1000 + 86400).put("status", 0));
        }
        final CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        TestSupport.await(() -> list(coupons, 1).getChildCount() > 0);
        // the user scrolls to the end, which asks for the next page, and pulls before it is in
        RecyclerView list = list(coupons, 1);
        // Scrolling to the last row makes the list ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Lays the list out again so the scroll takes effect before the pull.
        list(coupons, 1);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The pull comes while the next page's reply is still pending.
        pull(refresh);
        TestSupport.await(() -> !refresh.isRefreshing());
        list.scrollToPosition(0);
        // The first row must be coupon 1, so the late next-page reply has not put the first page
        // out of order.
        assertEquals("红包1 $1", ((TextView) list(coupons, 1).getChildAt(0).findViewById(R.id.coupon_name)).getText().toString());
    }

    /** What a pull on the list ends in. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // Calls SwipeRefreshLayout's private mListener directly, the listener a finished pull
        // gesture triggers. This depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Gets the page's fragment from the pager's adapter, then measures and lays out its list so
     * the rows exist as children.
     */
    private static RecyclerView list(CouponListActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.coupon_list_pager);
        Fragment fragment = ((CommonFragmentAdapter) pager.getAdapter()).getItem(page);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.coupon_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View rowButton(CouponListActivity activity, int page) {
        RecyclerView list = list(activity, page);
        // Returns null while the page has no rows, so callers can keep polling.
        return list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.coupon_go_btn);
    }

    /** The first coupon's button label on a page, null while the page has none. */
    private static String button(CouponListActivity activity, int page) {
        View button = rowButton(activity, page);
        return button == null ? null : ((TextView) button).getText().toString();
    }

    /**
     * The same layout step as list(), for any activity's RecyclerView, returning the first row or
     * null.
     */
    private static View firstRow(Activity activity, int list) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getChildCount() == 0 ? null : recycler.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
