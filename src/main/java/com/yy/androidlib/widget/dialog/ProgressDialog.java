/*
 * Progress dialog that shows the params title as its message text when a title is set.
 * ProgressParams.build creates the dialog, turns off cancel on outside touch and hands over the
 * same params object. Unlike ConfirmParams.create, it puts nothing in the arguments.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

public class ProgressDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_progress_dialog, null);
        final TextView messageTextView = (TextView)view.findViewById(R.id.tv_message);

        if(params.getTitle() != null) {
            messageTextView.setText(params.getTitle());
        }

        return view;
    }

	public final static class ProgressParams extends DialogParams {
		
		public final ProgressDialog build() {
			ProgressDialog progressDialog = new ProgressDialog();
			disableCanceledOnTouchOutside();
			progressDialog.params = this;
			return progressDialog;
		}
	}
}
