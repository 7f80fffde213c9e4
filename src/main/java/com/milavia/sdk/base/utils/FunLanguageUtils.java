package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.FunSdk;

/**
 * The app's language from its configuration, and its edition from the app's bool resource
 * fun_sdk__app_global.
 */
public final class FunLanguageUtils {

    private FunLanguageUtils() {
    }

    public static String getLocaleLang() {
        return FunSdk.getAppContext().getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    public static boolean isAPPGlobal() {
        return FunResUtil.getBool("fun_sdk__app_global");
    }
}
