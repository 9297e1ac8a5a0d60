/*
 * Stand-in backend (the app's servers can't be reached here): the symbol catalogue from
 * data/symbols.json and one price model that the HTTP endpoints and the TCP quote feed share.
 * A symbol's mid price at a moment is its base price moved by slow and fast waves of time, so
 * every reader sees the same, moving price. The app buys at the price it reads as "bid" and sells
 * at "ask", so buy() is half the spread above the mid and sell() half below.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceModel {
    public static final PriceModel MODEL = new PriceModel(new File(StandIn.DATA, "symbols.json"));

    public final Map<String, JSONObject> symbols = new LinkedHashMap<>();

    PriceModel(File file) {
        try {
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < rows.length(); i++) {
                symbols.put(rows.getJSONObject(i).optString("symbol"), rows.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("symbol catalogue " + file, e);
        }
    }

    public JSONObject symbol(String code) {
        return symbols.get(code);
    }

    public double mid(String code, long millis) {
        JSONObject s = symbols.get(code);
        double t = millis / 1000.0;
        double phase = code.hashCode() % 1000;
        double wave = 0.004 * Math.sin((t + phase) / 3600.0) + 0.0015 * Math.sin((t + phase) / 300.0)
                + 0.0004 * Math.sin((t + phase) / 17.0);
        return round(s.optDouble("base_price") * (1 + wave), s.optInt("digits"));
    }

    public double buy(String code, long millis) {
        return round(mid(code, millis) + halfSpread(code), symbols.get(code).optInt("digits"));
    }

    public double sell(String code, long millis) {
        return round(mid(code, millis) - halfSpread(code), symbols.get(code).optInt("digits"));
    }

    /**
     * What one unit of a currency is worth in USD now, through its pair with USD. The app names a
     * profit currency by that pair (USDJPY), so a pair stands for its currency other than USD.
     */
    public double usdRate(String currency, long millis) {
        if ("USD".equals(currency)) {
            return 1;
        }
        if (currency.length() == 6 && currency.contains("USD")) {
            currency = currency.replace("USD", "");
        }
        if (symbols.containsKey(currency + "USD")) {
            return mid(currency + "USD", millis);
        }
        return 1 / mid("USD" + currency, millis);
    }

    /** Open, high, low and close of the mid between two moments, sampled about 200 times and at the end. */
    public double[] bar(String code, long from, long to) {
        long step = Math.max(1000, (to - from) / 200);
        double open = mid(code, from);
        double high = open;
        double low = open;
        double close = open;
        for (long t = from + step; t < to + step; t += step) {
            close = mid(code, Math.min(t, to));
            high = Math.max(high, close);
            low = Math.min(low, close);
        }
        return new double[]{open, high, low, close};
    }

    private double halfSpread(String code) {
        JSONObject s = symbols.get(code);
        return s.optInt("spread") / 2.0 * Math.pow(10, -s.optInt("digits"));
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }
}
