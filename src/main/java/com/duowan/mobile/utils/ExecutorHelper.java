/*
 * Hands out a shared cached thread pool and single-thread executors that are recorded in a
 * concurrent set. A throttled task on a single-thread scheduler removes shut-down executors from
 * that set. Creating the first tracked executor arms the task. Each run clears the armed flag and
 * re-arms, so once started the sweep repeats every 30 seconds. Compare-and-set on the flag keeps
 * at most one sweep pending.
 */
package com.duowan.mobile.utils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExecutorHelper {
    private static final ScheduledExecutorService scheduler = Executors
            .newSingleThreadScheduledExecutor();
    /**
     * Copy-on-write iteration walks a snapshot, so run() can remove entries while other threads
     * add them without a ConcurrentModificationException.
     */
    private static CopyOnWriteArraySet<ExecutorService> trackedExecutors = new CopyOnWriteArraySet<ExecutorService>();
    private final static ExecutorService cachedPool = Executors.newCachedThreadPool();
    private static ThrottleTask resetTask = new ThrottleTask();

    public static ExecutorService getCachedPool() {
        return cachedPool;
    }

    public static ExecutorService newTrackedExecutor() {
        ExecutorService ret = Executors.newSingleThreadExecutor();
        trackedExecutors.add(ret);
        // Returns false when a sweep is already pending, so creating many executors does not stack
        // schedules.
        resetTask.arm();
        return ret;
    }

    public static void scheduleReset(Runnable task, TimeUnit unit) {
        // The delay is fixed at 30 and only the unit varies, for example SECONDS gives 30 s.
        scheduler.schedule(task, 30, unit);
    }

    private static final class ThrottleTask implements Runnable {
        private AtomicBoolean armed;

        private ThrottleTask() {
            armed = new AtomicBoolean();
        }

        /**
         * Throttle reset task
         */
        final public boolean arm() {
            if (armed.compareAndSet(false, true)) {
                scheduleReset(this, TimeUnit.SECONDS);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public final void run() {
            // only this task will remove the executor
            for (ExecutorService executor : trackedExecutors) {
                if (executor.isShutdown()) {
                    trackedExecutors.remove(executor);
                }
            }
            // The flag must be cleared first, or arm()'s compareAndSet(false, true) would fail and
            // no further sweep would be scheduled.
            armed.set(false);
            arm();
        }
    }
}
