/*
 * Base for SMS-code screens. It inflates the shared layout and reads the country code and number
 * from the arguments. Submit is enabled only while a code is entered and the password has at least
 * 6 characters. The resend button is locked by a 60-second countdown driven by a Handler.
 * Subclasses supply onSubmit, initTitleBar and onResend. Submit reaches onSubmit only after
 * validatePassword passes, and onReceived fills the code field.
 */
package com.yy.pomodoro.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.callback.ReceivedCallback;
import com.yy.pomodoro.util.DigitStringChecker;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

public abstract class VerifySmsFragment extends BaseFragment implements LoginCallbacks.LoginListener, ReceivedCallback {
    /**
     * Seconds left before resend is allowed; each tick of countdownRunnable decrements it.
     */
    protected int countdown = 0;
    /**
     * Rebuilt in every onResume; startCountdown posts it, so it must not run before the first
     * resume.
     */
    protected Runnable countdownRunnable = null;
    /**
     * Created in onCreateView on the UI thread, so the ticks run there and may touch views.
     */
    protected Handler handler = null;
    protected String countryCode;
    protected String phoneNumber;
    protected Button resendButton;
    private Button submitButton;
    private Button clearButton;
    private TextView phoneNumberView;
    protected EditText smsCodeInput;
    protected EditText passwordInput;
    private LinearLayout containerLayout;
    /**
     * One watcher is shared by both inputs, so an edit to either re-evaluates submit and the clear
     * button.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public final void afterTextChanged(Editable s) {
            String smsCode = VerifySmsFragment.this.smsCodeInput.getText().toString().trim();
            // The code is trimmed but the password length counts every character. For example,
            // code "1234" with password "abc12" (5 characters) keeps submit disabled, and "abc123"
            // enables it.
            if (!EmptyCheck.isEmpty(smsCode) && !EmptyCheck.isEmpty(VerifySmsFragment.this.passwordInput.getText().toString()) && VerifySmsFragment.this.passwordInput.getText().toString().length() >= 6) {
                VerifySmsFragment.this.submitButton.setEnabled(true);
            } else {
                VerifySmsFragment.this.submitButton.setEnabled(false);
            }

            // The clear button is shown only while the password field has text.
            if (VerifySmsFragment.this.passwordInput.getText().length() > 0) {
                VerifySmsFragment.this.clearButton.setVisibility(View.VISIBLE);
            } else {
                VerifySmsFragment.this.clearButton.setVisibility(View.GONE);
            }

        }
    };

    public VerifySmsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view returned by super is not used; this layout replaces it.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_register_sms_verify, container, false);
        this.containerLayout = (LinearLayout)view.findViewById(R.id.ll_container);
        Bundle arguments = this.getArguments();
        // Both keys are supplied by RegisterPhoneActivity and VerifyAccountActivity; the number is
        // shown as given, without the code.
        this.countryCode = arguments.getString("country_code");
        this.phoneNumber = arguments.getString("phone_number");
        this.submitButton = (Button)view.findViewById(R.id.btn_accomplish);
        this.clearButton = (Button)view.findViewById(R.id.btn_del_input);
        this.smsCodeInput = (EditText)view.findViewById(R.id.et_sms_code);
        this.resendButton = (Button)view.findViewById(R.id.btn_resend_sms);
        this.phoneNumberView = (TextView)view.findViewById(R.id.tv_phone_number);
        this.passwordInput = (EditText)view.findViewById(R.id.et_password);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The password rule gates every submit before the subclass takes over.
                if (VerifySmsFragment.this.validatePassword()) {
                    VerifySmsFragment.this.onSubmit();
                }
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                VerifySmsFragment.this.passwordInput.setText("");
            }
        });
        this.phoneNumberView.setText(this.phoneNumber);
        this.passwordInput.addTextChangedListener(this.inputWatcher);
        this.smsCodeInput.addTextChangedListener(this.inputWatcher);
        // Each manual resend asks the subclass for a new code, then locks the button again for 60
        // seconds.
        this.resendButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                VerifySmsFragment.this.onResend();
                VerifySmsFragment.this.startCountdown();
            }
        });
        this.smsCodeInput.requestFocus();
        this.handler = new Handler();
        this.initTitleBar((TitleBar)view.findViewById(R.id.tb_title));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new runnable each resume; onPause has already removed the old one from the handler.
        this.countdownRunnable = new Runnable() {
            public final void run() {
                // At zero or below, the button is unlocked and the label restored. Otherwise the
                // remaining seconds are shown and another tick is posted one second later. For
                // example, 60 shows the resend text plus ":60s" and then drops to 59.
                if (VerifySmsFragment.this.countdown <= 0) {
                    VerifySmsFragment.this.resendButton.setEnabled(true);
                    VerifySmsFragment.this.handler.removeCallbacks(VerifySmsFragment.this.countdownRunnable);
                    VerifySmsFragment.this.resendButton.setText(R.string.str_resend_sms);
                } else {
                    VerifySmsFragment.this.resendButton.setEnabled(false);
                    VerifySmsFragment.this.resendButton.setText(VerifySmsFragment.this.getActivity().getString(R.string.str_resend_sms) + String.format(":%ds", VerifySmsFragment.this.countdown));
                    VerifySmsFragment.this.handler.postDelayed(this, 1000L);
                }

                // Runs in both branches, so after unlocking the value goes to -1; startCountdown
                // resets it.
                --VerifySmsFragment.this.countdown;
            }
        };
        // Every resume restarts the full 60 seconds, so returning to the screen locks resend
        // again.
        this.startCountdown();
        // The keyboard is opened on the code field with the cursor at the end.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(this.smsCodeInput, 0);
        this.smsCodeInput.setSelection(this.smsCodeInput.length());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks so the label is not updated while paused.
        this.handler.removeCallbacks(this.countdownRunnable);
    }

    /**
     * Posting, not delaying, makes the first tick run at once with 60 shown.
     */
    private void startCountdown() {
        this.countdown = 60;
        this.handler.post(this.countdownRunnable);
    }

    /**
     * Setting the text fires the watcher, so submit becomes enabled if the password is already
     * valid.
     */
    public void onReceived(String smsCode) {
        this.smsCodeInput.setText(smsCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final void loginWithPassword() {
        AppModel.INSTANCE.getLoginManager().login(this.phoneNumber, this.passwordInput.getText().toString());
    }

    public abstract void onSubmit();

    public abstract void initTitleBar(TitleBar titleBar);

    public abstract void onResend();

    public void onLoginVerify() {

    }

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
     * Passes when DigitStringChecker.containsNonDigit is true for the password. On failure the
     * field is cleared, which also disables submit through the watcher, and focus and the keyboard
     * return to it.
     */
    protected final boolean validatePassword() {
        boolean satisfy = DigitStringChecker.containsNonDigit(this.passwordInput.getText().toString());
        if (!satisfy) {
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.password_not_valid);
            this.passwordInput.setText("");
            this.passwordInput.requestFocus();
            KeyboardUtils.showKeyboard(this.getActivity(), this.passwordInput);
        }

        return satisfy;
    }
}
