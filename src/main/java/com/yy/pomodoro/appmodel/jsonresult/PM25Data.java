/*
 * JSON air-quality reading: area, PM2.5 value and AQI, ignoring unknown fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PM25Data {

    public String area;

    public int pm2_5;

    public int aqi;
}
