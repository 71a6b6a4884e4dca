/*
 * Confirms a phone registration by checking the SMS code and then creating the account. onSubmit
 * shows a blocking progress dialog and verifies the typed code for the inherited country code and
 * number. On success it validates the password, then calls registerAccount with the verify code
 * returned by the check. A completed registration logs in with the password and closes the host
 * activity. Failures dismiss the dialog and show the server message; a wrong code also clears the
 * code field.
 */
package com.yy.pomodoro.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.callback.CheckCallback;
import com.yy.android.independentlogin.callback.RegisterCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.model.CheckResult;
import com.yy.android.independentlogin.model.RegisterResult;
import com.yy.android.independentlogin.model.UserAvatarProfile;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

public class PhoneRegisterConfirmFragment extends VerifySmsFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onSubmit() {
		AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(getActivity(),
				R.string.registering);
		// Trimmed so spaces around a pasted code are not sent.
		final String theVerifyCode = smsCodeInput.getText().toString().trim();
		// The account id is the country code followed directly by the number; the same purpose
		// value 0 is used here, in registerAccount and in onResend.
		LoginManager.INSTANCE.verifySmsCode(countryCode + phoneNumber, 0,
				theVerifyCode, new CheckCallback() {

					@Override
					public void onCheckSuc(CheckResult checkResult) {
						if (validatePassword()) {
							final String password = passwordInput
									.getText().toString();
							// Passes on the verify code returned in checkResult rather than the
							// typed text.
							LoginManager.INSTANCE.registerAccount(countryCode
									+ phoneNumber, 0, password, countryCode,
									checkResult.getVerifyCode(),
									new UserAvatarProfile(),
									new RegisterCallback() {

										@Override
										public void onSuc(BaseResult baseResult) {
											AppModel.INSTANCE
													.getTaskDialogController().dismissProgress();
										}

										@Override
										public void onFail(int errCode,
												String resultString) {
											LogUtil.e("login sdk",
													"phone register fail, error code is: "
															+ errCode);
											AppModel.INSTANCE
													.getTaskDialogController().dismissProgress();
											ToastUtils
													.showToast(
															AppModel.INSTANCE
																	.getContext(),
															resultString);

										}

										@Override
										public void onRegisterSuc(
												RegisterResult regResult) {
											// Login is requested before the host activity is
											// finished, while this fragment is still attached.
											loginWithPassword();
											AppModel.INSTANCE
													.getTaskDialogController().dismissProgress();
											getActivity().finish();
										}
									});

						}
					}

					@Override
					public void onSuc(BaseResult baseResult) {
						// An intermediate success only refreshes the dialog; it stays open until a
						// register callback or a failure dismisses it.
						AppModel.INSTANCE.getTaskDialogController().refreshProgress();

					}

					@Override
					public void onFail(int errCode, String resultString) {

						AppModel.INSTANCE.getTaskDialogController().dismissProgress();
						switch (errCode) {
						case -10089://校验码不正确
							ToastUtils
									.showToastById(
											AppModel.INSTANCE.getContext(),
											R.string.verify_error);
							// A wrong code clears the field and refocuses it for re-entry; other
							// errors keep the input and show the server text.
							smsCodeInput.setText("");
							smsCodeInput.requestFocus();
							break;
						default:
							ToastUtils.showToast(
									AppModel.INSTANCE.getContext(),
									resultString);
						}

					}

				});

	}

	@Override
	public final void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle(getString(R.string.register));

		titleBar.setLeftButton(R.string.back, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes through the activity so its own back handling applies.
				getActivity().onBackPressed();
			}
		});

	}

	@Override
	public final void onResend() {
		// Requests a new code for the same concatenated number with the same purpose as
		// registration.
		LoginManager.INSTANCE.requestSmsCode(countryCode + phoneNumber, 0,
				new BaseCallback() {

					@Override
					public void onSuc(BaseResult baseResult) {
					}

					@Override
					public void onFail(int errCode, String resultString) {

					}
				});

	}
}
