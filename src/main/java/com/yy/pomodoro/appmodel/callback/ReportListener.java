/*
 * Tells the listener whether a report succeeded, with no further detail.
 */
package com.yy.pomodoro.appmodel.callback;

/**
 * 举报回调
 */
public interface ReportListener {

    void onReportSuccess();
        
    void onReportFail();
    
}
