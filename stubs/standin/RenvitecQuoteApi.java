/*
 * Stand-in backend (the other version's servers can't be reached here): the other version's
 * quotes, curves and K-lines (from the price model), its news (from data/news.json), the account
 * figures and coupons of the logged-in user, and sign-up and password reset by SMS code on the
 * program's users. Replies follow RenvitecApi: a string "code", "1000" when it went through.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenvitecQuoteApi {
    static final int NEWS_PAGE = 10;
    static final int KLINE_BARS = 100;
    /** A trading day of the curve runs from 07:00 to 04:00 the next morning. */
    static final int SESSION_START_HOUR = 7;
    static final int SESSION_END_HOUR = 4;

    static JSONObject news;

    static void register(HttpApi api) throws Exception {
        news = new JSONObject(new String(Files.readAllBytes(new File(StandIn.DATA, "news.json").toPath()),
                StandardCharsets.UTF_8));
        api.routeOwnChecks("quote/list", RenvitecQuoteApi::quoteList);
        api.routeOwnChecks("quote/detail", RenvitecQuoteApi::quoteDetail);
        api.routeOwnChecks("quote/curve", RenvitecQuoteApi::curve);
        api.routeOwnChecks("quote/kline", RenvitecQuoteApi::kline);
        api.routeOwnChecks("news/list", RenvitecQuoteApi::newsList);
        api.routeOwnChecks("news/content", signed(RenvitecQuoteApi::newsContent));
        api.routeOwnChecks("user/info", RenvitecApi.loggedIn(RenvitecQuoteApi::userInfo));
        api.routeOwnChecks("trade/assets", RenvitecApi.trading(RenvitecQuoteApi::assets));
        api.routeOwnChecks("trade/profit", RenvitecApi.trading(RenvitecQuoteApi::profit));
        api.routeOwnChecks("trade/coupons", RenvitecApi.trading(RenvitecQuoteApi::coupons));
        api.routeOwnChecks("trade/coupon", RenvitecApi.trading(RenvitecQuoteApi::coupons));
        api.routeOwnChecks("user/sms", signed(RenvitecQuoteApi::sms));
        api.routeOwnChecks("user/verifyCode", signed(RenvitecQuoteApi::verifyCode));
        api.routeOwnChecks("user/register", signed(RenvitecQuoteApi::signUp));
        api.routeOwnChecks("user/resetPassword", signed(RenvitecQuoteApi::resetPassword));
        api.routeOwnChecks("trade/sendCode", RenvitecApi.loggedIn(RenvitecQuoteApi::sendCode));
    }

    static Endpoint signed(Endpoint endpoint) {
        return call -> RenvitecApi.sign(call.params).equals(call.param("sign"))
                ? endpoint.handle(call) : RenvitecApi.fail("1003", "签名错误");
    }

    // ---- quotes

    static String price(String code, double value) {
        return String.format(Locale.US, "%." + PriceModel.MODEL.symbol(code).optInt("digits") + "f", value);
    }

    static long today(long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Every product's price now and its change since yesterday's close. */
    static JSONObject quoteList(Call call) throws Exception {
        long now = System.currentTimeMillis();
        JSONArray data = new JSONArray();
        for (JSONObject s : PriceModel.MODEL.symbols.values()) {
            String code = s.optString("symbol");
            double last = PriceModel.MODEL.sell(code, now);
            double close = PriceModel.MODEL.mid(code, today(now) - 1000);
            data.put(new JSONObject().put("code", code).put("name", s.optString("symbol_cn"))
                    .put("price", price(code, last)).put("change", PriceModel.round(last - close, s.optInt("digits")))
                    .put("changeRate", String.format(Locale.US, "%.2f%%", (last - close) / close * 100)));
        }
        return RenvitecApi.ok().put("data", data);
    }

    /** The quotes of the codes named, by code: price, today's open, high and low, change. */
    static JSONObject quoteDetail(Call call) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        for (String code : call.param("codes").split(",")) {
            if (PriceModel.MODEL.symbol(code) == null) {
                continue;
            }
            double[] day = PriceModel.MODEL.bar(code, today(now), now);
            double close = PriceModel.MODEL.mid(code, today(now) - 1000);
            double sell = PriceModel.MODEL.sell(code, now);
            data.put(code, new JSONObject().put("sell", price(code, sell)).put("buy", price(code, PriceModel.MODEL.buy(code, now)))
                    .put("last_close", price(code, close)).put("open", price(code, day[0]))
                    .put("top", price(code, Math.max(day[1], sell))).put("low", price(code, Math.min(day[2], sell)))
                    .put("margin", price(code, sell - close))
                    .put("mp", String.format(Locale.US, "%.2f%%", (sell - close) / close * 100))
                    .put("updatetime", now));
        }
        return data.length() == 0 ? RenvitecApi.fail("1004", "品种不存在") : RenvitecApi.ok().put("data", data);
    }

    /** The current trading day's curve, one point a minute, and how far past midnight the day runs. */
    static JSONObject curve(Call call) throws Exception {
        String code = call.param("code");
        if (PriceModel.MODEL.symbol(code) == null) {
            return RenvitecApi.fail("1004", "品种不存在");
        }
        long now = System.currentTimeMillis();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(now);
        if (start.get(Calendar.HOUR_OF_DAY) < SESSION_START_HOUR) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        start.setTimeInMillis(today(start.getTimeInMillis()) + SESSION_START_HOUR * HomeApi.HOUR);
        long end = Math.min(now, start.getTimeInMillis() + (24 - SESSION_START_HOUR + SESSION_END_HOUR) * HomeApi.HOUR);
        JSONArray list = new JSONArray();
        for (long t = start.getTimeInMillis(); t <= end; t += MarketApi.MINUTE) {
            list.put(new JSONObject().put("updatetime", t).put("price", price(code, PriceModel.MODEL.sell(code, t))));
        }
        return RenvitecApi.ok().put("data", new JSONObject().put("list", list).put("trade_hours", SESSION_END_HOUR));
    }

    /** The last bars of `type` minutes (1440 a day), oldest first, with a tick count as volume. */
    static JSONObject kline(Call call) throws Exception {
        String code = call.param("code");
        JSONObject s = PriceModel.MODEL.symbol(code);
        long period = (long) call.number("type", 0) * MarketApi.MINUTE;
        if (s == null || period <= 0) {
            return RenvitecApi.fail("1004", "品种或周期不存在");
        }
        long now = System.currentTimeMillis();
        long last = MarketApi.barStart(now, period);
        SimpleDateFormat format = new SimpleDateFormat(period >= MarketApi.DAY ? "yyyy-MM-dd" : "MM-dd HH:mm", Locale.US);
        JSONArray data = new JSONArray();
        for (int i = KLINE_BARS - 1; i >= 0; i--) {
            long from = last - i * period;
            double[] bar = PriceModel.MODEL.bar(code, from, Math.min(from + period - 1000, now));
            data.put(new JSONObject().put("date", format.format(new Date(from))).put("time", from)
                    .put("open", bar[0]).put("max", bar[1]).put("min", bar[2]).put("close", bar[3])
                    .put("vol", Math.round((bar[1] - bar[2]) * Math.pow(10, s.optInt("digits"))) + 1));
        }
        return RenvitecApi.ok().put("data", data);
    }

    // ---- news

    /** A page (from 1) of the real-time feed, or of the articles of one news type. */
    static JSONObject newsList(Call call) throws Exception {
        boolean live = "RealTime".equals(call.param("rtp"));
        JSONArray all = news.getJSONArray(live ? "live" : "articles");
        JSONArray page = new JSONArray();
        int first = ((int) call.number("page", 1) - 1) * NEWS_PAGE;
        int index = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (live || call.param("ntype").isEmpty() || call.param("ntype").equals(item.optString("ntype"))) {
                if (index >= first && index < first + NEWS_PAGE) {
                    page.put(new JSONObject().put("id", item.get("id")).put("title", item.get("title"))
                            .put("media", item.get("media")).put("time", item.get("time")));
                }
                index++;
            }
        }
        return RenvitecApi.ok().put("data", live ? page : new JSONObject().put("list", page).put("page", call.param("page")));
    }

    /** One article or live item by id (within the news type, when one is named). */
    static JSONObject newsContent(Call call) throws Exception {
        for (String feed : new String[]{"live", "articles"}) {
            JSONArray all = news.getJSONArray(feed);
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (item.optString("id").equals(call.param("id"))
                        && (call.param("ntype").isEmpty() || call.param("ntype").equals(item.optString("ntype")))) {
                    return RenvitecApi.ok().put("data", new JSONObject(item.toString()));
                }
            }
        }
        return RenvitecApi.fail("1004", "文章不存在");
    }

    // ---- account

    static JSONObject userInfo(Call call) throws Exception {
        User user = call.user;
        String nickname = user.nickname.isEmpty() ? user.phone.substring(0, 3) + "****" + user.phone.substring(7) : user.nickname;
        return RenvitecApi.ok().put("data", new JSONObject().put("nickname", nickname).put("mobile", user.phone));
    }

    /** Total assets: balance and credit with the open positions' profit. */
    static JSONObject assets(Call call) throws Exception {
        return RenvitecApi.ok().put("data", AccountApi.money(call.user.account.equity(System.currentTimeMillis())));
    }

    /** Total profit: the closed trades' and the open positions'. */
    static JSONObject profit(Call call) throws Exception {
        Account account = call.user.account;
        double sum;
        synchronized (account) {
            sum = account.floatingProfit(System.currentTimeMillis());
            for (Trade t : account.history) {
                sum += t.profit;
            }
        }
        return RenvitecApi.ok().put("data", AccountApi.money(sum));
    }

    /**
     * Coupons from startNo to endNo: of one product (couponId, usable ones), or by couponType:
     * 1 usable, 3 used or expired.
     */
    static JSONObject coupons(Call call) throws Exception {
        JSONObject p = new JSONObject(call.param("p"));
        long now = System.currentTimeMillis();
        JSONArray data = new JSONArray();
        int index = 0;
        synchronized (call.user.account) {
            for (JSONObject c : call.user.account.renvitecCoupons) {
                boolean usable = !c.optBoolean("used") && c.optLong("expire") > now;
                boolean wanted = p.has("couponId") ? usable && p.optString("couponId").equals(c.optString("productId"))
                        : usable == (p.optInt("couponType") == 1);
                if (wanted) {
                    if (index >= p.optInt("startNo") && index < p.optInt("endNo")) {
                        data.put(new JSONObject(c.toString()).put("expireDate",
                                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(c.optLong("expire")))));
                    }
                    index++;
                }
            }
        }
        return RenvitecApi.ok().put("data", data);
    }

    // ---- sign-up and password

    /** Sends a code for purpose 1 (sign up: the phone must be new) or 2 (reset: it must be known). */
    static JSONObject sms(Call call) throws Exception {
        String mobile = call.param("mobile");
        boolean known = Backend.STATE.users.containsKey(mobile);
        if ("1".equals(call.param("purpose")) && known) {
            return RenvitecApi.fail("1006", "该手机号已注册");
        } else if (!"1".equals(call.param("purpose")) && !known) {
            return RenvitecApi.fail("1007", "该手机号未注册");
        }
        // The six-digit code is only kept in smsCodes for codeMatches. Unlike the server it
        // imitates, which delivers the code by SMS, this stub sends no text message to the phone.
        Backend.STATE.smsCodes.put(mobile, String.format(Locale.US, "%06d", new Random().nextInt(1000000)));
        return RenvitecApi.ok();
    }

    static boolean codeMatches(Call call) {
        return !call.param("code").isEmpty() && call.param("code").equals(Backend.STATE.smsCodes.get(call.param("mobile")));
    }

    static JSONObject verifyCode(Call call) throws Exception {
        return codeMatches(call) ? RenvitecApi.ok() : RenvitecApi.fail("1008", "验证码错误");
    }

    /** Registers the phone with its code and logs it in: the reply carries the login token. */
    static JSONObject signUp(Call call) throws Exception {
        String mobile = call.param("mobile");
        if (!codeMatches(call)) {
            return RenvitecApi.fail("1008", "验证码错误");
        }
        User user = new User(mobile, call.param("password"));
        if (Backend.STATE.users.putIfAbsent(mobile, user) != null) {
            return RenvitecApi.fail("1006", "该手机号已注册");
        }
        Backend.STATE.smsCodes.remove(mobile);
        return RenvitecApi.ok().put("data", new JSONObject().put("token", Backend.STATE.newToken(user))
                .put("mobile", mobile).put("expire", UserApi.LOGIN_MS));
    }

    static JSONObject resetPassword(Call call) throws Exception {
        User user = Backend.STATE.users.get(call.param("mobile"));
        if (!codeMatches(call)) {
            return RenvitecApi.fail("1008", "验证码错误");
        } else if (user == null) {
            return RenvitecApi.fail("1007", "该手机号未注册");
        }
        user.password = call.param("password");
        Backend.STATE.smsCodes.remove(user.phone);
        return RenvitecApi.ok();
    }

    /** A code to the login's own phone, for the trading account. */
    static JSONObject sendCode(Call call) throws Exception {
        // As in sms, the code is only stored under the login's phone, and no text message goes
        // out.
        Backend.STATE.smsCodes.put(call.user.phone, String.format(Locale.US, "%06d", new Random().nextInt(1000000)));
        return RenvitecApi.ok();
    }
}
