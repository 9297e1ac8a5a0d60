/*
 * A @Before step logs in and waits until the TCPClient singleton reports a login; open then builds
 * DetailActivity with the symbol extras and waits until the buy label starts with "买涨  ". Tests
 * tap through the screen, read its texts and compare what was placed with the trades on the
 * logged-in User's account. placeOrder clears recorded toasts with ShadowToast.reset before
 * tapping, so a toast from an earlier step does not end its wait for Screens.toast.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.tcp.TCPClient;
import com.jaldafen.app.widget.CurveView;
import com.jaldafen.chart.mychart.MyCombinedChart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Trade;
import standin.User;

/** The symbol screen: live price, curve and K-lines, and orders placed from its ticket. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * The logged-in User; tests read its account's trades and set its balance directly.
     */
    private User user;

    @Before
    public void logIn() throws Exception {
        user = Trader.login();
        // The wait polls the main looper for up to 10 s and fails the test if the TCP login has
        // not finished by then.
        TestSupport.await(() -> TCPClient.getInstance().isLogin());
    }

    private DetailActivity open(String symbol, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("extraSymbol", symbol).putExtra("extraSymbolCh", name);
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Returns only after the buy label starts with "买涨  ", so each test begins with that label
        // filled.
        TestSupport.await(() -> text(activity, R.id.detail_maizhang_tv).startsWith("买涨  "));
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses 下单 and confirms in the order dialog, then waits for the server's answer. */
    private static void placeOrder(DetailActivity activity) throws Exception {
        ShadowToast.reset();
        activity.findViewById(R.id.detail_make_order).performClick();
        // The dialog opened by the 下单 tap; its order_commit button sends the order.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.order_commit).performClick();
        TestSupport.await(() -> Screens.toast() != null);
    }

    /**
     * Depth-first search of the view tree, the root included, returning the first view of the type
     * or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void openingASymbolShowsItsPriceCurveAndKLinesWithIndicators() throws Exception {
        final DetailActivity activity = open("EURUSD", "欧元美元");
        final String first = text(activity, R.id.detail_current_price);
        // The price text must be "1." followed by exactly five digits, e.g. "1.08523".
        assertTrue(first.matches("1\\.\\d{5}"));
        TestSupport.await(() -> !text(activity, R.id.detail_current_price).equals(first));
        final CurveView curve = (CurveView) activity.findViewById(R.id.detail_curve);
        // curveList is private, so it is read by reflection, and the wait lasts until it holds
        // more than two points.
        final Field points = CurveView.class.getDeclaredField("curveList");
        points.setAccessible(true);
        TestSupport.await(() -> points.get(curve) != null && ((List<?>) points.get(curve)).size() > 2);

        // 日K, in landscape where the indicator chart shows; a long press shows the candle's values
        ((ViewGroup) activity.findViewById(R.id.detail_top_indicator)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.detail_full_screen);
        final MyCombinedChart candles = (MyCombinedChart) activity.findViewById(R.id.kline_chart_k);
        final MyCombinedChart indicators = (MyCombinedChart) activity.findViewById(R.id.kline_bottom_chart);
        // performLongClick is retried inside the wait until the state panel shows, since the chart
        // may have no candles on the first tries.
        TestSupport.await(() -> candles.performLongClick()
                && activity.findViewById(R.id.k_line_state).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.k_line_state_tv0).matches("\\d\\d-\\d\\d"));
        assertTrue(text(activity, R.id.k_line_state_top).contains("MA20"));
        assertTrue(text(activity, R.id.k_line_state_bottom).contains("DIFF"));

        ViewGroup top = (ViewGroup) activity.findViewById(R.id.kline_right_indicator_top);
        ViewGroup bottom = (ViewGroup) activity.findViewById(R.id.kline_right_indicator_bottom);
        // Each row gives the top tab index, the bottom tab index and the text each state line must
        // then hold; the first taps child 1 and child 1 and expects "UPPER" and "RSI6".
        String[][] choices = {{"1", "1", "UPPER", "RSI6"}, {"0", "2", "MA5", "K:"}};
        for (String[] choice : choices) {
            top.getChildAt(Integer.parseInt(choice[0])).performClick();
            bottom.getChildAt(Integer.parseInt(choice[1])).performClick();
            TestSupport.await(() -> indicators.performLongClick());
            assertTrue(text(activity, R.id.k_line_state_top).contains(choice[2]));
            assertTrue(text(activity, R.id.k_line_state_bottom).contains(choice[3]));
        }
    }

    @Test
    public void aMarketBuyIsPlacedOnTheAccount() throws Exception {
        DetailActivity activity = open("EURUSD", "欧元美元");
        String cost = text(activity, R.id.detail_cost_tv);
        placeOrder(activity);
        assertEquals("下单成功", Screens.toast());
        assertTrue(activity.isFinishing());
        // The account's first trade is the order just placed; cmd 0 is the buy side and 0.01 the
        // volume the ticket starts with.
        Trade trade = user.account.trades.get(0);
        assertEquals("EURUSD", trade.symbol);
        assertEquals(0, trade.cmd);
        assertEquals(0.01, trade.volume, 1e-9);
        // the ticket showed the margin that the server then holds
        assertEquals(String.format("合计:$%.2f", user.account.margin(trade, 0)), cost);
    }

    @Test
    public void aMetalsTicketShowsTheMarginTheServerHolds() throws Exception {
        DetailActivity activity = open("XAUUSD", "黄金");
        String cost = text(activity, R.id.detail_cost_tv);
        placeOrder(activity);
        assertEquals("下单成功", Screens.toast());
        // Repeats the margin comparison for XAUUSD, whose specification, with 2 digits, differs
        // from EURUSD.
        assertEquals(String.format("合计:$%.2f", user.account.margin(user.account.trades.get(0), 0)), cost);
    }

    @Test
    public void aPendingSellWithStopLossTakeProfitAndExpiryIsPlacedOnTheAccount() throws Exception {
        DetailActivity activity = open("EURUSD", "欧元美元");
        activity.findViewById(R.id.detail_maidie_tv).performClick();
        activity.findViewById(R.id.detail_pending_btn).performClick();
        activity.findViewById(R.id.detail_add0).performClick(); // above the band: a sell limit
        activity.findViewById(R.id.detail_add2).performClick(); // stop loss above the price
        activity.findViewById(R.id.detail_sub3).performClick(); // take profit below it

        activity.findViewById(R.id.detail_pending_time_layout).performClick();
        // The expiry picker is an AlertDialog holding a DatePicker, found by searching its decor
        // view.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
        Calendar expiry = Calendar.getInstance();
        // Calendar normalises an out-of-range day, so the 31st plus one rolls into the next
        // month's 1st before updateDate gets it.
        expiry.set(date.getYear(), date.getMonth(), date.getDayOfMonth() + 1);
        date.updateDate(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler write the expiry text before it is compared with
        // "未设置".
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(text(activity, R.id.detail_pending_expire).equals("未设置"));

        placeOrder(activity);
        assertEquals("挂单成功", Screens.toast());
        Trade trade = user.account.trades.get(0);
        // 3 is the cmd this test expects for the sell limit that the add0 tap chose.
        assertEquals(3, trade.cmd);
        assertEquals(Double.parseDouble(text(activity, R.id.detail_pending_content)), trade.pendingPrice, 1e-9);
        // tp > 0 keeps a missing take profit, stored as 0, from passing the below-price check.
        assertTrue(trade.sl > trade.pendingPrice && trade.tp < trade.pendingPrice && trade.tp > 0);
        // picked a day ahead of the app's clock, to the minute
        assertEquals(24 * 3600_000L, trade.expiration - trade.openTime, 90_000);
    }

    @Test
    public void anOrderWithoutVolumeOrBeyondTheFreeMarginIsRefused() throws Exception {
        user.account.balance = 5; // 0.01 lot of EURUSD needs 10.00 of margin
        DetailActivity activity = open("EURUSD", "欧元美元");
        ((TextView) activity.findViewById(R.id.detail_buy_count_tv)).setText("");
        // The empty volume is refused first; then 0.01 lots with a balance of 5 is refused for
        // margin, and neither attempt leaves a trade or closes the screen.
        placeOrder(activity);
        assertEquals("请输入交易手数", Screens.toast());

        ((TextView) activity.findViewById(R.id.detail_buy_count_tv)).setText("0.01");
        placeOrder(activity);
        assertEquals("可用保证金不足", Screens.toast());
        assertFalse(activity.isFinishing());
        assertTrue(user.account.trades.isEmpty());
    }

    @Test
    public void aSymbolKnownOnlyFromTheServerConvertsThroughItsProfitCurrency() throws Exception {
        // HK50 is an index priced in HKD: its cost needs the USDHKD quote
        new SymbolDatabaseHelper(RuntimeEnvironment.getApplication()).saveSymbols(new ArrayList<SymbolInfoEntity>());
        // With the local symbol table saved empty, the screen gets HK50 only from the server, and
        // the cost line reaching "合计:$" shows the conversion finished.
        final DetailActivity activity = open("HK50", "恒生指数");
        TestSupport.await(() -> text(activity, R.id.detail_cost_tv).startsWith("合计:$"));
    }

    @Test
    public void theTitleOpensTheContractSpecification() throws Exception {
        DetailActivity activity = open("XAUUSD", "黄金");
        activity.findViewById(R.id.detail_title_layout).performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // SymbolInfoActivity from that intent by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SymbolInfoActivity.class.getName(), intent.getComponent().getClassName());

        final SymbolInfoActivity info = Robolectric.buildActivity(SymbolInfoActivity.class, intent).setup().get();
        assertEquals("黄金", text(info, R.id.symbol_name_cn));
        assertEquals("XAUUSD", text(info, R.id.symbol_name_en));
        // The specification texts are read only after symbol_content turns visible, which the test
        // takes as the details having arrived.
        TestSupport.await(() -> info.findViewById(R.id.symbol_content).getVisibility() == View.VISIBLE);
        assertEquals("2", text(info, R.id.symbol_digits_tv));
        assertEquals("100", text(info, R.id.symbol_stop_level_tv));
    }

    @Test
    public void aLoneDecimalPointCountsAsAnEmptyField() throws Exception {
        DetailActivity activity = open("EURUSD", "欧元美元");
        activity.findViewById(R.id.detail_pending_btn).performClick();
        activity.findViewById(R.id.detail_add0).performClick();
        // the volume keeps its lots; the pending price is cleared
        int[] fields = {R.id.detail_buy_count_tv, R.id.detail_pending_content};
        String[] shown = {"0.01", "未设置"};
        for (int i = 0; i < fields.length; i++) {
            TextView field = (TextView) activity.findViewById(fields[i]);
            // Each field gets a lone "."; after the relayout and idle, the volume falls back to
            // "0.01" and the pending price to "未设置".
            field.setText(".");
            field.requestFocus();
            // the keyboard closes: the screen lays out again
            activity.findViewById(R.id.detail_root).requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], field.getText().toString());
        }
    }
}
