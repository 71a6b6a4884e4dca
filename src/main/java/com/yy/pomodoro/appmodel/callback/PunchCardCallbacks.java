/*
 * Reports a punch-card attempt as an int result code plus a reason string.
 */
package com.yy.pomodoro.appmodel.callback;

/**
 * 打卡回调
 */
public interface PunchCardCallbacks {

    /**
     * 打卡结果监听器
     */
    public interface PunchCardListener {
        void onPunchCard(int result, String reason);
        
    }
}
