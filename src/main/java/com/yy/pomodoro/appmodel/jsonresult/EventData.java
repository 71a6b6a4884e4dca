/*
 * Response payload carrying a list of EventInfo items under item.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.util.List;

public class EventData extends Data {
    public List<EventInfo> item;
}
