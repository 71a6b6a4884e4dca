package com.yy.pomodoro.appmodel.core;

import com.yy.pomodoro.appmodel.AppModule;

/**
 * Base class of the core app modules; not to be instanced.
 */
public abstract class AppCoreModule extends AppModule {
}
