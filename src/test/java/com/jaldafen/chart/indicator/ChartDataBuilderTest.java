package com.jaldafen.chart.indicator;

import static org.junit.Assert.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The K-line indicators as the K-line screen builds them from a history reply and reads them back. */
@RunWith(RobolectricTestRunner.class)
public class ChartDataBuilderTest {

    /** Records as the history reply lists them (newest first); high is the close, low one below. */
    private static ChartDataBuilder build(float... closes) throws Exception {
        JSONArray rows = new JSONArray();
        // Walks backwards so the reply lists the last close first; index i still ends up as
        // closes[i], with later records at later times.
        for (int i = closes.length - 1; i >= 0; i--) {
            rows.put(new JSONObject().put("time", 1700000000L + i * 60).put("open_price", closes[i])
                    .put("close", closes[i]).put("high", closes[i]).put("low", closes[i] - 1).put("vol", 1));
        }
        ChartDataBuilder builder = new ChartDataBuilder();
        builder.parseRecords(new JSONObject().put("data", new JSONObject().put("records", rows)), 1);
        return builder;
    }

    private static double value(String html, String label) {
        // Reads the number after the label and one space, so a label given with its colon ("K:")
        // must match the text exactly.
        Matcher m = Pattern.compile(label + " ([-0-9.]+)").matcher(html);
        if (!m.find()) throw new AssertionError(label + " not in " + html);
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void rsiCountsEveryLossInItsWindow() throws Exception {
        ChartDataBuilder builder = build(10, 13, 12, 12, 12, 12, 11);
        builder.createRsiData();
        // Index 5: changes +3 -1 0 0 0, so 3 / (3 + 1) = 75; index 6 adds a loss of 1 and drops
        // the +3 (window of 6 records): 0 / 2 = 0. RSI12 and RSI24 have no full window yet.
        String at5 = builder.getMarkerText("TEST", 3, 5);
        assertEquals(75, value(at5, "RSI6"), 1e-3);
        // Without a full window the value reads 100.
        assertEquals(100, value(at5, "RSI12"), 1e-3);
        assertEquals(0, value(builder.getMarkerText("TEST", 3, 6), "RSI6"), 1e-3);
    }

    @Test
    public void movingAveragesBandsMacdAndKdjOfARisingSeries() throws Exception {
        float[] closes = new float[30];
        for (int i = 0; i < closes.length; i++) closes[i] = 100 + i;
        ChartDataBuilder builder = build(closes);
        builder.createCandleData();

        builder.createMaData();
        String ma = builder.getMarkerText("TEST", 0, 29);
        // MA includes the current record: MA5 is the mean of 125..129 = 127, MA10 of 120..129 =
        // 124.5, MA20 of 110..129 = 119.5.
        assertEquals(127, value(ma, "MA5"), 1e-3);
        assertEquals(124.5, value(ma, "MA10"), 1e-3);
        assertEquals(119.5, value(ma, "MA20"), 1e-3);

        // The 20 closes before index 29 are 109..128: mean 118.5, deviation sqrt(399 / 12).
        builder.createBollData();
        String boll = builder.getMarkerText("TEST", 1, 29);
        assertEquals(118.5, value(boll, "MID"), 1e-3);
        // 399 / 12 is the mean squared deviation of 20 consecutive values, so the divisor is 20,
        // not 19.
        assertEquals(118.5 + 2 * Math.sqrt(399 / 12.0), value(boll, "UPPER"), 1e-3);
        assertEquals(118.5 - 2 * Math.sqrt(399 / 12.0), value(boll, "LOWER"), 1e-3);

        builder.createMacdData();
        String macd = builder.getMarkerText("TEST", 2, 29);
        // DIFF is 0 at record 0, so the fast and slow averages start level.
        assertEquals(0, value(builder.getMarkerText("TEST", 2, 0), "DIFF"), 1e-6);
        // MACD is DIFF minus DEA with no factor applied.
        assertEquals(value(macd, "DIFF") - value(macd, "DEA"), value(macd, "MACD"), 1e-3);
        assertEquals(true, value(macd, "DEA") > 0);

        // Record 0 closes at its high: RSV 100, K = 50 * 2/3 + 100/3, D = 50 * 2/3 + K/3, J = 3K - 2D.
        builder.createKdjData();
        String kdj = builder.getMarkerText("TEST", 4, 0);
        // K = 33.333 + 33.333 = 66.667, D = 33.333 + 22.222 = 55.556, J = 200 - 111.111 = 88.889.
        assertEquals(66.667, value(kdj, "K:"), 1e-3);
        assertEquals(55.556, value(kdj, "D:"), 1e-3);
        assertEquals(88.889, value(kdj, "J:"), 1e-3);
    }
}
