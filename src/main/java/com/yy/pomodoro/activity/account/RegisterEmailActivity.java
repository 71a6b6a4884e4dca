/*
 * Registers an account by email address and password. The accomplish button checks the email
 * locally with EmailValidator, opens a blocking progress dialog, and asks the login service about
 * the address through requestSmsCheck with purpose 1. After success, or any failure other than
 * -10098, the password must contain a non-digit before registerAccount is called. onRegisterSuc
 * then saves the credentials through the app's login manager and closes the activity. A shared
 * TextWatcher enables the button only while the email is non-empty and the password has at least
 * six characters; agreement links are chosen by locale.
 */
package com.yy.pomodoro.activity.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.callback.RegisterCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.model.RegisterResult;
import com.yy.android.independentlogin.model.UserAvatarProfile;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.DigitStringChecker;
import com.yy.pomodoro.util.EmailValidator;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.ProtocolActivity;
import com.yy.pomodoro.widget.TitleBar;

public class RegisterEmailActivity extends BaseFragmentActivity {

	private EditText emailInput;
	private EditText passwordInput;
	private Button accomplishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_email);

		emailInput = (EditText) findViewById(R.id.et_email);
		passwordInput = (EditText) findViewById(R.id.et_password);
		accomplishButton = (Button) findViewById(R.id.btn_accomplish);

		accomplishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The email is trimmed but the password is taken as typed, so leading or trailing
				// spaces count toward its length and content.
				final String email = emailInput.getText().toString()
						.trim();
				final String password = passwordInput
						.getText().toString();

				if (!EmailValidator.isValid(email)) {
					ToastUtils.showToastById(RegisterEmailActivity.this,
							R.string.email_not_valid);
				} else {
					AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(
							RegisterEmailActivity.this, R.string.registering);
					// Runs before the password content rule, so an all-digit password is refused
					// only after this server round trip.
					LoginManager.INSTANCE.requestSmsCheck(email,
							1, new BaseCallback() {

								@Override
								public void onSuc(BaseResult baseResult) {
									// A password made only of digits is refused: "123456" fails
									// and "abc123" passes.
									if (!DigitStringChecker
											.containsNonDigit(password)) {
										AppModel.INSTANCE.getTaskDialogController().dismissProgress();
										ToastUtils
												.showToastById(
														RegisterEmailActivity.this,
														R.string.password_not_valid);
									} else {
										// Email accounts pass empty strings in the two positions
										// where phone registration passes the country code and
										// verify code.
										LoginManager.INSTANCE.registerAccount(
												email, 1,
												password, "", "",
												new UserAvatarProfile(),
												new RegisterCallback() {

													@Override
													public void onSuc(
															BaseResult baseResult) {
														// This path only reports success; saving the
														// credentials and closing the screen happen only in
														// onRegisterSuc.
														AppModel.INSTANCE
																.getTaskDialogController().dismissProgress();
														ToastUtils
																.showToastById(
																		RegisterEmailActivity.this,
																		R.string.register_success);
													}

													@Override
													public void onFail(
															int errCode,
															String resultString) {
														LogUtil.e(
																"login sdk",
																"email register fail, error code is: "
																		+ errCode);
														AppModel.INSTANCE
																.getTaskDialogController().dismissProgress();
														ToastUtils
																.showToast(
																		RegisterEmailActivity.this,
																		resultString);
													}

													@Override
													public void onRegisterSuc(
															RegisterResult regResult) {
														AppModel.INSTANCE
																.getTaskDialogController().dismissProgress();
														ToastUtils
																.showToastById(
																		AppModel.INSTANCE
																				.getContext(),
																		R.string.register_success);
														// Saved before finish, with the untrimmed password
														// exactly as it was registered.
														AppModel.INSTANCE.getLoginManager()
																.saveAccount(email,
																		password);
														finish();
													}
												});
									}
								}

								@Override
								public void onFail(int errCode,
										String resultString) {
									LogUtil.e("login sdk",
											"check email register state fail, error code is: "
													+ errCode);
									AppModel.INSTANCE.getTaskDialogController().dismissProgress();
									if (errCode == -10098) { // 邮箱已被注册
										ToastUtils
												.showToastById(
														RegisterEmailActivity.this,
														R.string.email_registered);
									} else {
										// Any other check failure falls through to the same
										// password rule and registration as the success branch.
										// Change both nested callback chains together.
										if (!DigitStringChecker
												.containsNonDigit(password)) {
											AppModel.INSTANCE.getTaskDialogController()
													.dismissProgress();
											ToastUtils
													.showToastById(
															RegisterEmailActivity.this,
															R.string.password_not_valid);
										} else {
											LoginManager.INSTANCE
													.registerAccount(
															email,
															1,
															password, "", "",
															new UserAvatarProfile(),
															new RegisterCallback() {

																@Override
																public void onSuc(
																		BaseResult baseResult) {
																	AppModel.INSTANCE
																			.getTaskDialogController()
																			.dismissProgress();
																	ToastUtils
																			.showToastById(
																					RegisterEmailActivity.this,
																					R.string.register_success);
																}

																@Override
																public void onFail(
																		int errCode,
																		String resultString) {
																	LogUtil.e(
																			"login sdk",
																			"email register fail, error code is: "
																					+ errCode);
																	AppModel.INSTANCE
																			.getTaskDialogController()
																			.dismissProgress();
																	ToastUtils
																			.showToast(
																					RegisterEmailActivity.this,
																					resultString);
																}

																@Override
																public void onRegisterSuc(
																		RegisterResult regResult) {
																	AppModel.INSTANCE
																			.getTaskDialogController()
																			.dismissProgress();
																	ToastUtils
																			.showToastById(
																					AppModel.INSTANCE
																							.getContext(),
																					R.string.register_success);
																	AppModel.INSTANCE
																			.getLoginManager()
																			.saveAccount(email,
																					password);
																	finish();
																}
															});
										}
									}
								}
							});
				}
			}
		});

		// One watcher serves both fields and acts in onTextChanged, so the button tracks every
		// keystroke.
		emailInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);

		findViewById(R.id.tv_phone_register).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegisterEmailActivity.this,
								RegisterPhoneActivity.class);
						startActivity(intent);
						// This activity finishes after launching phone registration, so back does
						// not return to it.
						finish();
					}
				});

		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
		titleBar.setLeftButton(R.string.back, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView registerProtocolText = (TextView) findViewById(R.id.tv_register_protocol);

		registerProtocolText.setText(Html.fromHtml(getString(R.string.protocol)));
		registerProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerProtocolText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterEmailActivity.this,
						ProtocolActivity.class);
				intent.putExtra("TitleKey",
						getString(R.string.login_protocol));
				intent.putExtra("UrlKey",
						"http://app.example/agreement.html");
				startActivity(intent);

			}
		});

		TextView privacyText = (TextView) findViewById(R.id.tv_private_protocol);

		privacyText.setText(Html.fromHtml(getString(R.string.privacy_policy)));
		privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterEmailActivity.this,
						ProtocolActivity.class);
				String privacyPolicy = getString(R.string.privacy_policy);
				// Same trimming as the fragment: the first character and last two are dropped, so
				// the resource needs at least three characters.
				intent.putExtra("TitleKey",
						privacyPolicy
								.substring(1, privacyPolicy.length() - 2));
				intent.putExtra("UrlKey",
						"http://app.example/agreement-privacy.html");
				startActivity(intent);

			}
		});

		TextView andText = (TextView) findViewById(R.id.tv_and);

		TextView serviceProtocolText = (TextView) findViewById(R.id.tv_service_protocol);

		serviceProtocolText.setText(Html.fromHtml(getString(R.string.service_policy)));
		serviceProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		serviceProtocolText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterEmailActivity.this,
						ProtocolActivity.class);
				String servicePolicy = getString(R.string.service_policy);
				intent.putExtra("TitleKey",
						servicePolicy
								.substring(1, servicePolicy.length() - 2));
				intent.putExtra("UrlKey",
						"http://app.example/agreement-service.html");
				startActivity(intent);

			}
		});

		// Other locales show the privacy and service links with the "and" text; the default locale
		// shows only the agreement link.
		if (LocaleUtils.isOtherLocale()) {
			registerProtocolText.setVisibility(View.GONE);
			privacyText.setVisibility(View.VISIBLE);
			andText.setVisibility(View.VISIBLE);
			serviceProtocolText.setVisibility(View.VISIBLE);
		} else {
			registerProtocolText.setVisibility(View.VISIBLE);
			privacyText.setVisibility(View.GONE);
			andText.setVisibility(View.GONE);
			serviceProtocolText.setVisibility(View.GONE);
		}
		// Sets the initial state once, because the watcher fires only on later edits; with both
		// fields empty the button starts disabled.
		updateAccomplishButton();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateAccomplishButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void updateAccomplishButton() {
		// Example: email "x" with password "12345" stays disabled, and one more character enables
		// it. Length is checked only here, while the digits rule runs after the server call.
		if (emailInput.length() > 0 && passwordInput.length() >= 6) {
			accomplishButton.setEnabled(true);
		} else {
			accomplishButton.setEnabled(false);
		}
	}
}
