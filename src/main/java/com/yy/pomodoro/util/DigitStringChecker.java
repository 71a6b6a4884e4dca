package com.yy.pomodoro.util;

public final class DigitStringChecker {
	/**
	 * Lengths outside 6 to 20 return false even if non-digits are present; "12a" gives false.
	 */
	public static boolean containsNonDigit(String input) {
		final int inputLen = input.length();

		// If input has length less than 6 or great than 20, fail immediately
		if (inputLen < 6 || inputLen > 20) {
			return false;
		}

		// Check if input contains non-digit.
		for (int i = 0; i < inputLen; ++i) {
			final char ch = input.charAt(i);
			if (ch<'0' || ch>'9') {
				return true;
			}
		}

		return false;
	}
}
