/*
 * Tests the order screens: changing stop loss and take profit, a closed order's summary, deleting
 * a pending order, closing a position, refusing a close without a trading password, and the live
 * total of an open position. Each test logs in through Trader.login and opens trades directly on
 * the user's backend account. It then builds the screen with the intent extras named in each test.
 * Results are checked on the account itself, on the texts shown, and on preference flags that ask
 * other screens to refresh.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.entity.HistoryOrderEntity;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PriceModel;
import standin.Trade;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anOpenPositionsStopLossAndTakeProfitAreModified() throws Exception {
        User user = Trader.login();
        final Trade trade = user.account.open("EURUSD", 0, 0.1, 0, 0, 0, 0, System.currentTimeMillis());
        Intent intent = new Intent(app, ModifySltpActivity.class)
                .putExtra("extraSymbolInfoEntity", new SymbolInfoEntity(PriceModel.MODEL.symbol("EURUSD")))
                .putExtra("extraOrderEntity", order(trade.ticket));
        ActivityController<ModifySltpActivity> controller = Robolectric.buildActivity(ModifySltpActivity.class, intent).setup();
        final ModifySltpActivity activity = controller.get();

        // A fresh quote is pushed and the main looper idled, so the screen has a current price
        // before the step buttons are pressed.
        Trader.quote("EURUSD", System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // The values shown after the two taps are read back rather than computed. That way the
        // checks below need no step size, only that the stop loss ends up below the open price and
        // the take profit above it.
        activity.findViewById(R.id.sltp_sub1).performClick();
        activity.findViewById(R.id.sltp_add2).performClick();
        String sl = text(activity, R.id.sltp_sl_content);
        String tp = text(activity, R.id.sltp_tp_content);
        activity.findViewById(R.id.sltp_submit).performClick();

        TestSupport.await(activity::isFinishing);
        // The backend trade must hold the displayed values to within 1e-9.
        assertEquals(Double.parseDouble(sl), trade.sl, 1e-9);
        assertEquals(Double.parseDouble(tp), trade.tp, 1e-9);
        assertTrue(trade.sl < trade.openPrice && trade.tp > trade.openPrice);
        assertTrue(new PreferenceStore(app).getBoolean("refreshOrderInfo", false));
        // Running the lifecycle through to destroy checks that the activity unregisters from
        // EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void aClosedOrderShowsWhatItMade() throws Exception {
        User user = Trader.login();
        long now = System.currentTimeMillis();
        // The trade is opened ten minutes earlier (600_000 ms) and closed now, so it has a
        // finished history with a profit.
        Trade trade = user.account.open("XAUUSD", 1, 0.5, 0, 0, 0, 0, now - 600_000);
        user.account.close(trade.ticket, now);
        Intent intent = new Intent(app, CloseOrderDetailActivity.class).putExtra("extraSymbol", "XAUUSD")
                .putExtra("extraSymbolCh", "黄金").putExtra("extraTicket", "" + trade.ticket);
        final CloseOrderDetailActivity activity = Robolectric.buildActivity(CloseOrderDetailActivity.class, intent).setup().get();

        TestSupport.await(() -> !text(activity, R.id.close_detail_net_profit).isEmpty());
        // The expected text is a sign followed by the dollar amount to two decimals. For example,
        // a profit of -3.456 gives "-$3.46" and 12 gives "+$12.00"; a zero profit takes the plus
        // sign.
        String money = String.format("$%.2f", Math.abs(trade.profit));
        assertEquals((trade.profit < 0 ? "-" : "+") + money, text(activity, R.id.close_detail_net_profit));
        assertEquals("买跌", text(activity, R.id.close_detail_direction));
        // A volume of 0.5 is expected to show with two decimals, as "0.50".
        assertEquals("0.50", text(activity, R.id.close_detail_volume));
        assertEquals("手动平仓", text(activity, R.id.close_detail_close_type));
    }

    @Test
    public void aPendingOrderIsDeleted() throws Exception {
        User user = Trader.login();
        Trade trade = user.account.open("EURUSD", 2, 0.2, 1.0, 0, 0, 0, System.currentTimeMillis());
        final OrderDetailActivity activity = orderDetail(trade);
        assertEquals("挂单买涨", text(activity, R.id.order_value_tv2));

        activity.findViewById(R.id.detail_pending_delete).performClick();
        // Deleting only happens after the confirm button in the dialog that the delete button
        // opens is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.pending_delete_confirm).performClick();

        TestSupport.await(activity::isFinishing);
        // The pending order must be gone from the account's open trades, and a toast plus a
        // refresh flag must follow.
        assertFalse(user.account.trades.contains(trade));
        assertEquals("删除挂单成功", Screens.toast());
        assertTrue(new PreferenceStore(app).getBoolean("refreshOrderListOnResume", false));
    }

    @Test
    public void aPositionIsClosedAndItsProfitMovesIntoTheBalance() throws Exception {
        User user = Trader.login();
        Trade trade = user.account.open("GBPUSD", 1, 0.3, 0, 0, 0, 0, System.currentTimeMillis() - 60_000);
        final OrderDetailActivity activity = orderDetail(trade);

        activity.findViewById(R.id.order_pingcang_btn).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation dialog must name the ticket of the trade being closed.
        assertEquals("" + trade.ticket, ((TextView) dialog.findViewById(R.id.dialog_ticket)).getText().toString());
        dialog.findViewById(R.id.order_commit).performClick();

        TestSupport.await(activity::isFinishing);
        assertTrue(user.account.history.contains(trade));
        // This assertion expects the balance to start at 10000 and end at that plus the trade's
        // realised profit. For example, a profit of -12.5 leaves 9987.5.
        assertEquals(10000 + trade.profit, user.account.balance, 1e-9);
        assertTrue(new PreferenceStore(app).getBoolean("refreshHistoryOrderOnResume", false));
    }

    @Test
    public void aCloseWithoutATradingPasswordIsRefused() throws Exception {
        User user = Trader.login();
        // Clearing only the local flag makes the screen behave as if no trading password is set,
        // whatever the backend user holds.
        new LoginPreferences(app).setHasSetPayToken(false);
        Trade trade = user.account.open("GBPUSD", 0, 0.3, 0, 0, 0, 0, System.currentTimeMillis());
        OrderDetailActivity activity = orderDetail(trade);

        activity.findViewById(R.id.order_pingcang_btn).performClick();

        // The refusal happens on the click itself, so nothing is awaited, and the trade must
        // remain open.
        assertEquals("请设置交易密码", Screens.toast());
        assertEquals(SetPayTokenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(user.account.trades.contains(trade));
    }

    /** An order's detail screen, opened from the positions list, once the order has loaded. */
    private OrderDetailActivity orderDetail(Trade trade) throws Exception {
        // The ticket is passed as a string, alongside an empty Chinese symbol name and USD as the
        // profit currency.
        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("extraSymbol", trade.symbol)
                .putExtra("extraSymbolCh", "").putExtra("extraProfitCurrency", "USD")
                .putExtra("extraTicket", "" + trade.ticket);
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The bottom layout becoming visible is taken as the sign that the order details have
        // loaded.
        TestSupport.await(() -> activity.findViewById(R.id.detail_bottom_content_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The order as OrderDetailActivity reads it from api/third/centre/trade/info. */
    static HistoryOrderEntity order(long ticket) throws Exception {
        final AtomicReference<ApiResponse> reply = new AtomicReference<>();
        // The reply is captured in an AtomicReference because the callback cannot assign to a
        // local variable. The request id passed here comes back as id, and the callback ignores
        // it.
        ApiClient.request("api/third/centre/trade/info", Collections.singletonMap("ticket", "" + ticket), 2,
                (response, id) -> reply.set(response));
        TestSupport.await(() -> reply.get() != null);
        // The order object sits under "data" inside the response's data.
        return new HistoryOrderEntity(reply.get().getData().optJSONObject("data"));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aLivePositionsTotalKeepsItsCommissionAndSwaps() throws Exception {
        User user = Trader.login();
        Trade trade = user.account.open("EURUSD", 0, 0.1, 0, 0, 0, 0, System.currentTimeMillis());
        // A commission of -7 and swaps of -3 add up to -10. That is why the total checked below
        // should equal the live profit minus 10.
        trade.commission = -7;
        trade.swaps = -3;
        final OrderDetailActivity activity = orderDetail(trade);

        Trader.quote("EURUSD", System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // the live profit shows without a dollar sign
        TestSupport.await(() -> !text(activity, R.id.order_profit_tv2).contains("$"));
        double profit = Double.parseDouble(text(activity, R.id.order_profit_tv2));
        // A tolerance of 0.011 allows for both figures being rounded to two decimals. For example,
        // a live profit of 4.25 should show a total of -5.75.
        assertEquals(profit - 10, Double.parseDouble(text(activity, R.id.order_profit_tv1)), 0.011);
    }
}
