package com.yy.pomodoro;

import org.robolectric.annotation.Implements;

import android.app.WallpaperManager;

/**
 * Host fix: Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks, so on SDK 35 it cannot
 * load and any screen that asks for the WallpaperManager fails. This empty shadow stands in its place (set for all
 * tests in robolectric.properties), and the framework's own WallpaperManager code runs.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
}
