/*
 * Robolectric test of the news tab: Tab3Fragment is added to a plain FragmentActivity, and its
 * newsPager is driven page by page. The helpers reach the RecyclerView of the current page through
 * the FragmentPagerAdapter. The test waits for 6 rows on page 0 and 3 on page 1 and checks each
 * first title. It then taps the first article and builds WebViewForNewsActivity from the intent
 * the tap recorded. Finally it checks the loaded HTML body and the activity title.
 */
package com.renvitec.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldafen.app.TestSupport;
import com.renvitec.app.R;
import com.renvitec.app.activity.WebViewForNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void theLiveFeedAndACategoryLoadAndAnArticleOpens() throws Exception {
        StandIn.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tab3Fragment()).commitNow();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.newsPager);
        // The row count comes from the adapter, not from child views, so it counts every loaded
        // item and not just the rows laid out.
        TestSupport.await(() -> rows(pager) == 6);
        assertEquals("美国上周初请失业金人数低于预期，美元指数短线走高", title(pager, 0));

        // Moving to page 1 makes the helpers read that page's list, which loads its own category.
        pager.setCurrentItem(1);
        TestSupport.await(() -> rows(pager) == 3);
        assertEquals("美联储议息前瞻：降息时点仍存分歧", title(pager, 0));

        list(pager).getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so the article activity
        // is built by hand from that intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("A2001", opened.getStringExtra("newsId"));
        assertEquals("10003118", opened.getStringExtra("newsNType"));
        WebViewForNewsActivity article = Robolectric.buildActivity(WebViewForNewsActivity.class, opened).setup().get();
        ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.detail_web_view));
        // The article body arrives asynchronously through loadDataWithBaseURL, so the test waits
        // for the first such load.
        TestSupport.await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("多数机构预计，年中前后或迎来首次降息。"));
        assertEquals("美联储议息前瞻：降息时点仍存分歧", article.getTitle().toString());
    }

    /**
     * getItem must return the fragment already on screen. A fragment with no view would make
     * getView() null here.
     */
    private static RecyclerView list(ViewPager pager) {
        return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                .getView().findViewById(R.id.recycler_view);
    }

    private static int rows(ViewPager pager) {
        return list(pager).getAdapter().getItemCount();
    }

    private static String title(ViewPager pager, int row) {
        // row is a child index, so only rows already laid out can be read.
        return ((TextView) list(pager).getChildAt(row).findViewById(R.id.news_title)).getText().toString();
    }
}
