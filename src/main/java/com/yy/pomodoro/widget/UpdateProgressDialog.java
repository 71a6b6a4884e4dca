package com.yy.pomodoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.pomodoro.R;

/**
 * The download progress of a self-update: a bar and the percentage. It is shown from the
 * application context while the download runs, so it is an overlay window.
 */
public final class UpdateProgressDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView progressText;

	public UpdateProgressDialog(Context context) {
		super(context);
	}

	/** Builds the content; call once before show(). */
	public void prepare() {
		setTitle(R.string.update_downloading_title);
		setCancelable(false);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressText = new TextView(getContext());
		layout.addView(progressBar);
		layout.addView(progressText);
		setContentView(layout);
		if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else if (getWindow() != null) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setProgress(0);
	}

	/** The percentage done, 0 to 100. */
	public void setProgress(int percent) {
		progressBar.setProgress(percent);
		progressText.setText(getContext().getString(R.string.update_downloading_progress, percent));
	}
}
