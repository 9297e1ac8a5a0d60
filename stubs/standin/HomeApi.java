/*
 * Stand-in backend (the app's servers can't be reached here): the home configuration (from
 * data/home.json), each user's watch-list and the symbol catalogue it is picked from, and the
 * copy-trading masters. The masters (data/masters.json) are stand-in users with their own
 * accounts: over the last 60 days each traded its symbols on the price model, opening and closing
 * at the prices of those moments, picking the side that won with its "skill" as the chance; their
 * rankings, statistics and trades are computed from those accounts, and open to the home page
 * before a login.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeApi {
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    /** Watch-lists by phone, as the app saves them: "EN:CN,EN:CN,...". */
    public static final Map<String, String> OPTIONAL = new ConcurrentHashMap<>();
    private static Map<String, User> masters;

    static void register(HttpApi api) {
        api.route("app/dataConfiguration/init", HomeApi::init);
        api.route("app/userOptional/load", HomeApi::loadOptional);
        api.route("app/userOptional/save", HomeApi::saveOptional);
        api.route("app/userOptional/symbols", HomeApi::symbols);
        api.routeOpen("api/third/master/list", HomeApi::masterList);
        api.routeOpen("api/third/master/trading_profile", HomeApi::tradingProfile);
        api.routeOpen("api/third/master/active/trades", HomeApi::masterTrades);
        api.routeOpen("api/third/master/past/trades", HomeApi::masterTrades);
    }

    static JSONObject data(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(StandIn.DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    /** The home page: banners, pop-ups and icons as configured; notices counted; products named from the catalogue. */
    static JSONObject init(Call call) throws Exception {
        JSONObject home = data("home.json");
        JSONArray notices = home.getJSONArray("notices");
        JSONArray products = new JSONArray();
        for (int i = 0; i < home.getJSONArray("homeDefaultProds").length(); i++) {
            JSONObject s = PriceModel.MODEL.symbol(home.getJSONArray("homeDefaultProds").getString(i));
            products.put(new JSONObject().put("prodCode", s.getString("symbol")).put("prodName", s.getString("symbol_cn")));
        }
        JSONObject result = new JSONObject()
                .put("homeTopBanners", home.getJSONArray("homeTopBanners"))
                .put("midBanner", home.getJSONArray("midBanner"))
                .put("homePop", home.getJSONArray("homePop"))
                .put("globalNotice", new JSONObject().put("id", notices.getJSONObject(notices.length() - 1).getString("id"))
                        .put("count", String.valueOf(notices.length())))
                .put("noticeCharge", home.getJSONObject("noticeCharge"))
                .put("homeDefaultProds", products)
                .put("home4icon", home.getJSONArray("home4icon"));
        return HttpApi.ok().put("result", result);
    }

    /** The user's watch-list; one never saved starts with the configured default symbols. */
    static JSONObject loadOptional(Call call) throws Exception {
        if (call.user == null) {
            return HttpApi.fail(1000000, "登录信息已过期，请重新登录");
        }
        String list = OPTIONAL.get(call.user.phone);
        if (list == null) {
            StringBuilder sb = new StringBuilder();
            JSONArray codes = data("home.json").getJSONArray("defaultOptional");
            for (int i = 0; i < codes.length(); i++) {
                sb.append(i == 0 ? "" : ",").append(codes.getString(i)).append(':')
                        .append(PriceModel.MODEL.symbol(codes.getString(i)).getString("symbol_cn"));
            }
            list = sb.toString();
        }
        return HttpApi.ok().put("result", list);
    }

    static JSONObject saveOptional(Call call) throws Exception {
        if (call.user == null) {
            return HttpApi.fail(1000000, "登录信息已过期，请重新登录");
        }
        OPTIONAL.put(call.user.phone, call.param("data"));
        return HttpApi.ok();
    }

    /** The catalogue by group, in catalogue order; the index group is marked cfd. */
    static JSONObject symbols(Call call) throws Exception {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject s : PriceModel.MODEL.symbols.values()) {
            if (!groups.containsKey(s.getString("group"))) {
                groups.put(s.getString("group"), new JSONArray());
            }
            groups.get(s.getString("group")).put(new JSONObject().put("symbol", s.getString("symbol"))
                    .put("symbol_cn", s.getString("symbol_cn")));
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
            result.put(new JSONObject().put("name", g.getKey()).put("cfd", "指数".equals(g.getKey())).put("symbols", g.getValue()));
        }
        return HttpApi.ok().put("result", result);
    }

    /** Masters ranked by sort_by (drawdown lowest first, the rates highest first), a page at offset. */
    static JSONObject masterList(Call call) throws Exception {
        final String sortBy = call.param("sort_by").isEmpty() ? "last_total_profit_rate" : call.param("sort_by");
        List<JSONObject> rows = new ArrayList<>();
        for (User master : masters().values()) {
            JSONObject p = profile(master, System.currentTimeMillis());
            rows.add(p.put("profit_rate", p.optDouble(sortBy.contains("profit_rate") ? sortBy : "total_profit_rate")));
        }
        final int order = sortBy.contains("retract") ? 1 : -1;
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return order * Double.compare(a.optDouble(sortBy), b.optDouble(sortBy));
            }
        });
        JSONArray records = new JSONArray();
        int offset = (int) call.number("offset", 0), limit = (int) call.number("limit", 10);
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            records.put(rows.get(i));
        }
        return HttpApi.ok().put("data", new JSONObject().put("record_count", rows.size()).put("records", records));
    }

    static JSONObject tradingProfile(Call call) throws Exception {
        User master = masters().get(call.param("user_code"));
        if (master == null) {
            return HttpApi.fail(404, "高手不存在");
        }
        return HttpApi.ok().put("data", profile(master, System.currentTimeMillis()));
    }

    /** active/trades: the open positions at current prices; past/trades: the closed ones, newest first. */
    static JSONObject masterTrades(Call call) throws Exception {
        User master = masters().get(call.param("user_code"));
        if (master == null) {
            return HttpApi.fail(404, "高手不存在");
        }
        long now = System.currentTimeMillis();
        JSONArray records = new JSONArray();
        int count;
        synchronized (master.account) {
            List<Trade> trades = call.path.endsWith("active/trades") ? master.account.trades : master.account.history;
            count = trades.size();
            int offset = (int) call.number("offset", 0), limit = (int) call.number("limit", 10);
            for (int i = offset; i < count && i < offset + limit; i++) {
                records.put(tradeJson(master.account, trades.get(i), now));
            }
        }
        int limit = Math.max(1, (int) call.number("limit", 10));
        return HttpApi.ok().put("data", new JSONObject().put("record_count", count)
                .put("page_count", (count + limit - 1) / limit).put("records", records));
    }

    static JSONObject tradeJson(Account account, Trade t, long now) throws Exception {
        JSONObject s = PriceModel.MODEL.symbol(t.symbol);
        int digits = s.getInt("digits");
        boolean open = t.closeTime == 0;
        double close = !open ? t.closePrice : t.isBuy() ? PriceModel.MODEL.sell(t.symbol, now) : PriceModel.MODEL.buy(t.symbol, now);
        return new JSONObject().put("ticket", t.ticket).put("symbol", t.symbol).put("symbol_cn", s.getString("symbol_cn"))
                .put("digits", digits).put("cmd", t.cmd).put("cmd_name", t.isBuy() ? "买涨" : "买跌")
                .put("volume", AccountApi.money(t.volume)).put("open_time", t.openTime / 1000)
                .put("open_price", price(t.openPrice, digits)).put("close_time", t.closeTime / 1000)
                .put("close_price", price(close, digits))
                .put("profit", AccountApi.money(open ? account.profit(t, now) : t.profit))
                .put("sl", price(t.sl, digits)).put("tp", price(t.tp, digits))
                .put("commission", AccountApi.money(t.commission)).put("swaps", AccountApi.money(t.swaps))
                .put("position_time", ((open ? now : t.closeTime) - t.openTime) / 1000);
    }

    static String price(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /** A master's figures from the closed trades: all of them, and those of the last 30 and 7 days. */
    static JSONObject profile(User master, long now) throws Exception {
        Account account = master.account;
        List<Trade> closed;
        synchronized (account) {
            closed = new ArrayList<>(account.history);
        }
        Collections.reverse(closed); // oldest first
        int wins = 0, winBuy = 0, winSell = 0, wins30 = 0, count30 = 0;
        double total = 0, total30 = 0, week = 0, maxVolume = 0, held = 0;
        double balance = account.deposits, peak = balance, drawdown = 0, peak30 = 0, drawdown30 = 0;
        for (Trade t : closed) {
            boolean in30 = t.closeTime > now - 30 * DAY;
            if (t.profit > 0) {
                wins++;
                winBuy += t.isBuy() ? 1 : 0;
                winSell += t.isBuy() ? 0 : 1;
                wins30 += in30 ? 1 : 0;
            }
            total += t.profit;
            total30 += in30 ? t.profit : 0;
            week += t.closeTime > now - 7 * DAY ? t.profit : 0;
            count30 += in30 ? 1 : 0;
            maxVolume = Math.max(maxVolume, t.volume);
            held += t.closeTime - t.openTime;
            double before = balance;
            balance += t.profit;
            peak = Math.max(peak, balance);
            drawdown = Math.max(drawdown, (peak - balance) / peak);
            if (in30) {
                peak30 = Math.max(peak30, Math.max(before, balance));
                drawdown30 = Math.max(drawdown30, (peak30 - balance) / peak30);
            }
        }
        long avgHeld = closed.isEmpty() ? 0 : (long) (held / closed.size() / MarketApi.MINUTE);
        double days = closed.isEmpty() ? 30 : Math.max(1, (now - closed.get(0).openTime) / (double) DAY);
        return new JSONObject().put("user_code", master.phone).put("username", master.nickname)
                .put("total_profit_rate", round(total / account.deposits * 100))
                .put("last_total_profit_rate", round(total / account.deposits * 100))
                .put("thirty_profit_rate", round(total30 / account.deposits * 100))
                .put("last_profit_rate", round(total30 / account.deposits * 100))
                .put("last_week_profit_rate", round(week / account.deposits * 100))
                .put("max_retract", round(drawdown * 100)).put("thirty_max_retract", round(drawdown30 * 100))
                .put("last_total_close", closed.size()).put("win_count", wins).put("lose_count", closed.size() - wins)
                .put("win_buy_count", winBuy).put("win_sell_count", winSell)
                .put("last_profit_close_rate", closed.isEmpty() ? 0 : round(100.0 * wins / closed.size()))
                .put("thirty_win_rate", count30 == 0 ? 0 : round(100.0 * wins30 / count30))
                .put("last_max_volume", AccountApi.money(maxVolume))
                .put("avg_position_time", (avgHeld >= 60 ? avgHeld / 60 + "小时" : "") + avgHeld % 60 + "分")
                .put("avg_month_close", Math.round(closed.size() * 30 / days));
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The masters by user code, their trading of the last 60 days played once on first use. */
    static synchronized Map<String, User> masters() throws Exception {
        if (masters != null) {
            return masters;
        }
        Map<String, User> built = new LinkedHashMap<>();
        JSONArray rows = new JSONArray(new String(Files.readAllBytes(new File(StandIn.DATA, "masters.json").toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject m = rows.getJSONObject(i);
            User master = new User(m.getString("user_code"), null);
            master.nickname = m.getString("username");
            master.account.balance = master.account.deposits = 10000;
            trade(master.account, m, new Random(m.getString("user_code").hashCode()), now);
            built.put(master.phone, master);
        }
        return masters = built;
    }

    private static void trade(Account account, JSONObject m, Random random, long now) throws Exception {
        JSONArray symbols = m.getJSONArray("symbols");
        Map<Long, Long> closeAt = new LinkedHashMap<>();
        for (long t = now - 60 * DAY; t < now; t += (long) (DAY / m.getDouble("trades_per_day") * (0.5 + random.nextDouble()))) {
            closeDue(account, closeAt, t);
            String symbol = symbols.getString(random.nextInt(symbols.length()));
            long close = t + (long) (m.getDouble("hold_hours") * HOUR * (0.2 + 1.6 * random.nextDouble()));
            boolean buyWins = PriceModel.MODEL.sell(symbol, close) > PriceModel.MODEL.buy(symbol, t);
            int cmd = (random.nextDouble() < m.getDouble("skill")) == buyWins ? 0 : 1;
            Trade trade = account.open(symbol, cmd, m.getDouble("volume"), 0, 0, 0, 0, t);
            if (trade != null) {
                closeAt.put(trade.ticket, close);
            }
        }
        closeDue(account, closeAt, now);
    }

    /** Closes, in the order of their closing times, the positions due by the moment given. */
    private static void closeDue(Account account, Map<Long, Long> closeAt, long moment) {
        List<Map.Entry<Long, Long>> due = new ArrayList<>();
        for (Map.Entry<Long, Long> e : closeAt.entrySet()) {
            if (e.getValue() <= moment) {
                due.add(e);
            }
        }
        Collections.sort(due, new Comparator<Map.Entry<Long, Long>>() {
            @Override
            public int compare(Map.Entry<Long, Long> a, Map.Entry<Long, Long> b) {
                return Long.compare(a.getValue(), b.getValue());
            }
        });
        for (Map.Entry<Long, Long> e : due) {
            account.close(e.getKey(), e.getValue());
            closeAt.remove(e.getKey());
        }
    }
}
