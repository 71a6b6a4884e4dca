/*
 * Holds the Jackson ObjectMapper that package code uses to parse responses.
 */
package com.yy.pomodoro.appmodel;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonModel extends BaseModel{

    ObjectMapper mapper;
}
