package com.milavia.sdk.base.utils;

import androidx.core.os.ConfigurationCompat;

import com.milavia.sdk.base.FunSdk;

/**
 * The app's language from its configuration, and its edition from the app's bool resource
 * fun_sdk__app_global.
 */
public final class FunLanguageUtils {

    private FunLanguageUtils() {
    }

    public static String getLocaleLang() {
        return ConfigurationCompat.getLocales(FunSdk.getAppContext().getResources().getConfiguration()).get(0).toLanguageTag();
    }

    public static boolean isAPPGlobal() {
        return FunResUtil.getBool("fun_sdk__app_global");
    }
}
