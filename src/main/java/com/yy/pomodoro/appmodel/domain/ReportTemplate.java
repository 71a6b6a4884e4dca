/*
 * Holds one report template's tid, time list, week list and rid, built empty or copied from a
 * UserTemplate server result, whose lists it shares by reference.
 */
package com.yy.pomodoro.appmodel.domain;

import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;

import java.util.ArrayList;
import java.util.List;

public class ReportTemplate {

    public int tid;

    public List<String> time;

    public List<Integer> week;

    public int rid;

    public boolean del;

    public ReportTemplate() {
        tid = 0;
        time = new ArrayList<String>();
        week = new ArrayList<Integer>();
        rid = 0;
        del = false;
    }

    public ReportTemplate(UserTemplate serverResult) {
        tid = serverResult.tid;
        time = serverResult.time;
        week = serverResult.week;
        rid = serverResult.rid;
        // A server state of -1 marks the template deleted; any other state leaves del false.
        del = serverResult.state == -1;
    }

}
