/*
 * Declares two listener contracts. One follows a GPUImage filter as it is changed, cancelled or
 * confirmed; the other receives ActData for an activity status.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.jsonresult.ActData;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 滤镜回调接口
 */
public interface FilterCallbacks {

    /**
     * 滤镜回调
     */
    public interface FilterListener {
        void onFilterChanged(GPUImageFilter filter);
        
        void onFilterCancel();
        
        void onFilterConfirm();
    }
    
    /**
     * 活动状态回调
     */
    public interface GoddessActListener {
        void onGoddessStatusAct(ActData actData);
    }
    
}
