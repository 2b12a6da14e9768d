/*
 * Holds executors that are shared across the app and created lazily, in a two-level map from pool
 * type to priority to executor. The outer map is a ConcurrentHashMap; the inner maps come from
 * whoever inserts them. PoolFactory.createPool builds each executor with a PriorityThreadFactory.
 * That factory names every thread after its pool's type and priority and a running count, and sets
 * the thread's priority before handing it out.
 */
package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared executors, keyed first by pool type and then by thread priority. Callers look a pool up
 * in poolsByType and create it with PoolFactory when it is missing (see AppUtils.setApplication).
 */
public final class ThreadPools {
    public static final Map<Integer, Map<Integer, ExecutorService>> poolsByType = new ConcurrentHashMap<>();

    public static final class PoolFactory {
        /** Pool type of a cached pool: threads are made on demand and reused while idle. */
        public static final int TYPE_CACHED = -2;

        /**
         * Type -2 gives a cached pool; any other type is the thread count of a fixed pool. Every
         * thread runs at the given priority (Thread.MIN_PRIORITY to Thread.MAX_PRIORITY).
         */
        public static ExecutorService createPool(int type, int priority) {
            ThreadFactory factory = new PriorityThreadFactory(type, priority);
            if (type == TYPE_CACHED) {
                return Executors.newCachedThreadPool(factory);
            }
            // Any type other than -2 is used as the thread count, so it must be positive or
            // Executors throws IllegalArgumentException.
            return Executors.newFixedThreadPool(type, factory);
        }
    }

    static final class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final String prefix;
        private final int priority;

        PriorityThreadFactory(int type, int priority) {
            // For example, type 4 with priority 5 names the threads pool-4-5-thread-1,
            // pool-4-5-thread-2 and so on.
            this.prefix = "pool-" + type + "-" + priority + "-thread-";
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + count.incrementAndGet());
            thread.setPriority(priority);
            return thread;
        }
    }
}
