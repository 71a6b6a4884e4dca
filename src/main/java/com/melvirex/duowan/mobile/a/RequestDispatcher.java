package com.melvirex.duowan.mobile.a;

import com.melvirex.duowan.mobile.utils.ImLog;
import com.melvirex.duowan.mobile.utils.ThreadPools;

/**
 * The upload queue: each submitted form request becomes a FormSubmitTask run on the shared pool.
 */
public final class RequestDispatcher {
   private static final RequestDispatcher INSTANCE = new RequestDispatcher();

   public static RequestDispatcher getInstance() {
      return INSTANCE;
   }

   private RequestDispatcher() {
   }

   /**
    * Returns the task that runs the request, or null for a request that is not a form.
    */
   public BaseTask submit(UploadModels.Request request) {
      if (!(request instanceof UploadModels.FormRequest)) {
         ImLog.warn(this, "not a form request, dropped: " + request.url);
         return null;
      }
      FormSubmitTask task = new FormSubmitTask();
      task.buildForm(request);
      ThreadPools.getCachedExecutor().execute(task);
      return task;
   }
}
