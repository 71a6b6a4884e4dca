/*
 * Lets the user edit a habit's name or alias and hands the edited habit back to the caller. The
 * habit arrives as the serialized "UserHabit" extra and returns under the same key. A single
 * editable field feeds one of two habit fields. It holds the name while the habit is in its first
 * naming step (create set, sid 0, no template for tid), and the alias otherwise. Saving non-empty
 * text starts an asynchronous sensitive-word check. Its answer in onIsSensitiveWord decides
 * whether the habit is returned, while empty text is returned at once.
 */
package com.yy.pomodoro.activity.habit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

public class HabitNameSettingActivity extends BaseFragmentActivity implements
HabitCallbacks.SensitiveWordListener {

	/** input views */
	private EditText nameInput;
	/**
	 * The save handler reads only this field; nameInput is written here but never read.
	 */
	private EditText remarkInput;

	private ImageView deleteButton;

	/**
	 * Edited in place by the save handler and sent back unchanged in identity by
	 * returnHabitResult.
	 */
	private UserHabit habit;

	/**
	 * Keeps the delete button visible exactly while the field has text; it also fires for
	 * setText("") from the delete button.
	 */
	private TextWatcher remarkWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 清空备注event
			if (s.length() != 0) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_habit_name_setting);
		habit = (UserHabit) this.getIntent().getSerializableExtra("UserHabit");
		if (habit == null) {
			// Finishing before any view lookup leaves the view fields null, so nothing below may
			// run.
			finish();
			return;
		}
		TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
		tb.setLeftButton(R.string.cancel, 0, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tb.setRightButton(R.string.save, 0, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty input skips the sensitive-word check. It blanks the name if there is no
				// name yet or the field holds the name, otherwise it clears only the alias.
				if (EmptyCheck.isEmpty(remarkInput.getText().toString())) {
					if (EmptyCheck.isEmpty(habit.name) || (habit.create && habit.sid == 0
							&& !AppModel.INSTANCE.getHabitManager().hasTemplate(habit.tid))) {
						habit.name = "";
					} else {
						habit.alias = "";
					}
					returnHabitResult();
				} else {
					// This test must match the one used when filling the fields further down, or
					// the text is saved into a different field than it was loaded from.
					if (!habit.create || habit.sid != 0
							|| AppModel.INSTANCE.getHabitManager().hasTemplate(habit.tid)) {
						// 备注习惯
						habit.alias = remarkInput.getText().toString();
					} else {
						// 更改习惯名称
						habit.name = remarkInput.getText().toString();
					}

					// The checked text is the two fields joined, e.g. name "Run" and alias "daily"
					// give "Rundaily". The habit is already modified even if the check later
					// rejects it.
					AppModel.INSTANCE.getHabitManager().checkSensitiveWord(
							habit.name + habit.alias);
				}

			}
		});
		nameInput = (EditText) findViewById(R.id.et_habit_name);
		remarkInput = (EditText) findViewById(R.id.et_habit_remark);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);

		// 名字不能超过15个字符
		InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(15)};
		// TextView.setText also runs input filters, so a stored name or alias longer than 15
		// characters is cut when loaded below.
		remarkInput.setFilters(filters);

		if (EmptyCheck.isEmpty(habit.name)) {
			nameInput.setText("");
			remarkInput.setText("");
		} else {
			if (!habit.create || habit.sid != 0
					|| AppModel.INSTANCE.getHabitManager().hasTemplate(habit.tid)) {
				nameInput.setText(habit.name);
				remarkInput.setText(habit.alias);
			} else {
				// 当习惯处于第一步设置全名字阶段 并且不存在于热门习惯列表
				nameInput.setText("");
				remarkInput.setText(habit.name);
				remarkInput.setSelection(habit.name.length());
			}
		}
		// The watcher is attached only after the initial text is set. The delete button's first
		// state therefore comes from this check of the initial text, not from the watcher.
		if (remarkInput.getText().length() > 0) {
			remarkInput.setSelection(remarkInput.getText().length());
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		remarkInput.addTextChangedListener(remarkWatcher);
		remarkInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

				boolean isDelete = false;
				// A delete key on an empty field is consumed and explained by a toast; with text
				// present it returns false and normal deletion proceeds.
				if (remarkInput.getText() != null && remarkInput.getText().length() <= 0 && keyCode == KeyEvent.KEYCODE_DEL) {
					isDelete = true;
					ToastUtils.showToastById(HabitNameSettingActivity.this, R.string.can_not_del);
				}
				return isDelete;
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				remarkInput.setText("");
				deleteButton.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Reached from the empty-input save path and from a passed sensitive-word check;
	 * NAME_RESULT_CODE tells the caller which field was edited.
	 */
	private void returnHabitResult() {
		ToastUtils.showToastById(getApplicationContext(), R.string.habit_name_input_save_suc);
		Intent intent = new Intent();
		intent.putExtra("UserHabit", habit);
		setResult(HabitCreateOrSettingActivity.NAME_RESULT_CODE.intValue(), intent);
		finish();
	}

	@Override
	public void onIsSensitiveWord(boolean success, boolean isSensitive) {
		if (success) {
			if (isSensitive) {
				ToastUtils.showToastById(getApplicationContext(),
						R.string.habit_name_input_is_sensitive);
			} else {
				returnHabitResult();
			}
		} else {
			ToastUtils.showToastById(getApplicationContext(),
					R.string.sensitive_net_error_tip);
		}
	}
}
