/*
 * Groups two payload types for a New Year activity: one carries the activity's settings, the other
 * reports the outcome of a score submission.
 */
package com.yy.pomodoro.appmodel.jsonresult;

/**
 * 新年活动
 */
public class NewYearActData {

    /**
     * The nested classes are static, so each can be created without an enclosing NewYearActData
     * instance.
     */
    public static class NewYearActInfoData extends Data {
        /**
         * 活动序列号
         */
        public String seq;
        /**
         * 活动开始时间
         */
        public long time;
        /**
         * 活动开始分钟
         */
        public String min;
        /**
         * 活动强制分数
         */
        public long num;
    }

    public static class ScoreReportResult extends Data {
        /**
         * 0:积分不足或者0分，对应着未参与
         * 1:参与活动
         */
        public int status;

        /**
         * 返回得分，但是全部的得分还是需要加上usertemplate的
         */
        public int score;
    }
}
