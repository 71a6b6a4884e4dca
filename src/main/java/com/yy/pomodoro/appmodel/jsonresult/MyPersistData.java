/*
 * Holds a list of UserTemplate entries on top of the inherited Data fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class MyPersistData extends Data {

    /**
     * 我的连续活动列表
     */
    public List<UserTemplate> template;
}
