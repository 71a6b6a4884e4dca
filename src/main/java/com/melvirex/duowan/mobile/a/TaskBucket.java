/*
 * Pairs one fixed priority with a list of tasks, so tasks can be grouped by priority.
 */
package com.melvirex.duowan.mobile.a;

import java.util.ArrayList;

public final class TaskBucket {
   private ArrayList<BaseTask> tasks;
   private UploadModels.Priority priority;

   public TaskBucket(UploadModels.Priority priority) {
      this.priority = priority;
      this.tasks = new ArrayList<>(8);
   }

   final UploadModels.Priority getPriority() {
      return this.priority;
   }

   /**
    * Returns the live list, not a copy, so callers add and remove tasks on it directly.
    */
   final ArrayList<BaseTask> getTasks() {
      return this.tasks;
   }
}
