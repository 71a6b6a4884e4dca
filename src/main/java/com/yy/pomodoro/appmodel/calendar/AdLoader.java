package com.yy.pomodoro.appmodel.calendar;

import android.content.Context;

/**
 * The calendar's ad loader, made by CalendarModel when it attaches; it keeps the application
 * context that the ads are loaded with.
 */
public final class AdLoader {

    private final Context context;

    public AdLoader(Context context) {
        this.context = context;
    }
}
