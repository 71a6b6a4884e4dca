/*
 * Response payload with a SysTemplate list plus createCount and joinCount values.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class SysTemplateData extends Data{
    public List<SysTemplate> template;

    public long createCount;

    public long joinCount;
}
