package com.renvitec.app.util;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.util.Md5Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The other version's request signing, trading hours and number formats.
 */
public class NumberFormatter {
    private static final String SIGN_KEY = "RENVITEC_SIGN_KEY";

    /**
     * MD5 of the non-empty params sorted by name as "name=value&", then "key=" and the signing
     * key; "sign" itself is left out, so the caller puts it in after.
     */
    public static String sign(Map<String, ?> params) {
        // Sorting by name makes the text independent of the map's order: {b=2, a=1, c=""} signs
        // "a=1&b=2&key=" followed by the key.
        List<String> names = new ArrayList<String>(params.keySet());
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            Object value = params.get(name);
            // Null and empty values are left out, so an empty param signs the same as a missing
            // one.
            if (value != null && !"".equals(value.toString()) && !"sign".equals(name)) {
                text.append(name).append('=').append(value).append('&');
            }
        }
        text.append("key=").append(SIGN_KEY);
        return Md5Util.md5(text.toString());
    }

    /** The markets trade from Monday 07:00 to Saturday 04:00, Beijing time. */
    public static boolean isTradingTime() {
        // Fixed to Beijing time, so the device's own zone does not move the hours.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        int day = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (day == Calendar.SUNDAY) {
            return false;
        } else if (day == Calendar.SATURDAY) {
            // Hours are whole, so Saturday 03:59 is in and 04:00 is out; on Monday 06:59 is out
            // and 07:00 is in.
            return hour < 4;
        } else if (day == Calendar.MONDAY) {
            return hour >= 7;
        }
        return true;
    }

    /** Today as yyyy-MM-dd. */
    public static String currentDate() {
        // Uses the device's default time zone, unlike isTradingTime.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Two decimals: money, percentages, indicator values. */
    public static String format(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /** At least two decimals and up to five, for prices of any market. */
    public static String formatPrice(double price) {
        // 1.5 gives "1.50" and 1.234567 gives "1.23457".
        return new DecimalFormat("0.00###").format(price);
    }

    /** Decimals of a symbol's prices: its digits in the program's symbol catalogue, else two. */
    public static int getPrecision(String symbol) {
        // Reads the catalogue on every call.
        SymbolInfoEntity info = new SymbolDatabaseHelper(DolphinApplication.getContext()).findSymbol(symbol);
        return info == null ? 2 : info.getDigits();
    }

    /** A K-line request's type is its period in minutes: "5", "60", "1440" for a day. */
    public static int parsePeriodType(String period) {
        // A period that is not a whole number throws NumberFormatException.
        return Integer.parseInt(period);
    }
}
