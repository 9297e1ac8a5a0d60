/*
 * Stand-in backend (the app's servers can't be reached here): the trading account's orders, its
 * money records, the wallet and the coupons. Orders are valued at the price model's current prices
 * through Account, and closing one moves its profit into the balance. Exchanged coupons fill the
 * wallet (the coupon catalogue is data/bonuses.json), and the wallet tops up the trading account.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradingApi {
    /** Yuan paid for one dollar deposited by bank card. */
    static final double IN_RATE = 7.10;
    static final String[] CMD_NAMES = {"买涨", "买跌", "买涨", "买跌", "追涨", "追空"};
    static final AtomicLong IDS = new AtomicLong(1000);
    static final long STARTED = System.currentTimeMillis();
    static final List<JSONObject> BONUSES = new ArrayList<>();

    static {
        try {
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(
                    new File(StandIn.DATA, "bonuses.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < rows.length(); i++) {
                BONUSES.add(rows.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("coupon catalogue", e);
        }
    }

    static void register(HttpApi api) {
        api.route("api/third/centre/active/all_trades", TradingApi::allTrades);
        api.route("api/third/centre/past/trades", TradingApi::pastTrades);
        api.route("api/third/centre/trade/info", TradingApi::tradeInfo);
        api.route("api/third/trade/close", TradingApi::close);
        api.route("api/third/trade/update", TradingApi::update);
        api.route("api/third/pending_trade/update", TradingApi::updatePending);
        api.route("api/third/pending_trade/delete", TradingApi::deletePending);
        api.route("api/third/payment/rates", call -> HttpApi.ok().put("data",
                new JSONObject().put("in_rate", String.format(Locale.US, "%.2f", IN_RATE))));
        api.route("api/third/payment/deposit/app", TradingApi::cardDeposit);
        api.route("api/third/payment/histories", call -> page(call.user.account.payments, call));
        api.route("api/third/wallet/deposit", TradingApi::walletDeposit);
        api.route("api/third/wallet/histories", call -> page(call.user.account.walletRecords, call));
        api.route("api/third/bonus/index", TradingApi::bonusIndex);
        api.route("api/third/bonus", TradingApi::myBonuses);
        api.route("api/third/bonus/receive", TradingApi::receive);
        api.route("api/third/bonus/exchange", TradingApi::exchange);
    }

    static JSONObject allTrades(Call call) throws Exception {
        Account account = call.user.account;
        long now = System.currentTimeMillis();
        JSONArray open = new JSONArray();
        JSONArray pending = new JSONArray();
        synchronized (account) {
            for (Trade t : account.trades) {
                (t.isPending() ? pending : open).put(trade(account, t, now));
            }
        }
        return HttpApi.ok().put("data", new JSONObject().put("open_trades", open).put("pending_trades", pending));
    }

    static JSONObject pastTrades(Call call) throws Exception {
        Account account = call.user.account;
        List<JSONObject> rows = new ArrayList<>();
        synchronized (account) {
            for (Trade t : account.history) {
                rows.add(trade(account, t, System.currentTimeMillis()));
            }
        }
        return page(rows, call);
    }

    static JSONObject tradeInfo(Call call) throws Exception {
        Account account = call.user.account;
        synchronized (account) {
            Trade t = account.find((long) call.number("ticket", -1));
            if (t == null) {
                return HttpApi.fail(400, "订单不存在");
            }
            return HttpApi.ok().put("data", trade(account, t, System.currentTimeMillis()));
        }
    }

    /** Closing needs the pay token handed out for the trading password. */
    static JSONObject close(Call call) throws Exception {
        if (call.user.payToken == null || !call.user.payToken.equals(call.headers.get("payToken"))) {
            return HttpApi.fail(1000005, "交易密码已失效，请重新输入");
        }
        Account account = call.user.account;
        synchronized (account) {
            Trade t = account.close((long) call.number("ticket", -1), System.currentTimeMillis());
            if (t == null) {
                return HttpApi.fail(400, "订单不存在或已平仓");
            }
            return HttpApi.ok().put("data", trade(account, t, t.closeTime));
        }
    }

    /** sl and tp of an open position; 0 clears one. */
    static JSONObject update(Call call) throws Exception {
        Account account = call.user.account;
        synchronized (account) {
            Trade t = account.find((long) call.number("ticket", -1));
            if (t == null || t.isPending() || !account.trades.contains(t)) {
                return HttpApi.fail(400, "订单不存在或已平仓");
            }
            t.sl = call.number("sl", 0);
            t.tp = call.number("tp", 0);
            return HttpApi.ok().put("data", trade(account, t, System.currentTimeMillis()));
        }
    }

    /** The price, sl and tp of a pending order; expiration_time -1 keeps the expiry. */
    static JSONObject updatePending(Call call) throws Exception {
        Account account = call.user.account;
        long now = System.currentTimeMillis();
        synchronized (account) {
            Trade t = account.find((long) call.number("ticket", -1));
            if (t == null || !t.isPending() || !account.trades.contains(t)) {
                return HttpApi.fail(400, "挂单不存在");
            }
            if (call.number("pending_price", 0) <= 0) {
                return HttpApi.fail(400, "请设置挂单价格");
            }
            t.pendingPrice = call.number("pending_price", 0);
            long expiration = (long) call.number("expiration_time", -1);
            if (expiration >= 0) {
                t.expiration = expiration > 0 ? now + expiration * 1000 : 0;
            }
            t.sl = call.number("sl", 0);
            t.tp = call.number("tp", 0);
            return HttpApi.ok().put("data", trade(account, t, now));
        }
    }

    static JSONObject deletePending(Call call) throws Exception {
        Account account = call.user.account;
        synchronized (account) {
            Trade t = account.find((long) call.number("ticket", -1));
            if (t == null || !t.isPending() || !account.trades.remove(t)) {
                return HttpApi.fail(400, "挂单不存在");
            }
            return HttpApi.ok();
        }
    }

    /** A bank-card deposit waits for the payment page at the returned url. */
    static JSONObject cardDeposit(Call call) throws Exception {
        double amount = call.number("amount", 0);
        if (amount < 50) {
            return HttpApi.fail(400, "充值金额不能低于50美元");
        }
        long orderNo = IDS.incrementAndGet();
        Account account = call.user.account;
        synchronized (account) {
            account.payments.add(0, payment(amount, 1, 0, "银联入金", "待支付", orderNo));
        }
        return HttpApi.ok().put("data", new JSONObject().put("url", "https://pay.example/cashier?order_no="
                + orderNo + "&amount=" + AccountApi.money(amount * IN_RATE)));
    }

    /** Moves money from the wallet into the trading account. */
    static JSONObject walletDeposit(Call call) throws Exception {
        double amount = call.number("amount", 0);
        Account account = call.user.account;
        synchronized (account) {
            if (amount <= 0) {
                return HttpApi.fail(400, "充值金额必须大于0");
            }
            if (amount > account.wallet) {
                return HttpApi.fail(400, "零钱包余额不足");
            }
            account.wallet -= amount;
            account.balance += amount;
            account.deposits += amount;
            account.walletRecords.add(0, walletRecord("转入交易账户", -amount, account.wallet));
            account.payments.add(0, payment(amount, 2, 1, "零钱包入金", "已到账", IDS.incrementAndGet()));
        }
        return HttpApi.ok();
    }

    static JSONObject bonusIndex(Call call) throws Exception {
        Account account = call.user.account;
        List<JSONObject> rows = new ArrayList<>();
        synchronized (BONUSES) {
            for (JSONObject b : BONUSES) {
                boolean received = coupon(account, "bonus_id", b.optInt("id")) != null;
                rows.add(new JSONObject(b.toString()).put("is_receive", received ? 1 : 0)
                        .put("status_name", received ? "已领取" : "领取").put("acquire_mode", 0)
                        .put("acquire_start", STARTED / 1000)
                        .put("acquire_end", STARTED / 1000 + b.optLong("acquire_days") * 86400));
            }
        }
        return page(rows, call);
    }

    /** type 1: coupons to use ("兑换" once their task is done, else "去完成"); type 2: the rest. */
    static JSONObject myBonuses(Call call) throws Exception {
        Account account = call.user.account;
        long now = System.currentTimeMillis() / 1000;
        boolean valid = "1".equals(call.param("type"));
        List<JSONObject> rows = new ArrayList<>();
        synchronized (account) {
            for (JSONObject c : account.coupons) {
                boolean usable = c.optInt("status") == 0 && c.optLong("valid_end") > now;
                if (usable == valid) {
                    boolean done = taskDone(call.user, c);
                    rows.add(new JSONObject(c.toString()).put("pay_check", done ? 1 : 0).put("status_name",
                            usable ? (done ? "兑换" : "去完成") : (c.optInt("status") == 1 ? "已兑换" : "已过期")));
                }
            }
        }
        return page(rows, call);
    }

    static JSONObject receive(Call call) throws Exception {
        Account account = call.user.account;
        long now = System.currentTimeMillis() / 1000;
        synchronized (BONUSES) {
            for (JSONObject b : BONUSES) {
                if (b.optInt("id") == (int) call.number("id", -1)) {
                    if (coupon(account, "bonus_id", b.optInt("id")) != null) {
                        return HttpApi.fail(400, "红包已领取");
                    }
                    if (b.optInt("num") <= 0) {
                        return HttpApi.fail(400, "红包已领完");
                    }
                    b.put("num", b.optInt("num") - 1);
                    JSONObject c = new JSONObject().put("id", IDS.incrementAndGet()).put("bonus_id", b.optInt("id"))
                            .put("bonus_name", b.optString("name")).put("amount", b.optInt("amount"))
                            .put("pay_condition", b.optInt("pay_condition")).put("pay_amount", b.optDouble("pay_amount", 0))
                            .put("pay_condition_desc", b.optString("pay_condition_desc"))
                            .put("redirect", b.optInt("redirect")).put("acquire_time", now)
                            .put("valid_end", now + b.optLong("valid_days") * 86400).put("status", 0);
                    synchronized (account) {
                        account.coupons.add(0, c);
                    }
                    return HttpApi.ok().put("message", "领取成功");
                }
            }
        }
        return HttpApi.fail(400, "红包不存在");
    }

    /** Puts a coupon's amount into the wallet once its task is done. */
    static JSONObject exchange(Call call) throws Exception {
        Account account = call.user.account;
        long now = System.currentTimeMillis() / 1000;
        synchronized (account) {
            JSONObject c = coupon(account, "id", (long) call.number("id", -1));
            if (c == null) {
                return HttpApi.fail(400, "红包不存在");
            }
            if (c.optInt("status") == 1) {
                return HttpApi.fail(400, "红包已兑换");
            }
            if (c.optLong("valid_end") <= now) {
                return HttpApi.fail(400, "红包已过期");
            }
            if (!taskDone(call.user, c)) {
                return HttpApi.fail(400, "请先完成红包任务");
            }
            c.put("status", 1).put("pay_time", now);
            account.wallet += c.optInt("amount");
            account.walletRecords.add(0, walletRecord("红包兑换", c.optInt("amount"), account.wallet));
        }
        return HttpApi.ok().put("message", "兑换成功，已存入零钱包");
    }

    /** pay_condition 1: a nickname filled in; 2: deposits of at least pay_amount; else none. */
    static boolean taskDone(User user, JSONObject coupon) {
        switch (coupon.optInt("pay_condition")) {
            case 1:
                return user.nickname != null && !user.nickname.isEmpty();
            case 2:
                return user.account.deposits >= coupon.optDouble("pay_amount");
            default:
                return true;
        }
    }

    static JSONObject coupon(Account account, String key, long value) {
        synchronized (account) {
            for (JSONObject c : account.coupons) {
                if (c.optLong(key) == value) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * An order as the app reads it: times in seconds, the expiry as seconds after the open time,
     * prices with the symbol's digits.
     */
    static JSONObject trade(Account account, Trade t, long now) throws JSONException {
        JSONObject s = PriceModel.MODEL.symbol(t.symbol);
        int digits = s.optInt("digits");
        boolean closed = account.history.contains(t);
        double profit = closed ? t.profit : t.isPending() ? 0 : account.profit(t, now);
        double current = t.isBuy() != t.isPending() ? PriceModel.MODEL.sell(t.symbol, now) : PriceModel.MODEL.buy(t.symbol, now);
        String ccy = s.optString("profit_calc_currency");
        String profitCurrency = "USD".equals(ccy) ? ccy
                : PriceModel.MODEL.symbol(ccy + "USD") != null ? ccy + "USD" : "USD" + ccy;
        long end = closed ? t.closeTime : now;
        return new JSONObject().put("ticket", t.ticket).put("symbol", t.symbol)
                .put("symbol_cn", s.optString("symbol_cn")).put("digits", digits).put("cmd", t.cmd)
                .put("cmd_name", CMD_NAMES[t.cmd]).put("volume", AccountApi.money(t.volume))
                .put("open_time", t.openTime / 1000)
                .put("open_price", price(t.isPending() ? t.pendingPrice : t.openPrice, digits))
                .put("close_price", price(closed ? t.closePrice : current, digits))
                .put("close_time", closed ? t.closeTime / 1000 : 0)
                .put("close_type", closed ? 1 : 0).put("close_type_name", closed ? "手动平仓" : "")
                .put("profit_currency", profitCurrency)
                .put("sl", t.sl > 0 ? price(t.sl, digits) : "0").put("tp", t.tp > 0 ? price(t.tp, digits) : "0")
                .put("expiration", t.expiration > 0 ? (t.expiration - t.openTime) / 1000 : 0)
                .put("profit", AccountApi.money(profit))
                .put("gross_profit", AccountApi.money(profit))
                .put("net_profit", AccountApi.money(profit + t.commission + t.swaps))
                .put("commission", AccountApi.money(t.commission)).put("swaps", AccountApi.money(t.swaps))
                .put("margin", account.margin(t, now)).put("margin_rate", Account.LEVERAGE)
                .put("stops_level", s.optInt("stops_level")).put("multiply", 1).put("is_copy", 0)
                .put("user_code", "").put("username", "").put("comment", "")
                .put("passed_time", (end - t.openTime) / 1000).put("position_time", (end - t.openTime) / 1000);
    }

    static String price(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    static JSONObject payment(double amount, int type, int status, String title, String explain, long orderNo)
            throws JSONException {
        return new JSONObject().put("amount", AccountApi.money(amount))
                .put("parity", Double.parseDouble(AccountApi.money(amount * IN_RATE))).put("rate", IN_RATE)
                .put("status", status).put("status_explain", explain).put("direction", 1)
                .put("status_type", title).put("withdraw", 0).put("type", type).put("finance_status", status)
                .put("order_date", System.currentTimeMillis() / 1000).put("order_no", orderNo);
    }

    static JSONObject walletRecord(String type, double amount, double balance) throws JSONException {
        return new JSONObject().put("type", type).put("amount", AccountApi.money(amount))
                .put("wallet_balance", AccountApi.money(balance))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("status", 1).put("finance_status", 1);
    }

    /** One page of rows by the request's limit and offset. */
    static JSONObject page(List<JSONObject> rows, Call call) throws JSONException {
        int limit = Math.max(1, (int) call.number("limit", 10));
        int offset = Math.max(0, (int) call.number("offset", 0));
        JSONArray records = new JSONArray();
        synchronized (call.user.account) {
            for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
                records.put(rows.get(i));
            }
            return HttpApi.ok().put("data", new JSONObject().put("record_count", rows.size())
                    .put("page_count", (rows.size() + limit - 1) / limit).put("records", records));
        }
    }
}
