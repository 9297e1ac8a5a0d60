/*
 * Tests the watchlist tab of MainActivity for a logged-in user. Before each test, StandIn is
 * started, the user is put into Backend.STATE and a token is saved through LoginPreferences, so
 * the app starts logged in. The test enters edit mode, removes the first row and drags a row down.
 * After each step it waits for HomeApi.OPTIONAL to hold the user's list in the new order. It then
 * leaves edit mode, posts quotes on EventBus and waits until each row shows its ask price.
 * dragDown builds the touch gesture, and text reads a TextView from a row.
 */
package com.jaldafen.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.util.AppUtils;

import java.time.Duration;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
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
public class Tab2FragmentTest {
    /**
     * The phone number is the key under which the user is stored in Backend.STATE.users and under
     * which the list is read from HomeApi.OPTIONAL.
     */
    private final User user = new User("13800000704", "secret1");

    @Before
    public void logIn() throws Exception {
        StandIn.start();
        Backend.STATE.users.put(user.phone, user);
        // 3600_000L is one hour in milliseconds.
        new LoginPreferences(RuntimeEnvironment.getApplication()).saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
    }

    @Test
    public void removingAndDraggingSavesTheListAndRowsKeepTheirLivePrices() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 is the second tab, and the recycler view is only found once that tab's views
        // exist.
        activity.switchTab(1);
        TestSupport.await(() -> activity.findViewById(R.id.tab2_recycler_view) != null);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.tab2_recycler_view);
        TestSupport.await(() -> list.getChildCount() == 6);   // the five default symbols and the end row

        activity.findViewById(R.id.tab2_edit).performClick();
        // Edit mode counts as on once the first row shows a remove button.
        TestSupport.await(() -> list.getChildAt(0).findViewById(R.id.tab2_remove) != null);
        View remove = list.getChildAt(0).findViewById(R.id.tab2_remove);   // XAUUSD
        remove.performClick();
        remove.performClick();   // tapped again while the row leaves
        // The saved list is a comma-joined string of symbol:name pairs. Exactly four remain, so
        // the double tap above must have removed only one row.
        TestSupport.await(() -> "XAGUSD:伦敦银,UKOIL:布伦特原油,EURUSD:欧元美元,USDJPY:美元日元".equals(HomeApi.OPTIONAL.get(user.phone)));
        dragDown(list, list.getChildAt(0));   // XAGUSD below UKOIL
        TestSupport.await(() -> "UKOIL:布伦特原油,XAGUSD:伦敦银,EURUSD:欧元美元,USDJPY:美元日元".equals(HomeApi.OPTIONAL.get(user.phone)));
        activity.findViewById(R.id.tab2_edit).performClick();
        // Four symbols plus the end row make five children, and the price view is back once edit
        // mode is off.
        TestSupport.await(() -> list.getChildCount() == 5 && list.getChildAt(0).findViewById(R.id.tab2_item_price_text) != null);

        // a quote for each row, as the feed posts them (posted again until no live quote came between)
        final String[] symbols = {"UKOIL", "XAGUSD", "EURUSD", "USDJPY"};
        final ArrayList<SymbolQuoteInfo> quotes = new ArrayList<>();
        for (int i = 0; i < symbols.length; i++) {
            assertEquals(symbols[i], text(list.getChildAt(i), R.id.tab2_item_name_en));
            SymbolQuoteInfo quote = new SymbolQuoteInfo();
            quote.setSymbol_en(symbols[i]);
            quote.setBid(10 + i);
            quote.setAsk(20 + i);
            quotes.add(quote);
        }
        TestSupport.await(() -> {
            EventBus.getDefault().post(new SymbolQuoteList(quotes));
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < symbols.length; i++) {
                // Each row must show its ask: row i expects formatPriceBySymbol(20 + i, symbol),
                // e.g. 20 for UKOIL, formatted for that symbol.
                if (!AppUtils.formatPriceBySymbol(20 + i, symbols[i]).equals(text(list.getChildAt(i), R.id.tab2_item_price_text))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Presses the row's sort handle and moves it one and a quarter rows down, then lets go. */
    static void dragDown(RecyclerView list, View row) {
        View handle = row.findViewById(R.id.tab2_rank);
        // x is the centre of the handle in list coordinates: row left, plus handle left, plus half
        // the handle width; y is the vertical centre of the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each step adds 1.25 / 5 = 0.25 row heights, so a 100 px row moves the finger 25, 50, 75,
        // 100 and 125 px. Idling 20 ms between moves lets the main looper run what each move
        // posts.
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x,
                    y + row.getHeight() * 1.25f * step / 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The release comes 120 ms after the press, at the full 1.25-row offset. Idling one second
        // afterwards lets everything posted after the release run before the caller checks the
        // result.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.25f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The id must belong to a TextView inside the given row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
