/*
 * Reads and writes booleans in the private "config" preferences file, looking the file up again on
 * each call. putBoolean saves with apply, so the in-memory value changes at once while the disk
 * write is asynchronous.
 */
package com.valrito.phonemove.utils;

import android.content.Context;

/**
 * Boolean settings kept in the preferences file "config".
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "config";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
