/*
 * Lets one thread wait, with a timeout, until another thread calls signal(). awaitWithTimeout
 * installs a fresh Deadline, sets its flag, and waits on this monitor until signal() clears the
 * flag and notifies, or until the time runs out. The return value reflects only whether the
 * deadline has passed. Because each await replaces the Deadline, a signal() made before await has
 * no effect on it.
 */
package com.duowan.mobile.utils;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * await/signal 的升级版本，只是加了 timeout 的控制
 */
final public class TimedGate {
    private static final class Deadline {
        public Deadline(long _startTime, long _timeout) {
            startTime = _startTime;
            timeout = _timeout;
        }

        public final AtomicBoolean signaled = new AtomicBoolean();
        public final long startTime;
        public final long timeout;

        /**
         * For example, startTime 1000, timeout 500 and now 1300 give 200; at now 1600 the result
         * is clamped to 0.
         */
        final public long remainingMillis() {
            long endDeadline = timeout + startTime;
            long now = SystemClock.elapsedRealtime();
            return Math.max(0, endDeadline - now);
        }

        final public boolean isExpired() {
            return remainingMillis() == 0;
        }
    }

    /**
     * The initial Deadline is already expired and its flag is false, so signal() before any await
     * does nothing.
     */
    private volatile Deadline state = new Deadline(0, 0);

    /**
     * 在 timeout millisecond 内完成……之后，返回 true 表示完成，false 表示过期，不一定完成（也可能完成）
     */
    final public boolean awaitWithTimeout(long timeout) {
        state = new Deadline(SystemClock.elapsedRealtime(), timeout);
        // A new Deadline's flag is false, so this compareAndSet succeeds unless signal() has
        // already run on the new state.
        if (state.signaled.compareAndSet(false, true)) {
            // wait until signal() clears the flag or the deadline passes
            while (true) {
                Deadline current = state;
                if (!(current.signaled.get() && !current.isExpired())) {
                    break;
                }
                try {
                    synchronized (this) {
                        long remaining = current.remainingMillis();
                        // Rechecking under the monitor prevents a lost wakeup: signal() cannot
                        // notify until wait() releases the lock.
                        if (!current.signaled.get() || remaining == 0) {
                            break;
                        }
                        wait(remaining);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        // Returns true if time remains even when woken early. A signal that lands right at the
        // deadline can still yield false.
        return !state.isExpired();
    }

    final public void signal() {
        if (state.signaled.compareAndSet(true, false)) {
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
