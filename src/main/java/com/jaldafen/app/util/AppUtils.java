/*
 * Static helpers for views, the status bar, device and app info, networking, dates, URL encoding
 * and, chiefly, price formatting. Price text depends on a per-symbol digit count read from
 * SymbolDatabaseHelper and kept in precisionCache. That count picks one of seven shared
 * DecimalFormat instances that round HALF_UP. When the count is unknown or outside 1 to 7, a fixed
 * seven-character cut is used instead. All state is static and shared by every caller.
 */
package com.jaldafen.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.helper.SymbolInfoEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppUtils {

    private static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
    private static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");
    private static final DecimalFormat THREE_DECIMAL_FORMAT = new DecimalFormat("0.000");
    private static final DecimalFormat FOUR_DECIMAL_FORMAT = new DecimalFormat("0.0000");
    private static final DecimalFormat FIVE_DECIMAL_FORMAT = new DecimalFormat("0.00000");
    private static final DecimalFormat SIX_DECIMAL_FORMAT = new DecimalFormat("0.000000");
    private static final DecimalFormat SEVEN_DECIMAL_FORMAT = new DecimalFormat("0.0000000");
    /**
     * The date formats use the device's default time zone and locale, as no other is set.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");
    private static final SimpleDateFormat MONTH_MINUTE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SymbolDatabaseHelper symbolInfoHelper = new SymbolDatabaseHelper(DolphinApplication.getInstance());
    /**
     * Holds only symbols found in the database, so an unknown symbol gets no entry and is looked
     * up again on every call.
     */
    private static final Map<String, Integer> precisionCache = new HashMap<>();

    static {
        // HALF_UP is set on every format so that, for example, 0.25 with one decimal gives 0.3
        // rather than the default half-even 0.2.
        ONE_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        TWO_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        THREE_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        FOUR_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        FIVE_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        SIX_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        SEVEN_DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }

    public static void setSelectableBackground(View view) {
        // Only runs on API 19 and up; below that the view's background is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int[] attrs = { R.attr.selectableItemBackgroundBorderless };
            TypedArray ta = view.getContext().obtainStyledAttributes(attrs);
            view.setBackgroundResource(ta.getResourceId(0, 0));
            ta.recycle();
        }
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection and
            // converts it to pixels; any failure along the way is printed and leaves the result at
            // 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static boolean setTransparentStatusBar(Activity activity) {
        boolean result = true;
        Window window = activity.getWindow();
        // On API 21+ the bar is made transparent and content is laid out behind it; API 19 and 20
        // use the translucent flag instead; older versions change nothing and return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            result = false;
        }
        return result;
    }

    public static String getAppVersionName() {
        PackageInfo packageInfo = null;
        Application application = DolphinApplication.getInstance();
        PackageManager packageManager = application.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) DolphinApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial;
        if (ActivityCompat.checkSelfPermission(DolphinApplication.getInstance(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // String concatenation turns a null from the telephony manager into the text "null",
            // so the hashes below never see a null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        } else {
            // Without READ_PHONE_STATE both parts are the same fixed text, so the id then varies
            // only with ANDROID_ID.
            tmDevice = "cannotGet";
            tmSerial = "cannotGet";
        }

        String androidId = "" + Settings.Secure.getString(DolphinApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The UUID's high 64 bits come from the ANDROID_ID hash; the low 64 bits combine the
        // device id hash shifted up 32 bits with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        // The result is brand, OS release and UUID joined by commas.
        return Build.BRAND + "," + android.os.Build.VERSION.RELEASE + "," + uniqueId;
    }

    public static String formatPrice(double price) {
        // Always one decimal whatever the symbol, so 1.25 gives 1.3.
        return ONE_DECIMAL_FORMAT.format(price);
    }

    public static String formatPriceTwoDecimals(double price) {
        return TWO_DECIMAL_FORMAT.format(price);
    }

    /**
     * Pads Double.toString output with zeros and keeps the first seven characters, e.g. 1.5 gives
     * 1.50000 and 1234.5678 gives 1234.56; extra digits are cut, not rounded.
     */
    private static String formatPriceDefault(double price) {
        String priceStr = "" + price;
        if (!priceStr.contains(".")) {
            priceStr += ".";
        }
        priceStr += "0000000";
        return priceStr.substring(0, 7);
    }

    public static String formatPriceBySymbol(double price, String symbol) {
        int precision = -1;
        // The database is read only on a cache miss; a symbol with no row keeps precision -1 and
        // is not cached.
        if (!precisionCache.containsKey(symbol)) {
            SymbolInfoEntity symbolInfo = symbolInfoHelper.findSymbol(symbol);
            if (symbolInfo != null) {
                precision = symbolInfo.getDigits();
                precisionCache.put(symbol, precision);
            }
        } else {
            precision = precisionCache.get(symbol);
        }
        // Digit counts 1 to 7 pick the matching format, e.g. 5 digits turns 1.234567 into 1.23457;
        // anything else, including -1 for an unknown symbol, uses formatPriceDefault.
        if (precision >= 1 && precision <= 7) {
            return precision == 1 ? ONE_DECIMAL_FORMAT.format(price) :
                    precision == 2 ? TWO_DECIMAL_FORMAT.format(price) :
                            precision == 3 ? THREE_DECIMAL_FORMAT.format(price) :
                                    precision == 4 ? FOUR_DECIMAL_FORMAT.format(price) :
                                            precision == 5 ? FIVE_DECIMAL_FORMAT.format(price) :
                                                    precision == 6 ? SIX_DECIMAL_FORMAT.format(price) :
                                                            SEVEN_DECIMAL_FORMAT.format(price);
        } else {
            return formatPriceDefault(price);
        }
    }

    public static String formatChangeBySymbol(double priceChange, String symbol) {
        int precision = -1;
        // The lookup is repeated here only to choose a branch; formatPriceBySymbol then reads the
        // same cached value.
        if (!precisionCache.containsKey(symbol)) {
            SymbolInfoEntity symbolInfo = symbolInfoHelper.findSymbol(symbol);
            if (symbolInfo != null) {
                precision = symbolInfo.getDigits();
                precisionCache.put(symbol, precision);
            }
        } else {
            precision = precisionCache.get(symbol);
        }
        if (precision >= 1 && precision <= 7) {
            String symbolPrice = formatPriceBySymbol(priceChange, symbol);
            // Positive changes get a leading plus, negatives keep the minus from the formatter,
            // and zero gets no sign.
            if (priceChange > 0.0) {
                symbolPrice = "+" + symbolPrice;
            }
            return symbolPrice;
        } else {
            return formatChangeDefault(priceChange);
        }
    }

    private static String formatChangeDefault(double priceChange) {
        // BigDecimal(double) gives the exact binary value as plain digits. The sign is added
        // before padding and counts toward the seven characters, e.g. 3.0 becomes +3, then
        // +3.0000, and -2.5 becomes -2.5000.
        String priceStr = new BigDecimal(priceChange).toString();
        if(priceChange > 0.0) {
            priceStr = "+" + priceStr;
        }
        if (!priceStr.contains(".")) {
            priceStr += ".";
        }
        priceStr += "0000000";
        return priceStr.substring(0, 7);
    }

    public static int[] getScreenSize(Activity activity) {
        int[] size = new int[2];
        WindowManager manager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Height comes first and width second, both in pixels.
        size[0] = dm.heightPixels;
        size[1] = dm.widthPixels;
        return size;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 65 dp at density 1.5 is
        // 97.5 and becomes 98.
        return (int) (dp * density + 0.5F);
    }

    public static String formatDateTime(long timestamp) {
        Date date = new Date(timestamp);
        return DATE_TIME_FORMAT.format(date);
    }

    public static String formatDateMinute(Date date) {
        return DATE_MINUTE_FORMAT.format(date);
    }

    public static String formatMonthMinute(long timestamp) {
        Date date = new Date(timestamp);
        return MONTH_MINUTE_FORMAT.format(date);
    }

    public static String formatMonthDay(long timestamp) {
        Date date = new Date(timestamp);
        return MONTH_DAY_FORMAT.format(date);
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        // Returns false for a null context or when there is no active network.
        if (context != null) {
            ConnectivityManager manager    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo != null)
                flag = activeNetworkInfo.isAvailable();
        }
        return flag;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isIndexSymbol(String symbol) {
        // The fixed index names are checked first; only when none match is a PreferenceStore
        // created to read the flag stored under "CFD_" plus the symbol, which defaults to false.
        return "AUS200".equals(symbol) || "EUSTX50".equals(symbol) || "GER30".equals(symbol) ||
        "HK50".equals(symbol) || "JPN225".equals(symbol) || "SPA35".equals(symbol) ||
        "NAS100".equals(symbol) || "UK100".equals(symbol) || "US30".equals(symbol) ||
        "USA500".equals(symbol) || "FRA40".equals(symbol) ||
                new PreferenceStore(DolphinApplication.getInstance()).getBoolean("CFD_" + symbol, false);
    }

    public static String urlEncode(String string) {
        // Returns the text "default" if UTF-8 is reported unsupported.
        String encodeString = "default";
        try {
            encodeString = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {}
        return encodeString;
    }
}
