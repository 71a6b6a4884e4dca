/*
 * Collects an e-mail address and asks LoginManager to send a password-reset code to it. The
 * forward button is enabled only while the field has text, and a tap checks the trimmed address
 * with EmailValidator before sending. Success is reported to the host activity through
 * OnSendEmailListener, which is captured in onAttach and dropped in onDetach. Failures show the
 * callback's message as a toast.
 */
package com.yy.pomodoro.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.EmailValidator;
import com.yy.pomodoro.util.ToastUtils;

/**
 * 修改密码
 * 
 */
public class EmailModifyPasswordFragment extends BaseFragment {

    private EditText emailInput;
    private Button forwardButton;

    /**
     * Implemented by the host activity, which receives the same trimmed address that was sent.
     */
    public interface OnSendEmailListener {
        public void onSendEmailSuccess(String emailAddr);
    }

    /**
     * Null when the host does not implement the interface, or after detach. In those cases a
     * successful send reaches no one.
     */
    OnSendEmailListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_email_modify_password, container, false);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even spaces only, enables the button; the format check on
                // the trimmed value happens only on tap.
                if (emailInput.getText() != null && emailInput.getText().length() > 0) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        forwardButton = (Button) rootView.findViewById(R.id.btn_forward);
        // Starts disabled because the field is empty when the view is created.
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Because the value is trimmed, leading and trailing spaces are neither validated
                // nor sent, and the same trimmed value is passed to the listener.
                final String mailAddr = emailInput.getText().toString().trim();
                if (EmailValidator.isValid(mailAddr)) {
                    LoginManager.INSTANCE.sendEmailCode(mailAddr, new BaseCallback() {

                        @Override
                        public void onSuc(BaseResult result) {
                            if (listener != null) {
                                listener.onSendEmailSuccess(mailAddr);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errMsg) {
                            // errMsg comes straight from the login callback and is shown as it is.
                            ToastUtils.showToast(AppModel.INSTANCE.getContext(), errMsg);
                        }
                    });
                } else {
                    ToastUtils.showToastById(AppModel.INSTANCE.getContext(),
                            R.string.email_not_valid);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements OnSendEmailListener is kept; any other host leaves listener
        // null.
        if (activity instanceof OnSendEmailListener) {
            listener = (OnSendEmailListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
