package com.lorlabex.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the activity in front and whether the app is in the foreground, and hands each resume to
 * the registered callbacks. KGTools.init registers it with the Application.
 */
public final class KGActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    public static volatile boolean isAppInForeground;

    private static final KGActivityLifecycle INSTANCE = new KGActivityLifecycle();

    private final List<ILifecycleCallback> mCallbacks = new CopyOnWriteArrayList<>();
    WeakReference<Activity> mActivity = new WeakReference<>(null);

    private KGActivityLifecycle() {
    }

    public static KGActivityLifecycle instance() {
        return INSTANCE;
    }

    public void registerLifecycle(ILifecycleCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = new WeakReference<>(activity);
        isAppInForeground = true;
        for (ILifecycleCallback callback : mCallbacks) {
            callback.onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Another activity of the app may already be in front; only the front one's stop is the
        // app going to the background.
        if (mActivity.get() == activity) {
            isAppInForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mActivity.get() == activity) {
            mActivity.clear();
        }
    }

    public interface ILifecycleCallback {
        void onResumed(Activity activity);
    }

    public static class LifecycleCallback implements ILifecycleCallback {
        @Override
        public void onResumed(Activity activity) {
        }
    }
}
