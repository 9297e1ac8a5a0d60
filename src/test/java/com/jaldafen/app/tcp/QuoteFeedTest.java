/*
 * Tests the quote socket through TCPClient and SocketThreadManager, with StandIn started and the
 * test registered on EventBus. A login is seen as a QuotePlaceholder event, and quotes arrive as
 * SymbolQuoteList events whose entries are collected. One test subscribes to two symbols with a
 * hand-built frame and waits for at least two different bids. The other test closes the server end
 * of each connection and waits for the app to disconnect and then log in again.
 */
package com.jaldafen.app.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldafen.app.TestSupport;
import com.jaldafen.app.entity.QuoteModel;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class QuoteFeedTest {

    /**
     * Events may be delivered on other threads while the test thread reads these lists, and
     * copy-on-write lists can be iterated while entries are added.
     */
    private final List<QuotePlaceholder> logins = new CopyOnWriteArrayList<>();
    private final List<SymbolQuoteInfo> quotes = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(QuotePlaceholder placeholder) {
        logins.add(placeholder);
    }

    @Subscribe
    public void onEvent(SymbolQuoteList list) {
        quotes.addAll(list.getQuotes());
    }

    @Before
    public void connect() throws Exception {
        StandIn.start();
        // Registration comes after StandIn.start and is undone in unregister, so each test
        // instance only collects events during its own run.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void afterTheLoginASubscribedSymbolReceivesChangingPrices() throws Exception {
        // The first QuotePlaceholder event marks the login.
        TestSupport.await(() -> !logins.isEmpty());
        assertTrue(TCPClient.getInstance().isLogin());

        // as the screens build it: 01 03 03 + length + QuoteModel
        byte[] body = new QuoteModel(new String[]{"US30", "NOSUCH"}, "0", "00001").getBodyBytes();
        byte[] frame = new byte[5 + body.length];
        // The two length bytes are high then low, so a 300-byte body gives 1 and 44; the pair can
        // express at most 65535.
        System.arraycopy(new byte[]{1, 3, 3, (byte) (body.length / 256), (byte) (body.length % 256)}, 0, frame, 0, 5);
        System.arraycopy(body, 0, frame, 5, body.length);
        SocketThreadManager.getInstance().sendMsg(frame, null);

        final Set<Float> prices = ConcurrentHashMap.newKeySet();
        TestSupport.await(() -> {
            for (SymbolQuoteInfo q : quotes) {
                prices.add(q.getBid());
            }
            // Two different bids show that the price changes from one quote to the next.
            return prices.size() >= 2;
        });
        SymbolQuoteInfo quote = quotes.get(quotes.size() - 1);
        // named without digits, as the screens match it; buy (bid) above sell (ask); ctm three hours ahead
        assertEquals("US", quote.getSymbol_en());
        assertTrue(quote.getBid() > quote.getMid() && quote.getMid() > quote.getAsk());
        // ctm is read as seconds and must be at most three hours ahead of the device clock, and no
        // more than 10 seconds short of it.
        long ahead = Long.parseLong(quote.getCtm()) - System.currentTimeMillis() / 1000;
        assertTrue(ahead > 3 * 3600 - 10 && ahead <= 3 * 3600);
    }

    @Test
    public void whenTheServerClosesTheConnectionTheAppClosesItsOwnAndLogsInAgain() throws Exception {
        TestSupport.await(() -> TCPClient.getInstance().isLogin());
        // The list is cleared so that the wait below only sees a login made after the reconnect.
        logins.clear();
        // the server ends the connection (the stand-in's connection threads hold their sockets)
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("quote-connection".equals(thread.getName())) {
                // Each thread named quote-connection is expected to have a socket field, which is
                // read by reflection and closed.
                Field socket = thread.getClass().getDeclaredField("socket");
                socket.setAccessible(true);
                ((Socket) socket.get(thread)).close();
            }
        }
        // The client must notice the closed connection before the test waits for a new login.
        TestSupport.await(() -> !TCPClient.getInstance().isConnect());
        // the heartbeat reconnects within its period, and the reader picks the new connection up
        long end = System.currentTimeMillis() + 20000;
        // The loop stops after 20 seconds without failing, and the assertion that follows decides
        // the result.
        while (logins.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(TCPClient.getInstance().isLogin());
    }
}
