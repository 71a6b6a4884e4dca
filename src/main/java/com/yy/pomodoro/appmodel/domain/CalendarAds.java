/*
 * A calendar ad record that Jackson fills from JSON, ignoring unknown properties, and ORMLite
 * stores as a table row keyed by id. The constructor stamps each new object with the current day,
 * and setAdsTime can replace that stamp.
 */
package com.yy.pomodoro.appmodel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 日历上的广告页
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class CalendarAds implements Serializable {
    @DatabaseField
    public int weight;
    @DatabaseField(id = true, index = true)
    public int id;
    @DatabaseField
    public String url;
    @DatabaseField
    public String title; // 标题
    @DatabaseField
    public String subTitle; // 副标题
    @DatabaseField
    public String url2;
    @DatabaseField
    public String des;
    @DatabaseField
    public String banner;
    @DatabaseField
    public String urlText;
    /**
     * Stored as one serialized column; EventInfo turns each entry into a reminder time in
     * milliseconds.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Long> remindTime;
    /**
     * Indexed under adsTime; holds a yyyyMMdd day string, which is empty only until the
     * constructor overwrites it.
     */
    @DatabaseField(indexName = "adsTime")
    private String time = "";


    public void setAdsTime(String time) {
        this.time = time;
    }

    public CalendarAds() {
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
        this.time=dateFormat.format(new Date());
    }

    /**
     * Returns the same fixed text for every ad, whatever its fields hold.
     */
    public String getShareContent(){return  "\u4e0b\u8f7d\u4e13\u5fc3app\uff0c\u4e0d\u518d\u9519\u8fc7";}
}
