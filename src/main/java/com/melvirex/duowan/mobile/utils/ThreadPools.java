/*
 * Holds process-wide executors: one cached pool shared by callers such as CallbackRegistry, and a
 * single-thread scheduler for delayed work. CleanupTask removes shut-down executors from
 * shutdownPools and schedules itself again on that scheduler.
 */
package com.melvirex.duowan.mobile.utils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadPools {
   private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
   private static CopyOnWriteArraySet<ExecutorService> shutdownPools = new CopyOnWriteArraySet<>();
   private static final ExecutorService cachedPool = Executors.newCachedThreadPool();
   private static ThreadPools.CleanupTask cleanupTask = new ThreadPools.CleanupTask();

   public static ExecutorService getCachedExecutor() {
      return cachedPool;
   }

   /**
    * The delay is fixed at 30, and unit only sets its scale, so TimeUnit.SECONDS means 30 seconds.
    */
   public static void scheduleDelayed(Runnable task, TimeUnit unit) {
      scheduler.schedule(task, 30L, unit);
   }

   private static final class CleanupTask implements Runnable {
      private AtomicBoolean scheduled;

      private CleanupTask() {
         this.scheduled = new AtomicBoolean();
      }

      @Override
      public final void run() {
         // Iterating a copy-on-write set walks a snapshot, so removing entries during the loop is
         // allowed.
         for (ExecutorService service : ThreadPools.shutdownPools) {
            if (service.isShutdown()) {
               ThreadPools.shutdownPools.remove(service);
            }
         }

         // Clears the flag and then sets it again before scheduling this task to run 30 seconds
         // later through scheduleDelayed.
         this.scheduled.set(false);
         if (this.scheduled.compareAndSet(false, true)) {
            ThreadPools.scheduleDelayed(this, TimeUnit.SECONDS);
         }

      }
   }
}
