/*
 * Weather summary for one city, kept as an ORMLite table row and filled from JSON that may carry
 * extra fields.
 */
package com.yy.pomodoro.appmodel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Weather implements Serializable {

    /**
     * icon is the primary key, so two rows with the same icon cannot both be stored.
     */
    @DatabaseField(id = true, index = true)
    public String icon;

    @DatabaseField
    public String aqi;

    @DatabaseField
    public String city;

    @DatabaseField
    public String temp;

    @DatabaseField
    public String description;

    @DatabaseField
    public String maxTemp;

    @DatabaseField
    public String minTemp;

    @DatabaseField
    public String nextDayDescription;
}
