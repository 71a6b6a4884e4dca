/*
 * Plain pair of plant type and success count, with no JSON annotations.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class SuccessCount{
    public int plantType;
    public int successCount;
}
