/*
 * Wraps one private preferences file reached through the application instance. Writes use apply,
 * so the change is visible in memory at once and reaches disk in the background.
 */
package com.valrito.phonemove.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrito.phonemove.app.MyApp;

/**
 * Reads and writes app preferences (file "data") through the application instance.
 */
public class DataUtil {

    private static final String FILE_NAME = "data";

    /**
     * Fetched again on every call; Android caches the instance by file name.
     */
    private static SharedPreferences getSp() {
        return MyApp.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringData(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void setStringData(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static boolean getBooleanData(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void setBooleanData(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }
}
