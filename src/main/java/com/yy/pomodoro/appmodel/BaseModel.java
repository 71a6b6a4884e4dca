package com.yy.pomodoro.appmodel;

/**
 * The modules written against the later name of the module base; the same base as AppModule.
 */
public abstract class BaseModel extends AppModule {
}
