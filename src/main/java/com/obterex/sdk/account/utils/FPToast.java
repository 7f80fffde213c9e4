/*
 * Shows a toast on FunSdk's application context; isLong chooses LENGTH_LONG over LENGTH_SHORT.
 */
package com.obterex.sdk.account.utils;

import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;

public final class FPToast {

    private FPToast() {
    }

    public static void show(String text, boolean isLong) {
        Toast.makeText(FunSdk.getAppContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
