package com.obterex.sdk.account.utils;

import android.app.AlertDialog;

import com.milavia.sdk.base.FunSdk;

public final class FPDialog {

    private FPDialog() {
    }

    /**
     * The text in a dialog on the activity in front, with one button that closes it.
     */
    public static void showView(String text) {
        new AlertDialog.Builder(FunSdk.getActivity())
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
