/*
 * Re-verifies an existing account by SMS. A code is requested as soon as the view exists. On
 * submit it shows a non-cancelable progress dialog and checks the typed code with the SDK. It then
 * registers the account with the password and the verify code returned by the check, and logs in
 * with the typed password. Finally it saves the account with the password returned by the register
 * call. Failures show a toast and dismiss the dialog. The login callbacks toast and close the
 * activity, and the report callbacks only log.
 */
package com.yy.pomodoro.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.callback.ReceivedCallback;
import com.yy.pomodoro.appmodel.callback.ReportCallback;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

public class VerifyAccountFragment extends VerifySmsFragment implements LoginCallbacks.LoginListener, ReportCallback, ReceivedCallback {
    public VerifyAccountFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // countryCode and phoneNumber have just been read by super.onCreateView, so the request
        // goes to the right number. The countdown that locks the resend button is started
        // separately in onResume.
        this.onResend();
        return view;
    }

    @Override
    public final void onSubmit() {
        AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(this.getActivity(), R.string.account_verifying);
        // Trimmed so stray spaces around the pasted or typed code are not sent.
        final String verifyCode = this.smsCodeInput.getText().toString().trim();
        LoginManager.INSTANCE.verifySmsCode(this.countryCode + this.phoneNumber, 0, verifyCode, new CheckCallback() {
            public final void onCheckSuc(CheckResult result) {
                // The password rule runs again here. When it fails, validatePassword shows its own
                // toast and clears the field, and no register request is made.
                if (VerifyAccountFragment.this.validatePassword()) {
                    String password = VerifyAccountFragment.this.passwordInput.getText().toString();
                    // Registration uses result.getVerifyCode() from the check rather than the text
                    // typed by the user.
                    LoginManager.INSTANCE.registerAccount(VerifyAccountFragment.this.countryCode + VerifyAccountFragment.this.phoneNumber, 0, password, VerifyAccountFragment.this.countryCode, result.getVerifyCode(), new UserAvatarProfile(), new RegisterCallback() {
                        public final void onRegisterSuc(RegisterResult result) {
                            AppModel.INSTANCE.getTaskDialogController().dismissProgress();
                            ToastUtils.showToast(AppModel.INSTANCE.getContext(), VerifyAccountFragment.this.getString(R.string.verify_success_to_login));
                            // Login uses the number without its country code. saveAccount then
                            // stores that number with the password from the register result.
                            VerifyAccountFragment.this.loginWithPassword();
                            AppModel.INSTANCE.getLoginManager().saveAccount(VerifyAccountFragment.this.phoneNumber.toString(), result.password);
                        }

                        // A plain success without a register result only closes the progress
                        // dialog.
                        public final void onSuc(BaseResult result) {
                            AppModel.INSTANCE.getTaskDialogController().dismissProgress();
                        }

                        public final void onFail(int resCode, String msg) {
                            LogUtil.e("login sdk", "phone register fail, error code is: " + resCode);
                            ToastUtils.showToast(AppModel.INSTANCE.getContext(), VerifyAccountFragment.this.getString(R.string.verify_error_tip));
                            AppModel.INSTANCE.getTaskDialogController().dismissProgress();
                        }
                    });
                }
            }

            public final void onSuc(BaseResult result) {
                AppModel.INSTANCE.getTaskDialogController().dismissProgress();
            }

            // A rejected code leaves the user on the page to retype it.
            public final void onFail(int resCode, String msg) {
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), VerifyAccountFragment.this.getString(R.string.verify_error));
                AppModel.INSTANCE.getTaskDialogController().dismissProgress();
            }
        });
    }

    @Override
    public final void initTitleBar(TitleBar titleBar) {
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            public final void onClick(View v) {
                VerifyAccountFragment.this.getActivity().finish();
            }
        });
        titleBar.setTitle(this.getString(R.string.account_secure_verify));
    }

    @Override
    public final void onResend() {
        // Success needs no handling because the countdown already controls the resend button.
        LoginManager.INSTANCE.requestSmsCode(this.countryCode + this.phoneNumber, 0, new BaseCallback() {
            public final void onSuc(BaseResult result) {

            }

            public final void onFail(int resCode, String msg) {
                LogUtil.e("login sdk", "resend sms fail, error code is: " + resCode);
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), VerifyAccountFragment.this.getString(R.string.verify_request_error));
                // Failure cancels the countdown at once: the pending tick is removed and the
                // button and label are restored, so the user can retry immediately.
                VerifyAccountFragment.this.countdown = 0;
                VerifyAccountFragment.this.resendButton.setEnabled(true);
                VerifyAccountFragment.this.handler.removeCallbacks(VerifyAccountFragment.this.countdownRunnable);
                VerifyAccountFragment.this.resendButton.setText(R.string.str_resend_sms);
            }
        });
    }

    public void onLoginVerify() {

    }

    /**
     * Same behaviour as the base class: toast, then close the activity.
     */
    public void onLoginSuccess() {
        ToastUtils.showToast(AppModel.INSTANCE.getContext(), this.getString(R.string.login_success));
        this.getActivity().finish();
    }

    public void onLoginFail(int errorCode) {
        ToastUtils.showToast(AppModel.INSTANCE.getContext(), this.getString(R.string.login_fail_tip));
        this.getActivity().finish();
    }

    public void onLogout() {

    }

    /**
     * Report results are logged only and do not change the screen.
     */
    public void onReportSuccess() {
        LogUtil.i("VerifyAccountFragment", "report old user verify success");
    }

    public void onReportFail() {
        LogUtil.i("VerifyAccountFragment", "report old user verify fail");
    }
}
