/*
 * Logs this package's BuildConfig SDK name, version and gcid under tag sdk-log-version.
 */
package kg.sdk.obterex_account.res_std;

import android.util.Log;

public final class Version {
    public static void print() {
        // Any Throwable is swallowed, so print never throws.
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable e) {
        }
    }
}
