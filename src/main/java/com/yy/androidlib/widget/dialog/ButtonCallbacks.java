/*
 * Declares the listener that confirm dialogs notify of positive and negative button clicks.
 */
package com.yy.androidlib.widget.dialog;

public interface ButtonCallbacks {
	
	interface ButtonListener {
		void onPositiveButtonClicked(int dialogStyle);
		void onNegativeButtonClicked(int dialogStyle);
	}

}
