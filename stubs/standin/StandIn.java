/*
 * Stand-in backend (the app's servers can't be reached here): starts the HTTP server and the
 * quote feed on 127.0.0.1 once per process, and points the app's settings at them.
 */
package standin;

import java.io.File;

public class StandIn {
    static final File DATA = new File(System.getProperty("standin.data", "stubs/standin/data"));

    private static HttpApi http;

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        http = new HttpApi();
        // Each part of the app's API registers its paths here.
        AccountApi.register(http);
        UserApi.register(http);
        HomeApi.register(http);
        MarketApi.register(http);
        RenvitecApi.register(http);
        TradeApi.register(http);
        TradingApi.register(http);
        RenvitecQuoteApi.register(http);
        RenvitecTradeApi.register(http);
        int httpPort = http.start();
        System.setProperty("app.api.url", "http://127.0.0.1:" + httpPort + "/");
        System.setProperty("app.avatar.url", "http://127.0.0.1:" + httpPort + "/app-avatar/");
        System.setProperty("app.renvitec.api.url", "http://127.0.0.1:" + httpPort);
        int quotePort = new QuoteServer().start();
        System.setProperty("app.quote.host", "127.0.0.1");
        System.setProperty("app.quote.port", String.valueOf(quotePort));
    }
}
