/*
 * Stand-in backend (the other version's servers can't be reached here): the other version's
 * trading tab, on the program's users, accounts and prices. Its products (data/renvitec_home.json)
 * are symbols of the price model sold in lots with a deposit: an order takes the deposit and the
 * fee from the balance (or uses coupons for its lots), is valued through Account at the price
 * model's prices, and closing it gives back the deposit with the profit; a loss never goes beyond
 * the deposit. Money moves are kept as the account's records. Signs, codes and login checks are
 * RenvitecApi's.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenvitecTradeApi {
    static final int MAX_LOTS = 10;
    /** The trading day starts at 07:00 and ends at 04:00 the next day. */
    static final int SESSION_START_HOUR = 7;
    static final int SESSION_END_HOUR = 4;

    static JSONObject home;

    static void register(HttpApi api) throws Exception {
        home = new JSONObject(new String(Files.readAllBytes(
                new File(StandIn.DATA, "renvitec_home.json").toPath()), StandardCharsets.UTF_8));
        api.routeOwnChecks("home/config", signed(RenvitecTradeApi::config));
        api.routeOwnChecks("quote/realtime", signed(RenvitecTradeApi::realtime));
        api.routeOwnChecks("trade/positionInfo", RenvitecApi.trading(RenvitecTradeApi::positionInfo));
        api.routeOwnChecks("trade/order", RenvitecApi.trading(RenvitecTradeApi::order));
        api.routeOwnChecks("trade/positions", RenvitecApi.trading(RenvitecTradeApi::positions));
        api.routeOwnChecks("trade/close", RenvitecApi.trading(RenvitecTradeApi::close));
        api.routeOwnChecks("trade/orders", RenvitecApi.trading(RenvitecTradeApi::orders));
        api.routeOwnChecks("trade/charges", RenvitecApi.trading(RenvitecTradeApi::charges));
        api.routeOwnChecks("trade/charge", RenvitecApi.trading(RenvitecTradeApi::charge));
    }

    /** Paths open before a login still check the sign. */
    static Endpoint signed(Endpoint endpoint) {
        return call -> RenvitecApi.sign(call.params).equals(call.param("sign"))
                ? endpoint.handle(call) : RenvitecApi.fail("1003", "签名错误");
    }

    /** The products, with what a point of price is worth per lot, and the configs asked for. */
    static JSONObject config(Call call) throws Exception {
        JSONArray products = new JSONArray(home.getJSONArray("products").toString());
        for (int i = 0; i < products.length(); i++) {
            JSONObject s = PriceModel.MODEL.symbol(products.getJSONObject(i).getString("code"));
            JSONArray items = products.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                item.put("pointValue", PriceModel.round(item.getDouble("volume") * s.optDouble("contract_size")
                        * Math.pow(10, -s.optInt("digits")), 4));
            }
        }
        JSONObject given = home.getJSONObject("configs");
        JSONObject configs = new JSONObject();
        for (String key : call.param("config_keys").split(",")) {
            if (given.has(key)) {
                configs.put(key, given.get(key));
            } else if (key.equals("ex_profit_list")) {
                configs.put(key, new JSONObject().put("data", profitRanking()));
            } else if (key.equals("today_trade_user_count")) {
                configs.put(key, tradersSince(dayStart(System.currentTimeMillis())));
            }
        }
        return RenvitecApi.ok().put("products", products).put("configs", configs);
    }

    /** Each user's best closed order by profit over its deposit, best first, five at most. */
    static JSONArray profitRanking() throws Exception {
        List<JSONObject> best = new ArrayList<>();
        for (User user : Backend.STATE.users.values()) {
            double top = Double.NEGATIVE_INFINITY;
            synchronized (user.account) {
                for (Trade t : user.account.history) {
                    if (t.itemId > 0 && t.deposit > 0) {
                        top = Math.max(top, t.profit / t.deposit * 100);
                    }
                }
            }
            if (top > 0) {
                best.add(new JSONObject().put("avatar_url", "").put("phone", user.phone)
                        .put("name", user.nickname).put("percent", AccountApi.money(top)).put("rate", top));
            }
        }
        best.sort((a, b) -> Double.compare(b.optDouble("rate"), a.optDouble("rate")));
        return new JSONArray(best.subList(0, Math.min(5, best.size())));
    }

    static int tradersSince(long since) {
        int count = 0;
        for (User user : Backend.STATE.users.values()) {
            synchronized (user.account) {
                for (Trade t : orders(user.account)) {
                    if (t.openTime >= since) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /** type realTime: the price now and the day's figures; type tickChart: the day's prices by the minute. */
    static JSONObject realtime(Call call) throws Exception {
        String code = call.param("code");
        if (group(code) == null) {
            return RenvitecApi.fail("1004", "产品不存在");
        }
        long now = System.currentTimeMillis();
        long start = sessionStart(now);
        JSONObject data = new JSONObject().put("code", code);
        if ("tickChart".equals(call.param("type"))) {
            JSONArray list = new JSONArray();
            for (long t = start; t <= now; t += MarketApi.MINUTE) {
                list.put(new JSONObject().put("time", t).put("price", PriceModel.MODEL.sell(code, t)));
            }
            return RenvitecApi.ok().put("data", data.put("list", list).put("trade_hours", SESSION_END_HOUR));
        }
        double sell = PriceModel.MODEL.sell(code, now);
        double[] bar = PriceModel.MODEL.bar(code, start, now);
        data.put("sell", sell).put("buy", PriceModel.MODEL.buy(code, now)).put("open", bar[0])
                .put("top", Math.max(bar[1], sell)).put("low", Math.min(bar[2], sell))
                .put("last_close", PriceModel.MODEL.mid(code, start - 3 * 60 * MarketApi.MINUTE))
                .put("updatetime", now);
        return RenvitecApi.ok().put("data", data);
    }

    /** How many usable coupons the account holds for each product item; one pays for one lot. */
    static JSONObject positionInfo(Call call) throws Exception {
        Account account = call.user.account;
        JSONArray coupons = new JSONArray();
        synchronized (account) {
            for (JSONObject found : items()) {
                int id = found.getJSONObject("item").getInt("id");
                int lots = couponLots(account, id);
                if (lots > 0) {
                    coupons.put(new JSONObject().put("id", id).put("value", lots));
                }
            }
            return RenvitecApi.ok().put("data", new JSONObject().put("coupons", coupons));
        }
    }

    /**
     * Buys lots of an item (p: contract, type 0 up / 1 down, sl lots, isJuan 1 to pay with coupons,
     * toplimit and bottomlimit: the profit and the loss, in percent of the deposit, to stop at).
     */
    static JSONObject order(Call call) throws Exception {
        JSONObject p = new JSONObject(call.param("p"));
        JSONObject found = itemByContract(p.optString("contract"));
        int lots = p.optInt("sl");
        if (found == null) {
            return RenvitecApi.fail("1004", "产品不存在");
        }
        if (lots < 1 || lots > MAX_LOTS) {
            return RenvitecApi.fail("1005", "数量应为1至" + MAX_LOTS + "手");
        }
        JSONObject item = found.getJSONObject("item");
        boolean coupon = p.optInt("isJuan") == 1;
        double deposit = item.getDouble("price") * lots;
        double fee = coupon ? 0 : item.getDouble("fee") * lots;
        Account account = call.user.account;
        long now = System.currentTimeMillis();
        synchronized (account) {
            if (coupon && couponLots(account, item.getInt("id")) < lots) {
                return RenvitecApi.fail("1006", "代金券不足");
            }
            if (!coupon && deposit + fee > account.balance) {
                return RenvitecApi.fail("1007", "余额不足，请先充值");
            }
            Trade t = new Trade();
            t.ticket = Account.TICKETS.incrementAndGet();
            t.symbol = found.getString("code");
            t.cmd = p.optInt("type") == 1 ? 1 : 0;
            t.volume = item.getDouble("volume") * lots;
            t.openTime = now;
            t.openPrice = t.isBuy() ? PriceModel.MODEL.buy(t.symbol, now) : PriceModel.MODEL.sell(t.symbol, now);
            t.commission = fee;
            t.tp = limitPrice(t, deposit, p.optInt("toplimit"), 1);
            t.sl = limitPrice(t, deposit, p.optInt("bottomlimit"), -1);
            t.itemId = item.getInt("id");
            t.lots = lots;
            t.deposit = deposit;
            t.coupon = coupon;
            if (coupon) {
                useCoupons(account, t.itemId, lots);
            } else {
                account.balance -= deposit + fee;
                record(account, "买入" + name(t), -(deposit + fee), now);
            }
            account.trades.add(t);
            return RenvitecApi.ok().put("data", orderJson(account, t, now));
        }
    }

    static JSONObject positions(Call call) throws Exception {
        Account account = call.user.account;
        long now = System.currentTimeMillis();
        JSONArray data = new JSONArray();
        synchronized (account) {
            for (Trade t : account.trades) {
                if (t.itemId > 0) {
                    data.put(orderJson(account, t, now));
                }
            }
        }
        return RenvitecApi.ok().put("data", data);
    }

    /** Closes an open order at the price now (p: orderId). */
    static JSONObject close(Call call) throws Exception {
        long ticket = new JSONObject(call.param("p")).optLong("orderId");
        Account account = call.user.account;
        long now = System.currentTimeMillis();
        synchronized (account) {
            for (Trade t : account.trades) {
                if (t.ticket == ticket && t.itemId > 0) {
                    t.profit = profit(account, t, now);
                    t.closePrice = closePrice(t, now);
                    t.closeTime = now;
                    double back = t.coupon ? Math.max(t.profit, 0) : t.deposit + t.profit;
                    account.balance += back;
                    record(account, "平仓" + name(t), back, now);
                    account.trades.remove(t);
                    account.history.add(0, t);
                    return RenvitecApi.ok().put("data", orderJson(account, t, now));
                }
            }
        }
        return RenvitecApi.fail("1008", "订单不存在或已平仓");
    }

    /** A page of the orders, open ones first, bought between p.st and p.et (p: startNo, endNo). */
    static JSONObject orders(Call call) throws Exception {
        JSONObject p = new JSONObject(call.param("p"));
        Account account = call.user.account;
        long now = System.currentTimeMillis();
        List<JSONObject> rows = new ArrayList<>();
        synchronized (account) {
            for (Trade t : orders(account)) {
                if (within(p, t.openTime)) {
                    rows.add(orderJson(account, t, now));
                }
            }
        }
        return RenvitecApi.ok().put("data", page(rows, p));
    }

    /** A page of the money records between p.st and p.et, newest first (p: startNo, endNo). */
    static JSONObject charges(Call call) throws Exception {
        JSONObject p = new JSONObject(call.param("p"));
        Account account = call.user.account;
        List<JSONObject> rows = new ArrayList<>();
        synchronized (account) {
            for (JSONObject r : account.renvitecRecords) {
                if (within(p, r.getLong("millis"))) {
                    rows.add(r);
                }
            }
        }
        return RenvitecApi.ok().put("data", page(rows, p));
    }

    /** A top-up (p: amount) is recorded unpaid and waits for the payment page at the returned url. */
    static JSONObject charge(Call call) throws Exception {
        double amount = new JSONObject(call.param("p")).optDouble("amount", 0);
        if (!(amount > 0)) {
            return RenvitecApi.fail("1005", "充值金额错误");
        }
        long orderNo = TradingApi.IDS.incrementAndGet();
        Account account = call.user.account;
        synchronized (account) {
            record(account, "充值(待支付)", amount, System.currentTimeMillis());
        }
        return RenvitecApi.ok().put("data", new JSONObject().put("url", "https://pay.example/cashier?order_no="
                + orderNo + "&amount=" + AccountApi.money(amount)));
    }

    /** The account's orders of this version: open ones, then closed ones, newest first. */
    static List<Trade> orders(Account account) {
        List<Trade> list = new ArrayList<>();
        for (int i = account.trades.size() - 1; i >= 0; i--) {
            if (account.trades.get(i).itemId > 0) {
                list.add(account.trades.get(i));
            }
        }
        for (Trade t : account.history) {
            if (t.itemId > 0) {
                list.add(t);
            }
        }
        return list;
    }

    static JSONObject orderJson(Account account, Trade t, long now) throws Exception {
        boolean open = t.closeTime == 0;
        return new JSONObject().put("id", t.ticket).put("productId", t.itemId).put("name", name(t))
                .put("type", t.cmd).put("count", t.lots).put("buyPrice", t.openPrice)
                .put("sellPrice", open ? closePrice(t, now) : t.closePrice)
                .put("profit", PriceModel.round(open ? profit(account, t, now) : t.profit, 2))
                .put("buyTime", time(t.openTime)).put("sellTime", open ? "" : time(t.closeTime));
    }

    /** The price at which the order gains (side 1) or loses (side -1) percent of its deposit; 0 when unset. */
    static double limitPrice(Trade t, double deposit, int percent, int side) {
        if (percent <= 0) {
            return 0;
        }
        JSONObject s = PriceModel.MODEL.symbol(t.symbol);
        double move = deposit * percent / 100 / (t.volume * s.optDouble("contract_size")
                * PriceModel.MODEL.usdRate(s.optString("profit_calc_currency"), t.openTime));
        return PriceModel.round(t.openPrice + (t.isBuy() ? side : -side) * move, s.optInt("digits"));
    }

    /** The profit at the price now; a loss stops at the deposit. */
    static double profit(Account account, Trade t, long now) {
        return Math.max(account.profit(t, now), -t.deposit);
    }

    static double closePrice(Trade t, long now) {
        return t.isBuy() ? PriceModel.MODEL.sell(t.symbol, now) : PriceModel.MODEL.buy(t.symbol, now);
    }

    static String name(Trade t) throws Exception {
        for (JSONObject found : items()) {
            if (found.getJSONObject("item").getInt("id") == t.itemId) {
                return found.getString("name") + " " + found.getJSONObject("item").getString("name");
            }
        }
        return t.symbol;
    }

    static int couponLots(Account account, int itemId) {
        int lots = 0;
        for (JSONObject c : account.renvitecCoupons) {
            if (usable(c, itemId)) {
                lots++;
            }
        }
        return lots;
    }

    /** Uses one of the item's coupons per lot, those that expire first first. */
    static void useCoupons(Account account, int itemId, int lots) throws Exception {
        List<JSONObject> usable = new ArrayList<>();
        for (JSONObject c : account.renvitecCoupons) {
            if (usable(c, itemId)) {
                usable.add(c);
            }
        }
        usable.sort((x, y) -> Long.compare(x.optLong("expire"), y.optLong("expire")));
        for (int i = 0; i < lots; i++) {
            usable.get(i).put("used", true);
        }
    }

    static boolean usable(JSONObject coupon, int itemId) {
        return coupon.optInt("productId") == itemId && !coupon.optBoolean("used")
                && coupon.optLong("expire") > System.currentTimeMillis();
    }

    static void record(Account account, String title, double amount, long millis) throws Exception {
        account.renvitecRecords.add(0, new JSONObject().put("title", title).put("amount", PriceModel.round(amount, 2))
                .put("time", time(millis)).put("millis", millis));
    }

    /** Each item with its product's code and name. */
    static List<JSONObject> items() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray products = home.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject group = products.getJSONObject(i);
            JSONArray items = group.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                list.add(new JSONObject().put("code", group.getString("code")).put("name", group.getString("name"))
                        .put("item", items.getJSONObject(j)));
            }
        }
        return list;
    }

    static JSONObject itemByContract(String contract) throws Exception {
        for (JSONObject found : items()) {
            if (found.getJSONObject("item").getString("contract").equals(contract)) {
                return found;
            }
        }
        return null;
    }

    static JSONObject group(String code) throws Exception {
        JSONArray products = home.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("code").equals(code)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** Rows startNo up to endNo. */
    static JSONArray page(List<JSONObject> rows, JSONObject p) {
        int from = Math.min(p.optInt("startNo"), rows.size());
        int to = Math.max(from, Math.min(p.optInt("endNo", rows.size()), rows.size()));
        return new JSONArray(rows.subList(from, to));
    }

    /** Whether a moment's day lies between p.st and p.et (yyyy-MM-dd), where they are given. */
    static boolean within(JSONObject p, long millis) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
        return day.compareTo(p.optString("st", day)) >= 0 && day.compareTo(p.optString("et", day)) <= 0;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long dayStart(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The start of the trading day that now belongs to. */
    static long sessionStart(long now) {
        long start = dayStart(now) + SESSION_START_HOUR * 60 * MarketApi.MINUTE;
        return start > now ? start - MarketApi.DAY : start;
    }
}
