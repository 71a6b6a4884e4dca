/*
 * JSON shape of current conditions for one place: temperature range and humidity, wind speed and
 * direction, coordinates, country with sunrise and sunset times, and a list of weather
 * descriptions. Each nested class ignores unknown fields, so responses with extra data still
 * parse.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherTodayData {

    public Main main;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Main {

        public float temp;

        public float temp_min;

        public float temp_max;

        public int humidity;
    }

    public Wind wind;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Wind {
        public float speed;
        public float deg;
    }

    public Coord coord;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Coord {
        public double lat;
        public double lon;
    }

    public Sys sys;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Sys {
        public double message;
        public String country;
        public long sunrise;
        public long sunset;
    }

    public List<Weather> weather;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Weather {
        public String icon;

        public String description;
    }
}
