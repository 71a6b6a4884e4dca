/*
 * Collects a feedback message, checks that it is 5 to 500 characters long and submits it through
 * the feedback reporter, with the log attached when the box is checked. Earlier replies saved in
 * preferences are shown on entry, and a fetch for new replies starts at the same time. Submission
 * results arrive in onSuggestionCallback; fetched replies arrive in onGetSuggestionCallback, which
 * saves them so the next visit can show them before the fetch returns.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.PreferenceStore.CommonPreferenceKey;
import com.yy.pomodoro.appmodel.callback.SuggestionCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.UserReplyData;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

import java.util.List;

public class FeedBackActivity extends BaseFragmentActivity implements SuggestionCallbacks
		.SuggestionListener {

	/**
	 * The submit listener reads this field, so it must be assigned before the title button can be
	 * tapped.
	 */
	EditText feedbackInput;
	private CheckBox uploadLogBox;
	private TextView userReplyText;
	private View userReplyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		TitleBar titleBar = (TitleBar) findViewById(R.id.feed_back_title);
		titleBar.setLeftText(R.string.back, getResources().getColor(R.color.common_text_color),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		titleBar.setRightText(R.string.submit, getResources().getColor(R.color.common_text_color),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The length counts UTF-16 chars. For example, 4 chars gets the minimum
						// toast and 501 gets the maximum toast; 5 through 500 pass.
						String feedback = feedbackInput.getText().toString();
						int inputCount = feedback.length();
						if (inputCount < 5) {
							Toast.makeText(FeedBackActivity.this.getApplicationContext(),
									getString(R.string.str_input_exceed_min, 5),
									Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (inputCount > 500) {
							Toast.makeText(FeedBackActivity.this.getApplicationContext(),
									getString(R.string.str_input_exceed_max, 500),
									Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (uploadLogBox.isChecked()) {
							ConfirmDialog.ConfirmParams params;
							// Without Wi-Fi the log upload first needs confirmation. The positive
							// button re-reads the input text at click time.
							if (!NetworkUtils.isWifiConnected(FeedBackActivity.this)) {
								params = new ConfirmDialog.ConfirmParams();
								params.setPositiveResId(R.string.upload_log_confirm);
								params.setNegativeResId(R.string.cancel);
								params.setMessageResId(R.string.upload_log_without_wifi_prompt);
								params.setCallback(new ButtonCallbacks.ButtonListener() {
									@Override
									public void onPositiveButtonClicked(int which) {
										AppModel.INSTANCE.getTaskDialogController().dismissDialog();
										AppModel.INSTANCE.getFeedbackReporter().submitFeedbackWithLog(feedbackInput.getText().toString());
										AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(FeedBackActivity.this,
												R.string.processing);
									}

									@Override
									public void onNegativeButtonClicked(int which) {
										AppModel.INSTANCE.getTaskDialogController().dismissDialog();
									}
								});
								AppModel.INSTANCE.getTaskDialogController().showDialog(FeedBackActivity.this, params.create());
								return;
							}
							// On Wi-Fi the log is sent straight away.
							AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(FeedBackActivity.this, R.string.processing);
							AppModel.INSTANCE.getFeedbackReporter().submitFeedbackWithLog(feedback);
							return;
						}
						// The box is unchecked, so only the text is sent.
						AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(FeedBackActivity.this, R.string.processing);
						AppModel.INSTANCE.getFeedbackReporter().submitFeedback(feedback);
					}
				}
		);

		feedbackInput = (EditText) findViewById(R.id.et_feed_back);
		uploadLogBox = (CheckBox) findViewById(R.id.cb_upload_log);
		userReplyText = (TextView) findViewById(R.id.tv_user_reply);
		userReplyView = findViewById(R.id.sv_user_reply);

		// 每次进入自动检查有没有需要显示的用户意见回复
		AppModel.INSTANCE.getFeedbackReporter().fetchFeedbackReplies();
		// 显示 user reply
		Object userRelies = PreferenceStore.getValue(this, CommonPreferenceKey.SUGGESTION_FEEDBACK_REPLY,
				new TypeReference<List<UserReplyData>>(){});
		// The stored value comes back untyped. Any exception raised while casting or rendering it
		// is logged, and the rest of the screen stays usable.
		if (userRelies != null) {
			try {
				showUserReplies((List<UserReplyData>) userRelies);
			} catch (Exception e) {
				LogUtil.e("Feedback Activity", "show user reply error");
			}
		}
	}

	// 显示用户回复文本
	private void showUserReplies(List<UserReplyData> replies) {
		// A null or empty list leaves the reply view hidden. The first pass builds entries as
		// "N.feedback\nreply", joined by "\r\n\n"; the second pass colors each number and its
		// feedback.
		if (replies != null && replies.size() > 0) {
			StringBuilder builder = new StringBuilder();
			int index = 1;
			for (UserReplyData data : replies) {
				builder.append(String.valueOf(index));
				builder.append(".");
				builder.append(data.feedback);
				builder.append("\n");
				builder.append(data.reply);
				if (index != replies.size()) {
					builder.append("\r\n\n");
				}
				index++;
			}
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(builder.toString());
			ForegroundColorSpan colorSpan;
			// Offsets are recomputed rather than recorded in the first pass. String.valueOf gives
			// "null" for null fields, matching what StringBuilder.append wrote.
			int start = 0;
			int end = 0;
			index = 1;
			for (UserReplyData data : replies) {
				// Offsets follow the layout built above: the "N." prefix, the feedback, a newline,
				// the reply and, except after the last entry, the separator.
				start = end + String.valueOf(index).length() + 1;
				// Worked example with two entries, each with feedback "abc" and reply "ok". Entry
				// 1 gives start 2 and end 5, and the span covers 0 to 5 ("1.abc"). end then
				// becomes 5+1+2=8, plus 3 for the separator, so 11. Entry 2 starts at 13.
				end = start + String.valueOf(data.feedback).length();
				colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_text_color));
				stringBuilder.setSpan(colorSpan, start - 2, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				end += 1 + String.valueOf(data.reply).length();
				if (index != replies.size()) {
					end += 3;
				}
				index++;
			}
			userReplyText.setText(stringBuilder);
			userReplyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuggestionCallback(boolean result) {
		// Dismisses the processing dialog shown when the feedback was submitted.
		AppModel.INSTANCE.getTaskDialogController().dismissDialog();
		// On success the sent flag is set and the screen closes. On failure the screen stays open
		// with the text intact, so the user can submit again.
		if (result) {
			PreferenceStore.putValue(this, CommonPreferenceKey.SUGGESTION_FEEDBACK_SEND, true);
			ToastUtils.showToastById(this, R.string.thx_for_suggestion);
			finish();
		} else {
			ToastUtils.showToastById(this, R.string.submit_suggestion_error);
		}
	}

	@Override
	public void onGetSuggestionCallback(boolean result, List<UserReplyData> replies) {
		// A failed fetch changes nothing. A successful one clears the sent flag and replaces the
		// stored replies with the fetched list.
		if (result) {
			// 显示
			showUserReplies(replies);
			PreferenceStore.putValue(this, CommonPreferenceKey.SUGGESTION_FEEDBACK_SEND, false);
			PreferenceStore.putValue(this, CommonPreferenceKey.SUGGESTION_FEEDBACK_REPLY, replies);
		}
	}
}
