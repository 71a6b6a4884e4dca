/*
 * Progress dialog that closes itself ten seconds after each resume if it is still showing, then
 * shows the params' message as a long toast. onResume removes any pending timeout before posting a
 * new one, so only one is queued at a time.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class TimeOutProgressDialog extends ProgressDialog {
	
    private Handler handler = new Handler();
	
	@Override
	public void onResume() {
		super.onResume();
		
		handler.removeCallbacks(timeoutTask);
		// 10000 ms, that is ten seconds, counted from the latest resume.
		handler.postDelayed(timeoutTask, 10000);
	}

	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
			
            // Does nothing if the dialog was already dismissed or cancelled.
            if (isShowing()) {
                dismiss();
                Toast toast = Toast.makeText(getActivity(), getParams().getMessage(), Toast.LENGTH_LONG);
                toast.show();
                toast.setGravity(Gravity.CENTER, 0, 0);

                handler.removeCallbacks(timeoutTask);
            }
		}
	};
	
	public final static class TimeOutParams extends DialogParams {
		
		private String message;

		public final String getMessage() {
			return message;
		}
	}

	public final TimeOutParams getParams() {
		return (TimeOutParams)params;
	}
}
