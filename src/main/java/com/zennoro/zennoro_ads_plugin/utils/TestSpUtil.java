/*
 * Stores and reads single string, int and boolean values in the app's private "zennoro_test"
 * SharedPreferences file. Each save uses apply, which updates memory at once and writes to disk in
 * the background.
 */
package com.zennoro.zennoro_ads_plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennoro.zennoro_ads_plugin.ZennoroApp;

/**
 * The short-drama player settings, kept in SharedPreferences.
 */
public class TestSpUtil {

    /**
     * Looked up on every call through ZennoroApp.getInstance, so it needs the application's
     * onCreate to have run.
     */
    private static SharedPreferences preferences() {
        return ZennoroApp.getInstance().getSharedPreferences("zennoro_test", Context.MODE_PRIVATE);
    }

    public static void savaString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, and getBoolean gives false for one.
        return preferences().getString(key, "");
    }

    public static void savaInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void savaBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }
}
