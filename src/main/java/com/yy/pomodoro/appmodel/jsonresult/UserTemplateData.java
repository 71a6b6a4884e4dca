/*
 * A response payload carrying one UserTemplate in its template field.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class UserTemplateData extends Data {
    public UserTemplate template;
}
