/*
 * One banner entry with numeric id, image, title and url, as a Data subtype.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class BannerAct extends Data {
    public int id;

    public String image;

    public String title;

    public String url;
}
