/*
 * Declares the listener interfaces through which app-model code reports results: record and
 * statistics updates, nickname and ranking replies, user changes and plant unlock states. Each
 * interface only fixes method signatures and passes its results as arguments.
 */
package com.yy.pomodoro.appmodel.callback;

import android.util.SparseBooleanArray;

import com.yy.pomodoro.appmodel.jsonresult.Rank;
import com.yy.pomodoro.util.DateUtils2;

import java.util.List;
import java.util.Map;

public interface AppCallbacks {
    interface UploadCallback {
        void onUploadSuccess();
    }
    
    /**
     * 界面刷新所需要的数据更新回调<br>
     * 
     */
    interface RecordUpdatedCallback {
        void onRecordUpdated();
    }
    
    interface AnalyzeCallback {
        /**
         * Gives the analysed time range as two longs, together with the success and failure counts
         * within it.
         */
        void onAnaylzeResult(long rangeStart, long rangeEnd, int successCount, int failureCount);
        
        void onTodaySuccess(int todayCount);
        
        void onTotalSuccess(int totalCount);
    }

    interface StatisticsCallback {
        void onWeekSuccessStatistics(DateUtils2.WeekRange range, int[] rates);
        
        void onTimeDistributionStatistics(DateUtils2.WeekRange range, Map<String, Integer> distributionMap);
    }

    /**
     * 用户获取昵称请求返回时, 会进行回调
     */
    interface NickQueryCallback {
        void onQueryNickResult(boolean succ, String nick);
    }
    
    /**
     * 用户编辑昵称, 服务器返回时, 会进行回调
     */
    interface NickEditCallback {
        void onEditNickSuccess();

        void onEditNickFailure(String msg);
    }

    interface RankingCallback {
        /**
         * Success and failure share one method. The list, score and user rank come with the succ flag.
         */
        void onRanking(boolean succ, List<Rank> ranks, int score, int userRank);
    }
    
    interface UserChangedCallback {
        void onUserChanged();
    }

    /**
     * 首次执行时间回调
     * 
     *
     */
    interface FirstRecordCallback {
        void onFirstRecordTime(long firstRecordTime);
    }
    
    interface PineAppleCallback {
        void onPineAppleStatusAck(boolean status);
    }

    interface PlantUnlockCallback {

        /**
         * Unlock flags are keyed by an int id. A failed lookup goes to onQueryUnlockStateFailure
         * instead, with a reason code and a message.
         */
        void onPlantUnlockStates(SparseBooleanArray unlockStates);

        void onQueryUnlockStateFailure(int reason, String msg);
    }
}
