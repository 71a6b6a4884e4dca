package com.yy.pomodoro.appmodel;

import com.yy.pomodoro.util.EmptyCheck;

/**
 * Which share targets may be used while a focus runs: those that open no other app (no package)
 * and the apps on the focus white list.
 */
public final class ShareTypeUtil {

	private ShareTypeUtil() {
	}

	public static boolean isAlwaysAllowed(String packageName) {
		return EmptyCheck.isEmpty(packageName) || TaskManager.isWhiteListed(packageName);
	}
}
