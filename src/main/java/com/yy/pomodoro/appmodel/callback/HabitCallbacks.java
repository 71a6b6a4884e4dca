/*
 * Declares the listeners that receive the results of habit operations: templates, joining,
 * fetching, querying, sharing, share users, punching in, ranking and sensitive-word checks. Most
 * of them pair a success method with a failure method that carries an int code and a message.
 * Habit rank instead folds both outcomes into one call with a flag, and punch-in is acknowledged
 * with no data at all.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.jsonresult.Rank;
import com.yy.pomodoro.appmodel.jsonresult.ShareHabitUser;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;

import java.util.List;

/**
 * 习惯回调
 */
public interface HabitCallbacks {
    
    /**
     * 模板回调
     */
    public static interface TemplateListener {
        /**
         * The join and create counts are delivered together with the template list.
         */
        void onTemplateAck(List<SysTemplate> data, long joinCount, long createCount);
        
        void onGetTemplateFailure(int code, String msg);
    }
    
    /**
     * 加入习惯回调
     */
    public static interface HabitJoinListener {
        void onJoinHabitSuccess(UserHabit data);
        
        /**
         * Failure still passes a UserHabit alongside the code and message.
         */
        void onJoinHabitFailure(int code, String msg, UserHabit data);
    }
    
    /**
     * 获取习惯回调
     */
    public static interface HabitGetListener {
        void onGetHabitSuccess(UserHabit data);
        
        /**
         * As with joining, a failure also passes a UserHabit.
         */
        void onGetHabitFailure(int code, String msg, UserHabit data);
    }
    
    /**
     * 习惯查询回调
     */
    public static interface HabitsQueryListener {
        void onQueryHabitsSuccess(List<UserHabit> data);
        
        void onQueryHabitsFailure(int code, String msg);
    }
    
    /**
     * 习惯分享查询回调
     */
    public static interface HabitShareListener {
        void onHabitShareSuccess(int joinCount);
        
        void onHabitShareFailure(int code, String msg);
    }
    
    /**
     * 分享用户查询回调
     */
    public static interface ShareHabitUserListener {
        /**
         * The score arrives in the same call as the user list.
         */
        void onQueryShareHabitUserSuccess(List<ShareHabitUser> data, int score);
        
        void onQueryShareHabitUserFailure(int code, String msg);
    }
    
    /**
     * 习惯打卡
     */
    public static interface HabitPunchListener {
        /**
         * Takes no arguments, so the receiver gets no result or error detail.
         */
        void onHabitPunchAck();
    }
    
    /**
     * 习惯排行榜
     */
    public static interface HabitRankListener {
        /**
         * Success and failure share one callback; check isSuccess before using score, userRank
         * or data.
         */
        void onHabitRankAck(boolean isSuccess, int score, int userRank, List<Rank> data);
    }
    
    public static interface SensitiveWordListener {
        /**
         * Two independent flags are passed rather than a single verdict.
         */
        void onIsSensitiveWord(boolean isNiceWord, boolean isSensitiveWord);
    }
}
