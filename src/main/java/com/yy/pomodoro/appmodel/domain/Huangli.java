/*
 * One day's almanac entry, parsed by Jackson and stored by ORMLite keyed by the numeric date,
 * holding the good and bad activity text; toString joins the three fields.
 */
package com.yy.pomodoro.appmodel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 黄历
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Huangli implements Serializable {
    @DatabaseField(id = true, index = true)
    public long date;
    @DatabaseField
    public String good; // 宜
    @DatabaseField
    public String bad; // 忌

    @Override
    public String toString() {
        return "date:" + String.valueOf(date) + ",good:" + this.good + "bad:" + this.bad;
    }
}
