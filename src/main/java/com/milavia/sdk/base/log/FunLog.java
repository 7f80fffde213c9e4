/*
 * Writes SDK messages to Android logcat under one fixed tag, gated by a process-wide switch that
 * starts off. Verbose, debug, info and plain warn messages go through log(), which splits long
 * text and routes each piece by priority through switchLog. The varargs warn and error overloads
 * and the Throwable overloads call Log directly, so their text is never split. Varargs overloads
 * first expand the message with format, which fills brace placeholders in order and renders
 * Throwable arguments as stack traces.
 */
package com.milavia.sdk.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Android日志打印
 */
public final class FunLog {

    public static final String TAG = "F+Sdk";//默认TAG
    /**
     * Read by every level method but not by logVersion; while false, nothing is formatted or
     * printed.
     */
    private static boolean DEBUG = false;         //日志打印总开关
    /**
     * Messages of this length or longer are split into pieces of at most this many characters
     * before printing.
     */
    private static final int CHUNK_SIZE = 4000;   //单次打印日志最大字符长度

    public static void setLogEnable(boolean logEnable) {
        DEBUG = logEnable;
    }

    public static Boolean getLogEnable() {
        return DEBUG;
    }

    public static void v(String msg) {
        if (DEBUG) {
            log(Log.VERBOSE, msg);
        }
    }

    public static void v(String format, Object... obj) {
        if (DEBUG) {
            log(Log.VERBOSE, format(format, obj));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            log(Log.DEBUG, msg);
        }
    }

    public static void d(String format, Object... obj) {
        if (DEBUG) {
            log(Log.DEBUG, format(format, obj));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            log(Log.INFO, msg);
        }
    }

    public static void i(String format, Object... obj) {
        if (DEBUG) {
            log(Log.INFO, format(format, obj));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            log(Log.WARN, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, msg, tr);
        }
    }

    /**
     * Bypasses log(), so a formatted warning longer than CHUNK_SIZE goes out as one entry.
     */
    public static void w(String format, Object... obj) {
        if (DEBUG) {
            Log.w(TAG, format(format, obj));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void e(String format, Object... obj) {
        if (DEBUG) {
            Log.e(TAG, format(format, obj));
        }
    }

    //进行日志打印
    private static void log(int priority, String msg) {
        // Null messages are dropped silently.
        if (msg == null) {
            return;
        }
        final int length = msg.length();
        // Example: a 9000-character message prints as pieces of 4000, 4000 and 1000 characters,
        // while a 3999-character one is printed whole.
        if (length >= CHUNK_SIZE) {
            try {
                for (int i = 0; i < length; i += CHUNK_SIZE) {
                    int count = Math.min(length - i, CHUNK_SIZE);
                    switchLog(priority, msg.substring(i, i + count));
                }
            } catch (Exception e) {
                Log.w(TAG, "[FunLog|log] print log info failed: " + msg, e);
            }
            return;
        }
        switchLog(priority, msg);
    }

    private static void switchLog(int priority, String msg) {
        // Any other priority prints nothing; callers in this class pass only VERBOSE, DEBUG, INFO
        // or WARN.
        switch (priority) {
            case Log.VERBOSE:
                Log.v(TAG, msg);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.WARN:
                Log.w(TAG, msg);
                break;
            case Log.ERROR:
                Log.e(TAG, msg);
                break;
        }
    }

    private static String format(String format, Object... args) {
        try {
            // An empty format or no arguments returns the format unchanged. Any '{' followed by
            // '}' is a placeholder; the text between them, such as an index, is ignored, and
            // arguments are used strictly in order.
            if (!TextUtils.isEmpty(format) && args.length != 0) {
                int length = format.length(), close = 0, count = 0;
                int open = 0, mark = 0, argIndex = 0;
                StringBuilder builder = new StringBuilder(length << 1);
                for (int i = 0; i < length; i++) {
                    char ch = format.charAt(i);
                    if (ch == '{') {
                        open = i;
                    } else if (ch == '}') {
                        count++;
                        close = i;
                    }

                    // Example: for "a {0} b {1}" with x and y, the '}' at 4 closes the '{' at 2,
                    // so "a " and x are appended and mark becomes 5; the pair at 8 and 10 then
                    // appends " b " and y, and mark becomes 11.
                    if (count > 0 && close > open && open >= mark) {
                        builder.append(format, mark, open);
                        // If there are more placeholders than arguments, this throws and the catch
                        // makes the whole result empty.
                        Object obj = args[argIndex];
                        if (obj instanceof Throwable) {
                            builder.append('\n').append(getStackTrace((Throwable) obj));
                        } else {
                            builder.append(obj);
                        }
                        argIndex++;
                        mark = close + 1;
                        count = 0;
                    }
                }

                builder.append(format, mark, format.length());
                // Leftover arguments follow a dashed separator, as stack traces or " $<value>";
                // this is how FunJson attaches the caught exception after its message argument.
                if (argIndex < args.length) {
                    builder.append("\n--------------------------------------------------\n");
                    for (int i = argIndex; i < args.length; i++) {
                        Object obj = args[i];
                        if (obj instanceof Throwable) {
                            builder.append('\n').append(getStackTrace((Throwable) obj));
                        } else {
                            builder.append(" $<").append(obj).append('>');
                        }
                    }
                }
                format = builder.toString();
            }
        } catch (Exception e) {
            // The fallback lists the raw format and all arguments; it is printed only when logging
            // is on, and the caller then logs an empty string.
            final StringBuilder builder = new StringBuilder(format.length() << 1);
            builder.append("[FunLog|format] str format failed: ").append(format).append('#');
            for (Object obj : args) {
                builder.append(obj).append('|');
            }
            w(builder.toString(), e);
            format = "";
        }
        return format;
    }


    /**
     * 获取 Throwable堆栈
     */
    private static String getStackTrace(Throwable e) {
        StringWriter info = new StringWriter();
        PrintWriter writer = new PrintWriter(info);
        e.printStackTrace(writer);
        writer.flush();
        return info.toString();
    }

    public static void logVersion(String module, String fpxVer, String sdkVer, String commitId) {
        // Not gated by DEBUG, so version info is printed even when logging is disabled.
        Log.d(TAG, "F+Version:<module: " + module + " || fpxVer: " + fpxVer + " || sdkVer: " + sdkVer + " || #" + commitId + ">");
    }
}
