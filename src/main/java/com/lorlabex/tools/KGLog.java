/*
 * Thin wrappers over android.util.Log. i joins its parts with no separator, so i(tag, "a", "b")
 * logs "ab".
 */
package com.lorlabex.tools;

import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;

/**
 * Tagged android.util.Log; d_F fills {0}-style placeholders.
 */
public final class KGLog {

    private KGLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * MessageFormat treats single quotes as escapes, so an apostrophe in format must be doubled to
     * appear.
     */
    public static void d_F(String tag, String format, Object... args) {
        Log.d(tag, MessageFormat.format(format, args));
    }

    public static void i(String tag, String... parts) {
        Log.i(tag, TextUtils.join("", parts));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
