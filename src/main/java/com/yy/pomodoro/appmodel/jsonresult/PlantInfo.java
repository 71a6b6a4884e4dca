/*
 * A plant type with its success count, read from JSON ignoring unknown fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlantInfo {
    public int plantType;
    public int successCount;
}
