/*
 * Carries the downloaded PersistRecord entries on top of the inherited Data fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class PersistRecordData extends Data {

    /**
     * 下载到的活动记录
     */
    public List<PersistRecord> record;
}
