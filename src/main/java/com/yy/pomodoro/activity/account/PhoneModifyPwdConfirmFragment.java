/*
 * Final step of the SMS route: the user enters the received code and a new password, and onSubmit
 * sends both through LoginManager.loginWithSmsCode under a progress dialog the user cannot cancel.
 * On success it shows a confirmation and calls loginWithPassword from the parent class. Error
 * -10089 empties and focuses the code field. The inputs, number and country code come from
 * VerifySmsFragment, and the title's back button hands off to the activity's back handling.
 */
package com.yy.pomodoro.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 验证短信密码界面
 * 
 */
public class PhoneModifyPwdConfirmFragment extends VerifySmsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onSubmit() {
        AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(getActivity(), R.string.password_modifying);
        // The code is trimmed, but the new password is sent exactly as typed, spaces included.
        String msgCode = smsCodeInput.getText().toString().trim();
        String newPwd = passwordInput.getText().toString();
        // The account key is the country code and number joined with no separator; for example,
        // "86" and "1234" give "861234". ModifyPasswordInputFragment builds it the same way.
        LoginManager.INSTANCE.loginWithSmsCode(countryCode + phoneNumber, msgCode, newPwd, new BaseCallback() {
            @Override
            public void onSuc(BaseResult result) {
                // validatePassword is checked only after the server has accepted the request. The
                // dialog is dismissed and loginWithPassword runs only when it returns true.
                if (validatePassword()) {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                    ToastUtils.showToastById(AppModel.INSTANCE.getContext(),
                            R.string.password_modify_success);
                    loginWithPassword();
                }
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                LogUtil.e("login sdk", "modify phone pwd fail, error code is: " + errorCode);
                // 修改密码失败
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                // Only -10089 shows a message and clears the code; every other code just closes
                // the dialog after logging.
                switch (errorCode) {
                    case -10089:
                        ToastUtils.showToastById(AppModel.INSTANCE.getContext(),
                                R.string.verify_error);
                        smsCodeInput.setText("");
                        smsCodeInput.requestFocus();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.reset_password));
        // Back goes through the activity's onBackPressed rather than finishing, so the input page
        // returns with the e-mail link shown again.
        titleBar.setLeftButton(R.string.back, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to input page
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Resend requests a new code with type 1, the same type used when the route first asked for
     * one.
     */
    @Override
    public final void onResend() {
        // 获取短信验证码
        LoginManager.INSTANCE.requestSmsCode(countryCode + phoneNumber, 1, new BaseCallback() {
            @Override
            public void onSuc(BaseResult result) {
                // 发送成功
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                // 发送失败
            }
        });
    }
}
