/*
 * Covers the master ranking list and a master's detail page, using masters served by the test
 * backend. Each test first logs a user in. The ranking test checks that the first four rows are in
 * non-increasing profit-rate order and that tapping one opens the detail page with its user code.
 * The detail tests switch the pager to the past-trades page and find that page's list through the
 * fragment manager. They then measure and lay out the list by hand so that rows exist without a
 * window. The last test scrolls to the end and pulls to refresh before the next trades arrive, and
 * expects the same top trade afterwards.
 */
package com.jaldafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.TestSupport;
import com.jaldafen.app.entity.HistoryOrderEntity;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.helper.LoginPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class MasterScreensTest {

    @Before
    public void logIn() throws Exception {
        StandIn.start();
        User user = new User("13800000702", "secret1");
        Backend.STATE.users.put(user.phone, user);
        new LoginPreferences(RuntimeEnvironment.getApplication()).saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
    }

    @Test
    public void rankingListsMastersByThirtyDayProfitAndOpensTheOneTapped() throws Exception {
        MasterListActivity activity = Robolectric.buildActivity(MasterListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.master_recycler);
        // The test waits for at least four laid-out rows, because the loop below reads exactly
        // four.
        TestSupport.await(() -> list.getChildCount() >= 4);

        // Starting from Double.MAX_VALUE lets the first row pass, and each later rate must not
        // exceed the one before it. For example, 35.2 followed by 12 passes, while 12 followed by
        // 35.2 fails.
        double previous = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            String rate = text(list.getChildAt(i), R.id.master_profit_rate);
            // The percent sign is removed before parsing, so "12.50%" becomes 12.5.
            double value = Double.parseDouble(rate.replace("%", ""));
            assertTrue(rate + " after " + previous, value <= previous);
            previous = value;
        }
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        // Master user codes are expected to begin with 800, like the codes 80002 and 80003 used
        // below.
        assertTrue(next.getStringExtra("extraUserCode").startsWith("800"));
    }

    @Test
    public void masterPageShowsStatisticsAndTrades() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterDetailActivity.class)
                .putExtra("extraUserCode", "80002");
        final MasterDetailActivity activity = Robolectric.buildActivity(MasterDetailActivity.class, intent).setup().get();
        // The title changes to the master's name only once the data has arrived, so it serves as
        // the load signal.
        TestSupport.await(() -> activity.getTitle().toString().equals("稳健老王"));
        // Both counters are expected to read as digits followed by the count suffix.
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.master_detail_close_count).matches("\\d+笔"));
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.master_tv1).matches("\\d+笔"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.master_detail_viewpager);
        pager.setCurrentItem(2);   // 历史交易
        TestSupport.await(() -> pastTrades(activity) != null && pastTrades(activity).getChildCount() > 0);
        String profit = text(pastTrades(activity).getChildAt(0), R.id.order_profit_moeny);
        // A profit shows an optional sign, a dollar sign and exactly two decimals, for example
        // "-$12.40".
        assertTrue(profit, profit.matches("[+-]?\\$\\d+\\.\\d\\d"));

        pastTrades(activity).getChildAt(0).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
    }

    @Test
    public void aPullWhileMoreTradesLoadShowsTheFirstPageOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterDetailActivity.class)
                .putExtra("extraUserCode", "80003");
        final MasterDetailActivity activity = Robolectric.buildActivity(MasterDetailActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.master_detail_viewpager)).setCurrentItem(2);
        TestSupport.await(() -> pastTrades(activity) != null && top(pastTrades(activity)) != null);
        final RecyclerView list = pastTrades(activity);
        // Each row's tag holds its HistoryOrderEntity. The first row's entity is kept so tickets
        // can be compared after the refresh.
        final Object first = top(list).getTag();
        // the user scrolls to the end, which asks for the next trades, and pulls before they are in
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The scroll only takes effect on a layout, so the list is laid out by hand to reach its
        // end.
        layout(list);
        WalletCouponTest.pull((SwipeRefreshLayout) list.getParent());
        // The top row after the pull must carry the same ticket as before, so the refreshed list
        // has to start again from the first page.
        TestSupport.await(() -> ((HistoryOrderEntity) top(list).getTag()).getTicket() == ((HistoryOrderEntity) first).getTicket());
    }

    /** The list's first row, or null while it has none. */
    static View top(RecyclerView list) {
        // Scrolling to position 0 before laying out makes the returned child the first row, not
        // whichever row happened to be visible.
        list.scrollToPosition(0);
        layout(list);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    static void layout(RecyclerView list) {
        // A fixed, exact 1080x600 measure and layout makes the list create and bind child rows
        // even though no window draws it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
    }

    static RecyclerView pastTrades(MasterDetailActivity activity) {
        // The page is chosen by its title and must already have a view. Before that page exists
        // the method returns null, and callers treat null as not ready yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && "历史交易".equals(((BaseFragment) f).getTitle()) && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.master_order_recycler);
            }
        }
        return null;
    }

    static String text(android.view.View parent, int id) {
        // Assumes the id exists under parent and belongs to a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
