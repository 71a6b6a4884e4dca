/*
 * Holds the per-request data shared by the update steps: the UpdateInfo and a progress state that
 * starts at -1.
 */
package com.yy.update;

import android.content.Context;

/**
 * 一次更新请求过程数据
 * 
 * 状态值定义：
 * -1为初始值
 * 
 */
public final class UpdateTask {

    public static class BaseTask {
        public UpdateInfo info;
        /**
         * Volatile so that a state written on one thread is seen by checks made on another.
         */
        public volatile int state = -1;
    }

    public static final class ContextTask extends BaseTask {
        public Context context;
 
        public ContextTask(UpdateConfig config) {
            this.context = config.context;
            info = new UpdateInfo();
            info.config = new UpdateInfo.ConfigSnapshot(config);
        }
    }

}
