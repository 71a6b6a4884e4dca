/*
 * Declares the listener contracts for statistics and related user data: weekly success counts,
 * time distribution, rankings, nickname query and edit, plant unlock states, first record time,
 * uploads, analysis results and record updates. Each one is a separate nested interface. Results
 * arrive as plain values, arrays, maps, lists or a SparseBooleanArray rather than through a shared
 * result type.
 */
package com.yy.pomodoro.appmodel.callback;

import android.util.SparseBooleanArray;

import com.yy.pomodoro.appmodel.jsonresult.Rank;
import com.yy.pomodoro.util.DateUtils2;

import java.util.List;
import java.util.Map;

/**
 * 统计回调
 */
public interface StatisticsCallbacks {

    /**
     * 统计回调
     */
    public interface StatisticsListener {
        /**
         * The week's data comes as an int array, together with the week range it covers.
         */
        void onWeekSuccessStatistics(DateUtils2.WeekRange weekStat, int[] data); 

        /**
         * Values are keyed by string and cover the given week range.
         */
        void onTimeDistributionStatistics(DateUtils2.WeekRange timeStat, Map<String, Integer> data);
    }
    
    /**
     * 排名回调
     */
    public interface RankingListener {
        /**
         * One method serves every ranking; isFriendRanking tells whether the list is the friend
         * ranking.
         */
        void onRanking(boolean isFriendRanking, List<Rank> data, int score, int userRank);
    }

    /**
     * 菠萝状态回调
     */
    public interface PineAppleListener {
        void onPineAppleStatusAck(boolean isEnabled);
    }
    
    /**
     * 昵称查询回调
     */
    public interface NickQueryListener {
        void onQueryNickResult(boolean success, String nickname);
    }
    
    /**
     * 昵称编辑监听器
     */
    public interface NickEditListener {
        void onEditNickSuccess();
        
        void onEditNickFailure(String reason);
    }
    
    
    /**
     * 解锁查询监听器
     */
    public interface PlantUnlockListener {
        void onPlantUnlockStates(SparseBooleanArray unlockStates);
        
        /**
         * Failure carries a result code and an error message in place of the states.
         */
        void onQueryUnlockStateFailure(int resultCode, String errorMsg);
    }
    
    /**
     * 第一次记录时间监听器
     */
    public interface FirstRecordListener {
        void onFirstRecordTime(long firstRecordTime);
    }
    
    /**
     * 用户改变监听器 
     */
    public interface PlantUserChangeListener {
        void onUserChanged();
    }
    
    /**
     * 上传监听器
     */
    public interface UploadListener {
        void onUploadSuccess();
    }
    
    /**
     * 分析监听器
     */
    public interface AnalysisListener {
        void onAnaylzeResult(long startTime, long endTime, int totalPlants, int successPlants);
        
        void onTodaySuccess(int totalSuccess);
        
        void onTotalSuccess(int totalSuccess);
    }
    
    /**
     * 记录更新监听器 
     */
    public interface RecordUpdateListener {
        void onRecordUpdated();
    }
}
