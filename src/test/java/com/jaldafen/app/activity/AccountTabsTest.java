/*
 * Calls Trader.login for a User, shapes that user's account directly, then builds MainActivity,
 * taps one bottom tab and waits with TestSupport.await until the lists and text fields show values
 * computed from the same objects. The row helper reads a field of a list's first row after forcing
 * a measure and layout, so a list whose data has not come yet reads as null and the wait keeps
 * polling. Expected money strings come from signed, which rebuilds the sign and the app's
 * two-decimal form.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Trade;
import standin.User;

/** The trading-account tab (positions, history) and the "mine" tab, inside the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabsTest {

    @Test
    public void positionsShowLiveProfit() throws Exception {
        User user = Trader.login();
        final Trade trade = user.account.open("EURUSD", 0, 1, 0, 0, 0, 0, System.currentTimeMillis());
        final MainActivity main = tab(2);
        final String[] first = new String[1];
        // The first price is kept in an array so the lambda can assign it; the wait lasts until
        // the first row exists.
        TestSupport.await(() -> (first[0] = row(main, R.id.tab31_recycler_view, R.id.order_current_price)) != null);

        // the price moves
        TestSupport.await(() -> !first[0].equals(row(main, R.id.tab31_recycler_view, R.id.order_current_price)));

        double current = Double.parseDouble(row(main, R.id.tab31_recycler_view, R.id.order_current_price));
        // Profit is taken as the price change times 100000; a move from 1.10000 to 1.10012 gives
        // 12, which signed turns into "+$" and the app's two-decimal form.
        String profit = signed((current - trade.openPrice) * 100000);
        assertEquals(profit, row(main, R.id.tab31_recycler_view, R.id.order_profit_moeny));
        // The tab's total must equal the single row's profit, since this account holds only this
        // one trade.
        assertEquals(profit, ((TextView) main.findViewById(R.id.tab31_profit_tv)).getText().toString());
    }

    @Test
    public void aClosedPositionShowsInHistoryWithTheMoneyRecords() throws Exception {
        User user = Trader.login();
        long now = System.currentTimeMillis();
        // Opened an hour before now and closed at now, so the trade belongs in history, not in the
        // positions list.
        Trade trade = user.account.open("AUDUSD", 1, 0.5, 0, 0, 0, 0, now - 3600_000);
        user.account.close(trade.ticket, now);
        user.account.wallet = 200;
        final AtomicReference<ApiResponse> reply = new AtomicReference<>();
        // Goes through the app's ApiClient with request id 2; the callback only keeps the response
        // so the wait can see the deposit was answered.
        ApiClient.request("api/third/wallet/deposit", Collections.singletonMap("amount", "150"), 2,
                (response, id) -> reply.set(response));
        TestSupport.await(() -> reply.get() != null);

        final MainActivity main = tab(2);
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.tab3_indicator);
        // The second child of the tab strip switches to the history page.
        strip.getChildAt(1).performClick();
        TestSupport.await(() -> row(main, R.id.tab32_recycler_view, R.id.order_profit_moeny) != null);
        assertEquals(signed(trade.profit), row(main, R.id.tab32_recycler_view, R.id.order_profit_moeny));
        assertEquals(String.format("%.5f", trade.closePrice), row(main, R.id.tab32_recycler_view, R.id.order_current_price));
        // The balance text may arrive after the list row, so it is awaited rather than asserted
        // once.
        TestSupport.await(() -> String.format("$%.2f", user.account.balance)
                .equals(((TextView) main.findViewById(R.id.tab32_top_tv1)).getText().toString()));

        ((ViewGroup) main.findViewById(R.id.tab32_indicator)).getChildAt(1).performClick();
        TestSupport.await(() -> row(main, R.id.tab32_recycler_view, R.id.money_title) != null);
        assertEquals("零钱包入金", row(main, R.id.tab32_recycler_view, R.id.money_title));
        assertEquals("$150.00", row(main, R.id.tab32_recycler_view, R.id.money_amount));

        ((ViewGroup) main.findViewById(R.id.tab32_indicator)).getChildAt(0).performClick();
        // Back on the strip's first page, the first row opens CloseOrderDetailActivity with the
        // ticket passed as a string extra.
        firstRow(main, R.id.tab32_recycler_view).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CloseOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + trade.ticket, detail.getStringExtra("extraTicket"));
    }

    @Test
    public void theMineTabShowsTheTotals() throws Exception {
        User user = Trader.login();
        user.account.wallet = 25.5;
        final MainActivity main = tab(3);
        // 10025.50 is the 10000.00 the next line expects plus the 25.50 wallet set above.
        TestSupport.await(() -> "$10025.50".equals(((TextView) main.findViewById(R.id.tab4_my_property)).getText().toString()));
        assertEquals("$10000.00", ((TextView) main.findViewById(R.id.tab4_profit_money_tv)).getText().toString());
        assertEquals("$25.50", ((TextView) main.findViewById(R.id.tab4_wallet_balance_tv)).getText().toString());

        main.findViewById(R.id.tab4_into_cash).performClick();
        Intent withdraw = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeDepositActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals(1, withdraw.getIntExtra("extraPage", 0));
        // A delta of 0 asks for exact equality, which holds because 25.5 is exact in a float.
        assertEquals(25.5f, withdraw.getFloatExtra("extraBallance", 0), 0);
    }

    /** The main screen with one of its bottom tabs tapped. */
    private static MainActivity tab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_bottom)).getChildAt(index).performClick();
        // Runs the work the tab tap posted before the caller reads the tab.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View firstRow(MainActivity main, int list) {
        RecyclerView recycler = (RecyclerView) main.findViewById(list);
        // measure(0, 0) passes unspecified specs, and the fixed 1080x1920 layout gives the
        // RecyclerView room to create its first rows, which it only does in layout.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getChildCount() == 0 ? null : recycler.getChildAt(0);
    }

    /** A text of the list's first row, null while the list has no such row. */
    private static String row(MainActivity main, int list, int id) {
        View row = firstRow(main, list);
        TextView text = row == null ? null : (TextView) row.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    private static String signed(double money) {
        // Zero gets no sign: 0 gives "$" and the formatted amount, and -3.5 gives "-$" and the
        // form of 3.5.
        return (money > 0 ? "+$" : money < 0 ? "-$" : "$") + AppUtils.formatPriceTwoDecimals(Math.abs(money));
    }
}
