/*
 * Confirm dialog with a date picker added into its custom frame and capped at today. The params
 * hold a 1-based month, so 3 for March becomes picker index 2. The positive button reports the
 * picked date with 1 added back to the month, then dismisses. onDateChanged snaps any later date
 * back to the date captured when the view was built.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.yy.androidlib.widget.R;

import java.util.Calendar;

public class DatePickerDialog extends ConfirmDialog implements DatePicker.OnDateChangedListener {

	private DatePicker picker;
	private Calendar calendar;
	protected DatePickerDialog.OnDateSetListener listener;

	public interface OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	};
	
	public static final class DatePickerParams extends ConfirmParams {

		protected int year;
		protected int month;
		protected int dayOfMonth;
	}
	
	/**
	 * The cast requires params to be a DatePickerParams.
	 */
	@Override
	public final ConfirmParams getParams() {
		return (DatePickerParams)params;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View datePickerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_date_dialog, null);
		FrameLayout flCustomView = (FrameLayout) view.findViewById(R.id.fl_custom_view);
		flCustomView.addView(datePickerView);

		// Captured once; both the max date and the snap-back in onDateChanged use this moment, not
		// the current time.
		long now = System.currentTimeMillis();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);

		picker = (DatePicker) datePickerView;
		picker.init(((DatePickerParams)params).year, ((DatePickerParams)params).month - 1,
				((DatePickerParams)params).dayOfMonth, this);
		// setMaxDate exists only from API 11; on older releases onDateChanged alone keeps the date
		// in range.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			picker.setMaxDate(now);
		}
		
		final View btnPositive = view.findViewById(R.id.tv_positive);
		// Replaces the click listener ConfirmDialog set, so ButtonListener's positive callback is
		// not called for this button.
		btnPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// Clearing focus lets a value still being edited in the picker's fields take
					// effect before it is read.
					picker.clearFocus();
					listener.onDateSet(picker, picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
				}
				dismiss();
			}
		});
		
		return view;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);
		
		// Dates after today are reset to today
		if(c.after(calendar)) {
			view.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
		}
	}
}
