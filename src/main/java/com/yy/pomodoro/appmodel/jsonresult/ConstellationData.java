/*
 * Data response that carries one Constellation under the key cons.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.yy.pomodoro.appmodel.domain.Constellation;

public class ConstellationData extends Data {
    public Constellation cons;
}
