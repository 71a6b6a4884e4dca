/*
 * Response payload holding a list of Huangli entries, built on the common Data base.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.yy.pomodoro.appmodel.domain.Huangli;

import java.util.List;

public class YearHuangliData extends Data {
    public List<Huangli> hl;
}
