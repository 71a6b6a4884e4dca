/*
 * JSON shape of a multi-day forecast: a list of entries, each with a time value, a minimum and
 * maximum temperature, and a list of weather descriptions. Every level ignores unknown fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherForecastData {

    public List<WeatherForecast> list;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WeatherForecast {

        public long dt;

        public Temp temp;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Temp {

            public float min;

            public float max;
        }

        public List<WeatherDescription> weather;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class WeatherDescription {
            public String icon;

            public String description;
        }
    }
}
