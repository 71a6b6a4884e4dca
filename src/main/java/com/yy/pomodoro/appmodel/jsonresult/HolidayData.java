/*
 * Response payload mapping string keys to integers in the day map.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.HashMap;

public class HolidayData extends Data {
    public HashMap<String, Integer> day;
}
