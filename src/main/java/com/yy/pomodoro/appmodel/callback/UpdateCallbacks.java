package com.yy.pomodoro.appmodel.callback;

/**
 * 升级回调
 */
public interface UpdateCallbacks {

    /**
     * 升级监听器
     */
    public interface UpdateListener {
        /**
         * 升级出错
         */
        public void onUpdateError();
        
        /**
         * 升级apk url
         */
        public void onUpdateAPkUrl();
        
        /**
         * 不需要升级
         */
        public void onUpdateNoNeed();
        
        /**
         * 快照回调
         */
        public void onSnapshot(int from, String to);
    }
    
}
