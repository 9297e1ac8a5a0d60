/*
 * Calls the market endpoints through ApiClient.request and checks the replies against
 * PriceModel.MODEL and the app's entity parsers. The helper call turns alternating key and value
 * arguments into a form, sends the request with type 1 and waits for the reply. The first test
 * covers the symbol catalogue, trading times, symbol detail and an unknown symbol. The second test
 * checks how TradeTimeEntity reads a week that has empty days.
 */
package com.jaldafen.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldafen.app.TestSupport;
import com.jaldafen.app.entity.TradeTimeEntity;
import com.jaldafen.app.helper.SymbolInfoEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PriceModel;
import standin.StandIn;

/** The market paths, asked through the app's ApiClient without a login, as the home and detail screens do. */
@RunWith(RobolectricTestRunner.class)
public class MarketApiTest {

    @Before
    public void startServers() throws Exception {
        StandIn.start();
    }

    /**
     * params must come in pairs of key then value, since an odd count makes params[i + 1] throw
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value. For example, call(p,
     * "symbol", "US30") sends {symbol=US30}.
     */
    private static ApiResponse call(String path, String... params) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            form.put(params[i], params[i + 1]);
        }
        final AtomicReference<ApiResponse> reply = new AtomicReference<>();
        ApiClient.request(path, form, 1, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, int type) {
                reply.set(response);
            }
        });
        TestSupport.await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void catalogueAndTradingHoursComeFromTheData() throws Exception {
        ApiResponse symbols = call("api/third/symbols", "detail", "1");
        assertFalse(symbols.getMessage(), symbols.isFailed());
        JSONArray list = symbols.getData().getJSONArray("data");
        // The catalogue must list exactly as many entries as PriceModel.MODEL has symbols.
        assertEquals(PriceModel.MODEL.symbols.size(), list.length());
        SymbolInfoEntity jpy = null;
        // If several entries are USDJPY, the last one is kept; if none is, jpy stays null and the
        // next assertion throws NullPointerException.
        for (int i = 0; i < list.length(); i++) {
            if ("USDJPY".equals(list.getJSONObject(i).optString("symbol"))) {
                jpy = new SymbolInfoEntity(list.getJSONObject(i));
            }
        }
        // the screens convert profits through the pair named here
        assertEquals("USDJPY", jpy.getProfitCalcCurrency());
        // USDJPY must be reported with three digits.
        assertEquals(3, jpy.getDigits());

        JSONObject times = call("api/third/symbol/trade_time", "action", "symbol_trade_time").getData().getJSONObject("data");
        assertFalse(new TradeTimeEntity("EURUSD", times.getJSONArray("EURUSD")).isClose());
        // Day index 0 must be closed for US30, as in the empty first day of the second test.
        assertFalse(new TradeTimeEntity("US30", times.getJSONArray("US30")).isOpenInWeekDay(0));

        JSONObject detail = call("api/third/symbol/detail", "symbol", "US30").getData().getJSONObject("data");
        assertEquals("周一至周五 01:00-23:59", detail.getString("info_trade_session"));
        // An unknown symbol must come back as a failed reply.
        assertTrue(call("api/third/symbol/info", "symbol", "NOSUCH").isFailed());
    }

    @Test
    public void anEmptyDayCountsAsClosed() throws Exception {
        // Sunday and Saturday without hours, as the trading hours list a closed day
        JSONArray week = new JSONArray("[\"\", \"01:00-23:59\", \"01:00-23:59\", \"01:00-23:59\", \"01:00-23:59\", \"01:00-23:59\", \"\"]");
        TradeTimeEntity hours = new TradeTimeEntity("US30", week);
        // The empty string at index 0 counts as closed, and index 1, which has hours, counts as
        // open.
        assertFalse(hours.isOpenInWeekDay(0));
        assertTrue(hours.isOpenInWeekDay(1));
    }
}
