/*
 * Each call reads privacy_url or user_agreement_url from ConfigManager's current settings and
 * opens it with ExtUtils.openBrowser. A later ConfigManager.init therefore changes the address the
 * next call opens.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;

import com.milavia.sdk.base.utils.ExtUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.impl.ConfigManager;

/**
 * Opens the agreements whose addresses the host app gives in ConfigManager's settings.
 */
public final class FPHelper {

    private FPHelper() {
    }

    public static void openPrivacyAgreement(Context context) {
        ExtUtils.openBrowser(context, FunJson.optString(ConfigManager.getInstance().getConfig(), "privacy_url"), null);
    }

    public static void openUserAgreement(Context context) {
        ExtUtils.openBrowser(context, FunJson.optString(ConfigManager.getInstance().getConfig(), "user_agreement_url"), null);
    }
}
