/*
 * Declares the listeners through which activity queries report back: one for the lottery activity
 * state and one for banner activity data.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.appmodel.jsonresult.BannerActData;

public interface ActQueryCallbacks {
    interface LotteryActCallback {
        /**
         * 抽奖活动状态查询结果回调
         */
        void onQueryLotteryActAck(ActData act);
    }

    interface BannerActCallback {
        void onQueryBannerActAck(BannerActData data);
    }
}
