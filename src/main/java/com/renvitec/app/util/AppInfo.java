package com.renvitec.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The other version's flags and cached configuration, in its own preferences file; a missing
 * string reads as "". The home configuration is the last home reply kept whole (its products and
 * its "configs").
 */
public class AppInfo {
    private static final String HOME_CONFIG = "homeConfig";
    private final SharedPreferences prefs;

    public AppInfo(Context context) {
        // The application context, so this object never holds an activity.
        prefs = context.getApplicationContext().getSharedPreferences("renvitecAppInfo", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously, so the call blocks until the value is stored.
        prefs.edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {
        // A missing key reads as empty text, never null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getHomeConfig() {
        return getString(HOME_CONFIG);
    }

    /**
     * Stored as given; nothing here checks that it is JSON.
     */
    public void setHomeConfig(String json) {
        putString(HOME_CONFIG, json);
    }
}
