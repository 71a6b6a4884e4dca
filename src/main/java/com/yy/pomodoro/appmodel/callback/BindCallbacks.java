/*
 * Reports how a bind attempt ended through two no-argument methods, one for each outcome.
 */
package com.yy.pomodoro.appmodel.callback;

/**
 * 绑定回调
 */
public interface BindCallbacks {

    /**
     * 绑定结果回调
     */
    public interface BindListener {
        void onBindSuccess();
        
        void onBindFail();
    }
    
}
