/*
 * Wraps a single private preferences file as a small typed key-value store for booleans, strings
 * and longs. Each call looks the file up again from the application context, and each setter
 * commits at once, so the value is on disk when the setter returns.
 */
package com.jaldafen.app.helper;

import android.content.Context;

public class PreferenceStore {
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setBoolean(String key, boolean value) {
        context.getSharedPreferences("dolphinSPF", Context.MODE_PRIVATE).
                edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return context.getSharedPreferences("dolphinSPF", Context.MODE_PRIVATE).
                getBoolean(key, defValue);
    }

    /**
     * A missing key reads as an empty string here and as 0 in getLong.
     */
    public String getString(String key) {
        return context.getSharedPreferences("dolphinSPF", Context.MODE_PRIVATE).
                getString(key, "");
    }

    public void setString(String key, String value) {
        context.getSharedPreferences("dolphinSPF", Context.MODE_PRIVATE).
                edit().putString(key, value).commit();
    }

    public void setLong(String key, long value) {
        context.getSharedPreferences("dolphinSPF", Context.MODE_PRIVATE).
                edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        return context.getSharedPreferences("dolphinSPF", Context.MODE_PRIVATE).
                getLong(key, 0);
    }
}
