package com.yy.pomodoro.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard for an input view or for whatever view has focus in an
 * activity.
 */
public final class KeyboardUtils {

	private KeyboardUtils() {
	}

	private static InputMethodManager getManager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Focuses the view and asks for the keyboard on it.
	 */
	public static void showSoftInput(Context context, View view) {
		view.requestFocus();
		getManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, View view) {
		getManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		showSoftInput(context, view);
	}

	public static void hideKeyboard(View view) {
		hideSoftInput(view.getContext(), view);
	}

	/**
	 * Hides the keyboard of the activity's focused view, if any.
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		hideSoftInput(activity, view);
	}
}
