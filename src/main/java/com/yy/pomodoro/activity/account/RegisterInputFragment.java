/*
 * Fills the phone-number form from the fragment arguments, then on submit sends an SMS-check
 * request to the login SDK for the entered number. On success, and on every failure code except
 * -10098, it calls requestVerifyCode and asks the listener to show the verify page. On -10098 it
 * hands the code and number back to the activity's caller instead. The forward button stays
 * disabled from submit until a callback answers.
 */
package com.yy.pomodoro.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

public class RegisterInputFragment extends PhoneNumberInputFragment {
    public RegisterInputFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view is built before the argument values are written into the input fields
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be set before this runs, or getString fails on null.
        // RegisterPhoneActivity always sets them, but any of the three strings may be null when
        // its intent extra was missing; the EmptyCheck tests cover that.
        Bundle arguments = getArguments();
        String countryName = arguments.getString("country_name");
        String countryCode = arguments.getString("country_code");
        String phoneNumber = arguments.getString("phone_number");
        // The country is filled only when both name and code are present. The code gets a leading
        // plus, so "86" is shown as "+86".
        if (!EmptyCheck.isEmpty(countryName) && !EmptyCheck.isEmpty(countryCode)) {
            this.countryText.setText(countryName);
            this.countryCodeInput.setText("+" + countryCode);
        }
        if (!EmptyCheck.isEmpty(phoneNumber)) {
            this.phoneNumberInput.setText(phoneNumber);
        }

        return view;
    }

    @Override
    protected final void submit() {
        // Blocks repeat submits while the request is pending.
        this.forwardButton.setEnabled(false);
        // The SDK gets the country code and number joined with no separator; the 0 is passed
        // unchanged to requestVerifyCode as well.
        LoginManager.INSTANCE.requestSmsCheck(this.getCountryCode() + this.getPhoneNumber(), 0, new BaseCallback() {
            public final void onSuc(BaseResult result) {
                // Same path as the non-registered failure branch, so the user reaches the verify
                // page either way.
                RegisterInputFragment.this.requestVerifyCode(RegisterInputFragment.this.getCountryCode(), RegisterInputFragment.this.getPhoneNumber(), 0);
                if (RegisterInputFragment.this.listener != null) {
                    RegisterInputFragment.this.listener.toVerifySmsPage(RegisterInputFragment.this.getPhoneNumber(), RegisterInputFragment.this.getCountryCode());
                }
                RegisterInputFragment.this.forwardButton.setEnabled(true);
            }

            public final void onFail(int resCode, String msg) {
                // -10098 is the case shown as "phone number has registered". The activity finishes
                // with RESULT_OK and hands the code and number back to its caller.
                if (resCode == -10098) {
                    ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.phone_number_has_registered);
                    Intent data = new Intent();
                    data.putExtra("country_code", RegisterInputFragment.this.getCountryCode());
                    data.putExtra("phone_number", RegisterInputFragment.this.getPhoneNumber());
                    if (RegisterInputFragment.this.getActivity() != null) {
                        RegisterInputFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
                        RegisterInputFragment.this.getActivity().finish();
                    }
                } else {
                    // Any failure code other than -10098 is treated like success: a code is still
                    // requested and the verify page opens.
                    RegisterInputFragment.this.requestVerifyCode(RegisterInputFragment.this.getCountryCode(), RegisterInputFragment.this.getPhoneNumber(), 0);
                    if (RegisterInputFragment.this.listener != null) {
                        RegisterInputFragment.this.listener.toVerifySmsPage(RegisterInputFragment.this.getPhoneNumber(), RegisterInputFragment.this.getCountryCode());
                    }
                }
                // This also runs in the -10098 branch, after finish has been called.
                RegisterInputFragment.this.forwardButton.setEnabled(true);
            }
        });
    }

    @Override
    protected final void setupTitleBar(TitleBar titleBar) {
        titleBar.setTitle(this.getString(R.string.sign_up_phone));
        // Back here closes the whole activity rather than popping a fragment.
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            public final void onClick(View v) {
                RegisterInputFragment.this.getActivity().finish();
            }
        });
    }
}
