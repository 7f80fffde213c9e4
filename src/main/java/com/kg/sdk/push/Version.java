/*
 * Logs the push module's name, version and gcid at debug level, swallowing any Throwable.
 */
package com.kg.sdk.push;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable e) {
        }
    }
}
