/*
 * Runs HTTP work on 3 core threads and up to 6 threads; threads above the core count end after
 * being idle for 30 of the caller's time units. After each run, it takes the task's result and
 * sends it as a message to the registered handler.
 */
package com.duowan.mobile.http;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//网络请求的线程池，执行完的任务交给监听的 Handler
public final class HttpThreadPool extends ThreadPoolExecutor {
    //接收执行完的任务
    private HttpServiceImpl.TaskHandler listener = null;
    
    public HttpThreadPool(TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // The standard ThreadPoolExecutor only adds threads beyond 3 when the given queue refuses
        // a task, so an unbounded queue keeps the pool at 3.
        super(3, 6, 30L, unit, workQueue);
    }

    public final void setListener(HttpServiceImpl.TaskHandler listener) {
        this.listener = listener;
    }
   
    protected final void afterExecute(Runnable run, Throwable throwable) {
        Log.v("DemoHttpService", "afterExecute Enter:");
        
        super.afterExecute(run, throwable);
        
        try {
            // Only work that was submitted as a FutureTask yielding an HttpTask fits this cast.
            // get returns at once because the run has finished. A failed task throws here, the
            // exception is printed, and no message is sent.
            HttpTask task = (HttpTask) ((FutureTask<?>) run).get();
            // If no listener has been set, the finished task is dropped.
            if (listener != null) {
                android.os.Message msg = listener.obtainMessage();
                msg.obj = task;
                listener.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.v("DemoHttpService", "afterExecute Exit:");
    }
}
