/*
 * Data response that carries a list of News items under key news.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.yy.pomodoro.appmodel.domain.News;

import java.util.List;

public class NewsData extends Data {
    public List<News> news;
}
