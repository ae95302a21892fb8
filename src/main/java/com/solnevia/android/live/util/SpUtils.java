/*
 * Every call opens the same private "settings" file, and the get and put overloads are chosen by
 * the value's type. Writes use apply, so the new value can be read at once while the disk write
 * happens in the background. Reading a key through the other type's overload throws
 * ClassCastException.
 */
package com.solnevia.android.live.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one private SharedPreferences file.
 */
public class SpUtils {

    private static final String FILE_NAME = "settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
