/*
 * Resolves each lookup through getIdentifier in the context's package. A result of 0 means missing
 * and is mapped to a default instead of throwing. The overloads without a Context use FunSdk's
 * application context, so FunSdk.init has to run first.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.FunSdk;

/**
 * The app's resources looked up by name in the context's package; a missing one gives 0, "" or
 * false.
 */
public final class FunResUtil {

    private FunResUtil() {
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        // Null before FunSdk.init, which makes the next line throw.
        final Context context = FunSdk.getAppContext();
        final int id = id(context, name, "string");
        // An empty string stands for a missing resource instead of a NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColor(String name) {
        return getColor(FunSdk.getAppContext(), name);
    }

    public static int getColor(Context context, String name) {
        final int id = getColorId(context, name);
        // A missing color gives 0, the same value as fully transparent black.
        return id == 0 ? 0 : ContextCompat.getColor(context, id);
    }

    public static int getColorId(Context context, String name) {
        return id(context, name, "color");
    }

    public static int getDrawable(String name) {
        return getDrawable(FunSdk.getAppContext(), name);
    }

    public static int getDrawable(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static boolean getBool(String name) {
        return getBool(FunSdk.getAppContext(), name);
    }

    public static boolean getBool(Context context, String name) {
        final int id = id(context, name, "bool");
        // Short-circuits so getBoolean never runs with id 0, which would throw
        // Resources.NotFoundException.
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static int getLayout(String name) {
        return getLayoutId(FunSdk.getAppContext(), name);
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }

    /**
     * Ids below 0x01000000, which never clash with aapt's 0x7f...... ids.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
