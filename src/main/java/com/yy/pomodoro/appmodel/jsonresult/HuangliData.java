/*
 * Response payload wrapping a single Huangli object in the hl field.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.yy.pomodoro.appmodel.domain.Huangli;

public class HuangliData extends Data {
    public Huangli hl;
}
