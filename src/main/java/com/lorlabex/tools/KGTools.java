package com.lorlabex.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class KGTools {

    private static Context sAppContext;

    private KGTools() {
    }

    /**
     * The host app's one init call, from its Activity's onCreate: keeps the application context
     * and registers the lifecycle that tracks the activity in front.
     */
    public static void init(Activity activity) {
        KGActivityLifecycle.instance().mActivity = new WeakReference<>(activity);
        if (sAppContext != activity.getApplicationContext()) {
            sAppContext = activity.getApplicationContext();
            ((Application) sAppContext).registerActivityLifecycleCallbacks(KGActivityLifecycle.instance());
        }
    }

    /**
     * An instance of the class of that name, made with its no-argument constructor; null when it
     * can't be made.
     */
    public static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "KGTools.create " + className + " failed", e);
            return null;
        }
    }

    public static Activity getActivity() {
        return KGActivityLifecycle.instance().mActivity.get();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
