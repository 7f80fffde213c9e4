/*
 * Runs each task on its own new, unpooled thread.
 */
package com.lorlabex.tools;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static void start(Runnable run) {
        new Thread(run).start();
    }
}
