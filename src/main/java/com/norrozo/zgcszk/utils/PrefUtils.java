/*
 * Static helpers over one private SharedPreferences file. Each call looks the file up by name, and
 * writes go through apply(), which saves in the background and reports no failure.
 */
package com.norrozo.zgcszk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across app starts in the app's SharedPreferences file.
 */
public class PrefUtils {
    private static final String PREF_NAME = "zgcszk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static long getPrefLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setPrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
