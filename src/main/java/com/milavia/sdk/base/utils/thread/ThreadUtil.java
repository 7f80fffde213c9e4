/*
 * Main-thread posts go through a new Handler per call on the main looper. Background tasks share
 * one cached pool, which creates threads on demand and reuses idle ones.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread posting and a pool of worker threads.
 */
public final class ThreadUtil {

    /**
     * Idle threads of a cached pool end after 60 seconds, so the pool shrinks when unused.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadUtil() {
    }

    public static void runOnUI(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    /**
     * delay is in milliseconds, measured from the post.
     */
    public static void runOnUI(long delay, Runnable run) {
        new Handler(Looper.getMainLooper()).postDelayed(run, delay);
    }

    public static void exec(Runnable run) {
        POOL.execute(run);
    }
}
