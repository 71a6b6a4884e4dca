/*
 * Response payload carrying a list of SuccessCount entries under count.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class SuccessCountData extends Data {
    public List<SuccessCount> count;
}
