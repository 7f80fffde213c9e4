/*
 * Each call opens the preferences file of the given name in MODE_PRIVATE. Writes use apply, so the
 * value is visible to later reads at once while the disk write happens in the background, with no
 * failure reported. Overloads without a name read and write DEF_NAME.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the given name, or of the base SDK's name where none is given.
 */
public final class FunSPref {

    /**
     * Passing this name to the explicit overloads reaches the same file as the short overloads.
     */
    private static final String DEF_NAME = "fun_sdk__base_pref";

    private FunSPref() {
    }

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putStr(Context context, String key, String value) {
        putStr(context, key, value, DEF_NAME);
    }

    public static void putStr(Context context, String key, String value, String name) {
        // apply returns before the value reaches disk, and a failed write is not reported to the
        // caller.
        sp(context, name).edit().putString(key, value).apply();
    }

    public static String getStr(Context context, String key) {
        // Returns null when the key is absent from the default file.
        return getStr(context, key, null, DEF_NAME);
    }

    public static String getStr(Context context, String key, String defVal, String name) {
        return sp(context, name).getString(key, defVal);
    }

    public static void putInt(Context context, String key, int value, String name) {
        sp(context, name).edit().putInt(key, value).apply();
    }

    /**
     * defVal is returned only when the key is absent; a key stored as another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defVal, String name) {
        return sp(context, name).getInt(key, defVal);
    }

    public static void putLong(Context context, String key, long value, String name) {
        sp(context, name).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defVal, String name) {
        return sp(context, name).getLong(key, defVal);
    }

    public static void putBool(Context context, String key, boolean value, String name) {
        sp(context, name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(Context context, String key, boolean defVal, String name) {
        return sp(context, name).getBoolean(key, defVal);
    }

    /**
     * Removes the key from the default file only, not from named ones.
     */
    public static void remove(Context context, String key) {
        remove(context, key, DEF_NAME);
    }

    public static void remove(Context context, String key, String name) {
        sp(context, name).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key, String name) {
        return sp(context, name).contains(key);
    }
}
