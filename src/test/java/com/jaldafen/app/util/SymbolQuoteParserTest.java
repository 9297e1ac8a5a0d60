/*
 * Checks that SymbolQuoteParser reads a Result array into quotes, and that ApiResponse.parse
 * handles a successful reply, a failed reply and input that is not JSON.
 */
package com.jaldafen.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.network.ApiResponse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SymbolQuoteParserTest {

    @Test
    public void quoteFrameIsReadInGroupsOfFiveAndATrailingPartIsDropped() {
        List<SymbolQuoteInfo> quotes = SymbolQuoteParser.parseSymbolQuotes(
                "{\"Result\":[\"EURUSD\",\"1.1\",\"1.2\",\"1.15\",\"1700000000\","
                        + "\"XAUUSD\",\"1900.5\",\"1901\",\"1900.75\",\"1700000001\",\"GBPUSD\",\"1.3\"]}");
        // Twelve values make two full groups of five, and the two values left over are dropped.
        assertEquals(2, quotes.size());
        assertEquals("XAUUSD", quotes.get(1).getSymbol_en());
        // The third value of a group is read as the ask, which is 1901 for XAUUSD.
        assertEquals(1901f, quotes.get(1).getAsk(), 0f);
        // Input that is not JSON gives an empty list rather than an exception.
        assertTrue(SymbolQuoteParser.parseSymbolQuotes("not json").isEmpty());
    }

    @Test
    public void apiResponseFlagIsTrueWhenTheRequestFailed() {
        ApiResponse ok = new ApiResponse();
        ok.parse("{\"is_success\":true,\"data\":{}}");
        ApiResponse failed = new ApiResponse();
        failed.parse("{\"is_success\":false,\"code\":1000000}");
        ApiResponse garbage = new ApiResponse();
        garbage.parse("<html>");
        assertEquals(false, ok.isFailed());
        assertEquals(true, failed.isFailed());
        // The failed reply has no message of its own, yet getMessage must return this fixed text.
        assertEquals("网络错误，请稍后再试", failed.getMessage());
        assertEquals(1000000, failed.getCode());
        // Input that cannot be parsed gets a different fixed message from a failed reply.
        assertEquals("数据异常", garbage.getMessage());
    }
}
