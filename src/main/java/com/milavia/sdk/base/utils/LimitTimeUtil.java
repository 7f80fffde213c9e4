/*
 * Rate-limits actions per string key with a sliding window: each LimitTime allows at most `times`
 * successful isLegal calls within any `range` milliseconds of elapsed real time.
 */
package com.milavia.sdk.base.utils;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * ***************************************************
 * 自定义限制时间工具类
 * ***************************************************
 */

public class LimitTimeUtil {

    private final static Map<String, LimitTime> map = new ConcurrentHashMap<>();

    /**
     * Synchronized so two first calls for one key share a single limiter; later calls return it
     * and ignore their own range and times.
     */
    public static synchronized LimitTime getLimitTime(String key, long range, int times) {
        LimitTime time = map.get(key);
        if (time == null) {
            time = new LimitTime(range, times);
            map.put(key, time);
        }
        return time;
    }

    private LimitTimeUtil() {
    }

    public static class LimitTime {

        private final LinkedBlockingQueue<Long> queue;
        private final long range;

        private LimitTime(long range, int times) {
            this.range = range;
            // The zero seeds count as passes at boot, so the first `times` calls succeed.
            queue = new LinkedBlockingQueue<>(times);
            while (times > 0) {
                try {
                    queue.offer(0L);
                } catch (Exception ignored) {
                }
                times--;
            }
        }

        public synchronized boolean isLegal() {
            try {
                final Long slot = queue.peek();
                final long headLastRequestTime = null == slot ? 0L : slot;
                final long cur = SystemClock.elapsedRealtime();
                // Only the oldest pass is compared. Example: range 1000, times 2; passes at 5000
                // and 5100 fill the queue, a call at 5500 fails, and a call at 6001 replaces 5000.
                final boolean result = (cur - headLastRequestTime) > range;
                if (result && !queue.offer(cur)) {
                    queue.poll();
                    queue.offer(cur);
                }
                return result;
            } catch (Exception ignored) {
                return true;
            }
        }
    }
}
