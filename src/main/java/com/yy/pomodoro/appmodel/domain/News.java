/*
 * A news item parsed by Jackson and stored by ORMLite keyed by id; weight is kept as text here,
 * unlike the int weight in CalendarAds.
 */
package com.yy.pomodoro.appmodel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 新闻
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class News implements Serializable {
    @DatabaseField(id = true, index = true)
    public int id;
    @DatabaseField
    public String weight;
    @DatabaseField
    public long time; // 新闻时间
    @DatabaseField
    public String content;
}
