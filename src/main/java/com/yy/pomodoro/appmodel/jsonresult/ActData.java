/*
 * Response payload describing one entry: title, icon, url and an open flag.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class ActData extends Data {
    public String title;

    public String icon;

    public String url;

    public boolean open;
}
