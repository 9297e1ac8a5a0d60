/*
 * Stand-in backend (the app's servers can't be reached here): the market data paths. The symbol
 * catalogue and the trading hours come from data/symbols.json and data/trade_times.json; prices,
 * day figures and the history of curve points and K-line bars are computed from the price model
 * (mid prices, as the app draws its curve). Times here are plain epoch seconds; only the quote
 * feed's ctm carries the server's three hours. The app asks for these before a login too.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketApi {
    static final long MINUTE = 60 * 1000L;
    static final long DAY = 24 * 60 * MINUTE;
    static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    static JSONObject tradeTimes;

    static void register(HttpApi api) throws Exception {
        tradeTimes = new JSONObject(new String(Files.readAllBytes(
                new File(StandIn.DATA, "trade_times.json").toPath()), StandardCharsets.UTF_8));
        api.routeOpen("api/third/symbols", MarketApi::symbols);
        api.routeOpen("api/third/symbol/trade_time", MarketApi::tradeTime);
        api.routeOpen("api/third/symbol/info", MarketApi::info);
        api.routeOpen("api/third/symbol/detail", MarketApi::detail);
        api.routeOpen("api/third/symbol/price/collect", MarketApi::collect);
        api.routeOpen("api/third/quote/history", MarketApi::history);
    }

    static JSONObject symbols(Call call) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject s : PriceModel.MODEL.symbols.values()) {
            data.put(new JSONObject(s.toString()));
        }
        return HttpApi.ok().put("data", data);
    }

    /** The week's hours of a symbol: its own entry, else its group's; null when it has none. */
    static JSONArray hours(String code) {
        JSONArray own = tradeTimes.optJSONArray(code);
        return own != null ? own : tradeTimes.optJSONArray(PriceModel.MODEL.symbol(code).optString("group"));
    }

    static JSONObject tradeTime(Call call) throws Exception {
        JSONObject data = new JSONObject();
        for (String code : PriceModel.MODEL.symbols.keySet()) {
            if (hours(code) != null) {
                data.put(code, hours(code));
            }
        }
        return HttpApi.ok().put("data", data);
    }

    static JSONObject info(Call call) throws Exception {
        JSONObject s = PriceModel.MODEL.symbol(call.param("symbol"));
        if (s == null) {
            return HttpApi.fail(404, "品种不存在");
        }
        return HttpApi.ok().put("data", new JSONObject(s.toString()));
    }

    /** The contract specification shown by SymbolInfoActivity. */
    static JSONObject detail(Call call) throws Exception {
        String code = call.param("symbol");
        JSONObject s = PriceModel.MODEL.symbol(code);
        if (s == null) {
            return HttpApi.fail(404, "品种不存在");
        }
        String session = sessionText(hours(code));
        int swapType = s.optInt("swap_type");
        JSONObject data = new JSONObject().put("symbol", code).put("symbol_cn", s.optString("symbol_cn"))
                .put("info_trade_session", session).put("info_quote_session", session)
                .put("spread_tiger", s.optInt("spread")).put("digits", s.optInt("digits"))
                .put("stops_level", s.optInt("stops_level")).put("contract_size", s.optDouble("contract_size"))
                .put("lot_min", s.optDouble("min_volume")).put("lot_max", s.optDouble("max_volume", 50))
                .put("lot_step", s.optDouble("volume_step", 0.01)).put("comm_base", s.optDouble("commission", 0))
                .put("swap_type", swapType)
                .put("swap_type_name", swapType == 0 ? "按点差" : swapType == 2 ? "百分比" : "USD")
                .put("swap_long", s.optDouble("swap_long")).put("swap_short", s.optDouble("swap_short"))
                .put("is_cfd", "指数".equals(s.optString("group")));
        return HttpApi.ok().put("data", data);
    }

    /** "周一至周五 01:00-23:59": runs of days with the same hours; closed days are left out. */
    static String sessionText(JSONArray week) throws Exception {
        StringBuilder text = new StringBuilder();
        if (week == null) {
            return "";
        }
        for (int day = 0; day < 7; ) {
            String hours = week.getString(day);
            int last = day;
            while (last < 6 && week.getString(last + 1).equals(hours)) {
                last++;
            }
            if (!hours.equals("00:00-00:00")) {
                text.append(text.length() == 0 ? "" : "\n").append(WEEK_DAYS[day])
                        .append(last > day ? "至" + WEEK_DAYS[last] : "").append(' ').append(hours);
            }
            day = last + 1;
        }
        return text.toString();
    }

    /** Today's open, high and low, yesterday's close and the week's, month's and year's range. */
    static JSONObject collect(Call call) throws Exception {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        Calendar week = (Calendar) day.clone();
        week.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar month = (Calendar) day.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar year = (Calendar) month.clone();
        year.set(Calendar.MONTH, Calendar.JANUARY);
        JSONObject data = new JSONObject();
        for (String code : call.param("symbol").split(",")) {
            if (PriceModel.MODEL.symbol(code) == null) {
                continue;
            }
            double[] d = PriceModel.MODEL.bar(code, today, now);
            // the longer ranges are sampled coarser up to today, then joined with today's
            double[] w = PriceModel.MODEL.bar(code, week.getTimeInMillis(), today);
            double[] m = PriceModel.MODEL.bar(code, month.getTimeInMillis(), today);
            double[] y = PriceModel.MODEL.bar(code, year.getTimeInMillis(), today);
            data.put(code, new JSONObject().put("ctm", now / 1000).put("today_open_price", d[0])
                    .put("today_high", d[1]).put("today_low", d[2])
                    .put("yesterday_close_price", PriceModel.MODEL.mid(code, today - 1000))
                    .put("week_high", Math.max(w[1], d[1])).put("week_low", Math.min(w[2], d[2]))
                    .put("month_high", Math.max(m[1], d[1])).put("month_low", Math.min(m[2], d[2]))
                    .put("year_high", Math.max(y[1], d[1])).put("year_low", Math.min(y[2], d[2])));
        }
        return HttpApi.ok().put("data", data);
    }

    /**
     * Bars of `type` minutes, newest first, ending at stop_time (or now, whichever is earlier);
     * with a start_time only the bars from then on count and page_count says how many pages of
     * `limit` they fill. `offset` skips the newest bars.
     */
    static JSONObject history(Call call) throws Exception {
        String code = call.param("symbol");
        JSONObject s = PriceModel.MODEL.symbol(code);
        if (s == null) {
            return HttpApi.fail(404, "品种不存在");
        }
        long period = (long) call.number("type", 1) * MINUTE;
        int limit = (int) call.number("limit", 500);
        int offset = (int) call.number("offset", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        long stop = call.param("stop_time").isEmpty() ? now : Math.min(now, format.parse(call.param("stop_time")).getTime());
        long last = barStart(stop, period);
        int total = offset + limit;
        if (!call.param("start_time").isEmpty()) {
            long first = barStart(format.parse(call.param("start_time")).getTime() + period - 1, period);
            total = last < first ? 0 : (int) ((last - first) / period) + 1;
        }
        int digits = s.optInt("digits");
        JSONArray records = new JSONArray();
        for (int i = offset; i < Math.min(total, offset + limit); i++) {
            long from = last - i * period;
            double[] bar = PriceModel.MODEL.bar(code, from, Math.min(from + period - 1000, now));
            records.put(new JSONObject().put("time", from / 1000).put("open_price", bar[0])
                    .put("high", bar[1]).put("low", bar[2]).put("close", bar[3])
                    .put("vol", Math.round((bar[1] - bar[2]) * Math.pow(10, digits)) + 1));
        }
        return HttpApi.ok().put("data", new JSONObject().put("records", records)
                .put("page_count", (total + limit - 1) / limit));
    }

    /** Start of the bar holding a moment: minutes and hours by the clock, days and weeks (from Monday) by the local date. */
    static long barStart(long millis, long period) {
        long shift = TimeZone.getDefault().getOffset(millis) - (period == 7 * DAY ? 4 * DAY : 0);
        return Math.floorDiv(millis + shift, period) * period - shift;
    }
}
