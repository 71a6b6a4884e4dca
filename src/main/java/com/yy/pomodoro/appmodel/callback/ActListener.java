/*
 * Declares the two listener contracts that receive activity query results: one gets lottery
 * activity data as ActData, the other gets banner activity data as BannerActData.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.appmodel.jsonresult.BannerActData;

/**
 * activity回调
 */
public interface ActListener {

    /**
     * 抽奖act回调接口
     */
    public static interface LotteryActListener {
        void onQueryLotteryActAck(ActData data);
    }
    
    /**
     * banner act回调接口
     */
    public static interface BannerActListener {
        void onQueryBannerActAck(BannerActData data);
    }
    
}
