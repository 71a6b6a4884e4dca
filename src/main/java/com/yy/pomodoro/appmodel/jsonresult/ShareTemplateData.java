/*
 * Returns the id of a shared template in sid.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class ShareTemplateData extends Data {
    /**
     * 共享模板id
     */
    public int sid;
}
