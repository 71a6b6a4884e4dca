/*
 * Reuses the phone-number input screen for the SMS route of a password change, hiding the protocol
 * and service rows. Submit first asks LoginManager about the number. A success means the number is
 * not registered, so the user is sent to registration with the typed number. Error -10098 means it
 * is registered, so a verify code is requested and the host moves to the SMS page. The forward
 * button stays disabled until the check answers.
 */
package com.yy.pomodoro.activity.account;

import android.content.Intent;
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
 * 短信验证修改密码
 * 
 */
public class ModifyPasswordInputFragment extends PhoneNumberInputFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        protocolLayout.setVisibility(View.GONE);
        serviceLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected final void submit() {
        // Disabled so that repeated taps cannot start parallel checks; each callback branch turns
        // it back on.
        forwardButton.setEnabled(false);
        // 先检测这个手机号码是否注册过!
        LoginManager.INSTANCE.requestSmsCheck(getCountryCode() + getPhoneNumber(), 0, new BaseCallback() {

            @Override
            public void onSuc(BaseResult result) {
                // 该手机号未注册
                ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.phone_number_not_registered);
                // The country code, number and country name are passed under country_code,
                // phone_number and country_name. The host activity is then finished, so back does
                // not return to it.
                Intent intent = new Intent(getActivity(), RegisterPhoneActivity.class);
                intent.putExtra("country_code", getCountryCode());
                intent.putExtra("phone_number", getPhoneNumber());
                intent.putExtra("country_name", getCountryName());
                ModifyPasswordInputFragment.this.getActivity().startActivity(intent);
                ModifyPasswordInputFragment.this.getActivity().finish();
                forwardButton.setEnabled(true);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                LogUtil.e("login sdk", "check register state fail, error code is: " + errorCode);
                if (errorCode == -10098) {
                    // The code request uses type 1, the same type
                    // PhoneModifyPwdConfirmFragment.onResend passes. The page switch happens right
                    // after the request call, without waiting for its result.
                    requestVerifyCode(getCountryCode(), getPhoneNumber(), 1);// 已注册

                    // Without a listener the code is still requested, but the screen stays on the
                    // input page.
                    if (listener != null) {
                        listener.toVerifySmsPage(getPhoneNumber(), getCountryCode());// 直接进入修改密码验证界面
                    }
                } else {
                    // Any other failure is an error of the check itself: its message is shown and
                    // the user stays on this screen.
                    ToastUtils.showToast(AppModel.INSTANCE.getContext(), errMsg);
                }
                forwardButton.setEnabled(true);
            }
        });
    }

    @Override
    protected final void setupTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.update_password));
        titleBar.setLeftButton(R.string.back, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
