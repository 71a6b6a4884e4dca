/*
 * Declares a listener that is told only whether a report succeeded or failed.
 */
package com.yy.pomodoro.appmodel.callback;

public interface ReportCallback {
    
    void onReportSuccess();
    
    void onReportFail();

}
