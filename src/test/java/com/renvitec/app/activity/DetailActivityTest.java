/*
 * Opens DetailActivity for XAUUSD under Robolectric, with StandIn started, and checks the quote,
 * the curve and the K-line screen. The tests switch tabs in detail_tabs, click indicator buttons
 * and read the legend TextViews. They also draw the window or the KLineView into a bitmap. One
 * test records the colour of each path KLineView draws when the Bollinger bands are shown. Another
 * scrolls and zooms, then checks that a window's price labels come back the same after scrolling
 * away.
 */
package com.renvitec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.jaldafen.app.TestSupport;
import com.renvitec.app.R;
import com.renvitec.app.view.KLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Each test must set this before calling tab, click, draw or text, since every one of them
     * reads it.
     */
    private DetailActivity activity;

    @Test
    public void theCurveShowsWithItsQuoteThenTheKLinesWithEachIndicatorAndPeriod() throws Exception {
        StandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("detailExtraProductType", "XAUUSD").putExtra("detailProductName", "伦敦金");
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("伦敦金", activity.getTitle().toString());
        // The price counts as loaded once it shows two decimals.
        TestSupport.await(() -> text(R.id.detail_price).matches("\\d+\\.\\d\\d"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.curve_view).getVisibility());
        assertTrue(text(R.id.detail_change).endsWith("%"));
        // Drawing the whole window into a bitmap runs the drawing code of each view, so the test
        // fails if any of it throws.
        draw();

        // Tab 1 is the K-line view, and its legend starting with SMA5= marks the indicators as
        // loaded.
        tab(1);
        TestSupport.await(() -> text(R.id.indicatorLegend).startsWith("SMA5="));
        assertTrue(text(R.id.kline_bottom_view_indicator).startsWith("VOL:"));
        // Each click is checked at once, so the legend must change during the click itself and not
        // later.
        click(R.id.boll, R.id.indicatorLegend, "BOLL(");
        click(R.id.mu, R.id.indicatorLegend, "EMA20=");
        click(R.id.ma, R.id.indicatorLegend, "SMA5=");
        click(R.id.bottom_macd, R.id.kline_bottom_view_indicator, "MACD(9,12,26)");
        click(R.id.bottom_kdj, R.id.kline_bottom_view_indicator, "K:");
        click(R.id.bottom_vol, R.id.kline_bottom_view_indicator, "VOL:");
        draw();

        // a day's bars get their own price range, though they fill the same window
        String fiveMinutes = text(R.id.priceLabelTop) + text(R.id.priceLabelBottom);
        // Waits until the price labels differ from those captured on the five-minute tab.
        tab(5);
        TestSupport.await(() -> !(text(R.id.priceLabelTop) + text(R.id.priceLabelBottom)).equals(fiveMinutes));
    }

    /**
     * index is a child position in detail_tabs, counted from 0.
     */
    private void tab(int index) {
        ((ViewGroup) activity.findViewById(R.id.detail_tabs)).getChildAt(index).performClick();
    }

    /**
     * The current label text is used as the assertion message, so a failure shows what the label
     * held.
     */
    private void click(int tab, int label, String start) {
        activity.findViewById(tab).performClick();
        assertTrue(text(label), text(label).startsWith(start));
    }

    private void draw() {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out root, and a zero width or height would make
        // createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Shared setup for the last two tests: it opens the activity and waits on tab 1 until the
     * K-line legend is filled.
     */
    private void showFiveMinuteKLines() throws Exception {
        StandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("detailExtraProductType", "XAUUSD").putExtra("detailProductName", "伦敦金");
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        tab(1);
        TestSupport.await(() -> text(R.id.indicatorLegend).startsWith("SMA5="));
    }

    @Test
    public void theBollingerBandsAreDrawnInTheirOwnColours() throws Exception {
        showFiveMinuteKLines();
        click(R.id.boll, R.id.indicatorLegend, "BOLL(");

        // the bands' lines by how high they start: upper, middle, lower
        TreeMap<Float, Integer> colours = new TreeMap<Float, Integer>();
        KLineView kline = (KLineView) activity.findViewById(R.id.klineViewContainer);
        // This Canvas records each drawPath call instead of drawing it. The key is the path's top
        // edge, so the values come out from top to bottom, and paths with the same top overwrite
        // each other.
        kline.draw(new Canvas(Bitmap.createBitmap(kline.getWidth(), kline.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                colours.put(bounds.top, paint.getColor());
            }
        });
        // Exactly three paths must be drawn, with these colours from top to bottom.
        assertEquals("[" + Color.parseColor("#1a9701") + ", " + Color.parseColor("#f74884") + ", "
                + Color.parseColor("#febe00") + "]", colours.values().toString());
    }

    @Test
    public void aZoomedInWindowGetsItsOwnPriceRange() throws Exception {
        showFiveMinuteKLines();
        KLineView kline = (KLineView) activity.findViewById(R.id.klineViewContainer);
        HorizontalScrollView scroll = (HorizontalScrollView) activity.findViewById(R.id.top_scroll);

        // bars 40 to 58 in the 320 pixel window, then zoomed in as far as a pinch goes, bars 41 to 48
        scroll.scrollTo(880, 0);
        kline.onScale(1f, 0);
        // The full zoom is awaited as a width of 100 * 56 = 5600 pixels.
        TestSupport.await(() -> kline.getWidth() == 100 * 56);
        scroll.scrollTo(2360, 0);
        String zoomed = text(R.id.priceLabelTop) + " " + text(R.id.priceLabelBottom);
        // the same window again after scrolling away
        scroll.scrollTo(0, 0);
        scroll.scrollTo(2360, 0);
        // Scrolling to 0 and back must give the same labels, so they depend only on the window
        // shown.
        assertEquals(text(R.id.priceLabelTop) + " " + text(R.id.priceLabelBottom), zoomed);
    }
}
