package com.yy.androidlib.widget.dialog;

/**
 * Subclasses start with default DialogParams, so params is never null in onCreate or onStart.
 */
public abstract class CustomDialog extends BaseDialog {
	
	public CustomDialog() {
		params = new DialogParams();
	}
}
