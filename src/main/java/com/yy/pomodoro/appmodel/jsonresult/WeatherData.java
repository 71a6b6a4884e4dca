/*
 * Holds WeatherDetailData, a Data response that carries pm25, forecast and weather, each as a raw
 * string.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherData {

    public static class WeatherDetailData extends Data {

        public String pm25;

        public String forecast;

        public String weather;
    }
}
