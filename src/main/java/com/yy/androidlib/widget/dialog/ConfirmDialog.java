/*
 * Confirm dialog with an optional message and up to two buttons, built from ConfirmParams. Each
 * text comes from its string resource id when that id is positive, otherwise from the plain
 * string, and a null text hides its view. A click calls the resolved ButtonListener with the
 * params' dialogStyle and then dismisses. ConfirmParams.create ties a params object to a new
 * dialog and stores it in the arguments.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.R;
import com.yy.androidlib.widget.dialog.ButtonCallbacks.ButtonListener;

public class ConfirmDialog extends BaseDialog {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_confirm_dialog_fragment, container, false);

		final TextView btnNegative = (TextView) view.findViewById(R.id.tv_negative);
		final TextView btnPositive = (TextView) view.findViewById(R.id.tv_positive);
		final View separatorOk = view.findViewById(R.id.ok_separator);
		final View separatorMessage = view.findViewById(R.id.message_separator);
		
		// A resource id above zero wins over negativeText; with neither, the negative button and
		// its separator are hidden.
		final String btnNegativeText = getParams().negativeResId > 0 ? getString(getParams().negativeResId) : 
			getParams().negativeText;
		if(btnNegativeText == null) {
			btnNegative.setVisibility(View.GONE);
			separatorOk.setVisibility(View.GONE);
		} else {
			btnNegative.setText(btnNegativeText);
			 
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getButtonListener() != null) {
						// The listener is resolved at click time, not when the view is built.
						getButtonListener().onNegativeButtonClicked(params.dialogStyle);
					}
					dismiss();
				}
			});
		}
		
		final String btnPositiveText = getParams().positiveResId > 0 ?
				getString(getParams().positiveResId) : getParams().positiveText;	
		if(btnPositiveText == null) {
			btnPositive.setVisibility(View.GONE);
		} else {
			btnPositive.setText(btnPositiveText);

			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getButtonListener() != null) {
						getButtonListener().onPositiveButtonClicked(params.dialogStyle);
					}
					dismiss();
				}
			});
		}

		final String message = getParams().messageResId > 0 ? getString(getParams().messageResId) : 
			getParams().message;
		final TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		if(message == null) {
			tvMessage.setVisibility(View.GONE);
		} else {
			tvMessage.setText(message);
		}
		
		// The separator above the buttons is kept while at least one button shows.
		if(btnPositiveText == null && btnNegativeText == null) {
			separatorMessage.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Picks the listener in this order: the callback in params; else the target fragment if one is
	 * set, or null if that fragment is not a ButtonListener; else the activity if it is one.
	 */
	protected final ButtonListener getButtonListener() {
		return getParams().getCallback() != null ? getParams().getCallback() : (getTargetFragment() != null
                ? (getTargetFragment() instanceof ButtonListener ? (ButtonListener) getTargetFragment() : null)
                : (getActivity() instanceof ButtonListener ? (ButtonListener) getActivity() :
                null));
	}

	/**
	 * The cast requires params to be a ConfirmParams or a subclass.
	 */
	public ConfirmParams getParams() {
		return (ConfirmParams)params;
	}
	
	public static class ConfirmParams extends DialogParams {
        
        protected String message;
		protected String positiveText;
		protected String negativeText;
		protected int messageResId;
		protected int positiveResId;
		protected int negativeResId;
		/**
		 * Transient, so it does not survive a restore from the arguments; getButtonListener then
		 * falls back to the target fragment or the activity.
		 */
		protected transient ButtonListener callback;

		public final ConfirmParams setPositiveResId(int positiveResId) {
			this.positiveResId = positiveResId;
			return this;
		}
		
		public final ConfirmParams setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public final ConfirmParams setMessageResId(int messageResId) {
			this.messageResId = messageResId;
			return this;
		}
		
		public final ConfirmParams setNegativeResId(int negativeResId) {
			this.negativeResId = negativeResId;
			return this;
		}

        public final ConfirmParams setCallback(ButtonListener callback) {
            this.callback = callback;
            return this;
        }

        public final ButtonListener getCallback() {
            return callback;
        }

		/**
		 * The dialog holds this same params object, so later changes to it reach the dialog. A
		 * dialog the system recreates gets them back from its arguments, without the callback.
		 */
		public final ConfirmDialog create() {
			ConfirmDialog dialog = new ConfirmDialog();
			dialog.params = this;
			Bundle arguments = new Bundle();
			// Stored under PARAMS so BaseDialog.onCreate can read it back when params is null.
			arguments.putSerializable(PARAMS, this);
			dialog.setArguments(arguments);
			return dialog;
		}
	}
}
