/*
 * The first init keeps the application context and registers a lifecycle listener, which moves the
 * activity reference to each resumed activity. getActivity and getAppContext are read by the other
 * base utilities. The activity is held weakly, so the SDK never keeps a finished activity alive.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Entry of the base SDK: the host app calls init once with its Activity; from then on the
 * application context is kept and the activity in front is tracked.
 */
public final class FunSdk {

    private static Context sAppContext;
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private FunSdk() {
    }

    public static void init(Activity activity) {
        sActivity = new WeakReference<>(activity);
        // The listener is registered only when the application context changes, so repeated init
        // calls just update the activity.
        if (sAppContext == activity.getApplicationContext()) {
            return;
        }
        sAppContext = activity.getApplicationContext();
        ((Application) sAppContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // The resumed activity becomes the one in front.
                sActivity = new WeakReference<>(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Only the tracked activity's destruction clears the reference; destroying a
                // background activity leaves the front one in place.
                if (sActivity.get() == a) {
                    sActivity.clear();
                }
            }
        });
    }

    /**
     * Null before init, after the tracked activity is destroyed, or once it has been collected.
     */
    public static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * Null until init has run; callers that dereference it need init first.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
