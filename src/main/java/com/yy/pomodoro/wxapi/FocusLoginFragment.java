/*
 * Runs the domestic account login screen. It wires the account and password fields, their clear
 * buttons, and the login, register, password-change, country and third-party buttons, then fills
 * the fields from the login manager's saved country, account and password. Text watchers keep the
 * login button enabled only while an account is present and the password has at least six
 * characters. Tapping login hands the trimmed credentials to the login manager and shows a
 * progress dialog. The LoginListener callbacks then dismiss that dialog, cancel the timer, and
 * either finish the host activity, offer verification or toast an error. Results from the register
 * (1000) and country (1001) screens return through onActivityResult and rewrite the country and
 * account fields.
 */
package com.yy.pomodoro.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.independentlogin.LoginConfig;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ButtonCallbacks.ButtonListener;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.activity.SelectCountryActivity;
import com.yy.pomodoro.activity.account.PhoneModifyPasswordActivity;
import com.yy.pomodoro.activity.account.RegisterPhoneActivity;
import com.yy.pomodoro.activity.account.VerifyAccountActivity;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.AppModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 国内版登录页面：帐号密码登录及第三方登录
 */
public class FocusLoginFragment extends BaseFragment implements View.OnClickListener,
        AppCallbacks.NickQueryCallback, LoginCallbacks.LoginListener {

    private View clearAccountButton;

    private View clearPasswordButton;

    private EditText accountInput;

    private EditText passwordInput;

    private TextView registerAccountView;

    private TextView updatePasswordView;

    private TextView countryText;

    private Button loginButton;

    /**
     * Created with the fragment, so its background thread exists from then on. It is cancelled on
     * every login outcome and in onDestroy, and a cancelled Timer accepts no further tasks.
     */
    private Timer timer = new Timer();

    private final int timeoutMillis = 15 * 1000;

    final Handler timeoutHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    final TimerTask timeoutTask = new TimerTask() {
        @Override
        public final void run() {
            timeoutHandler.sendEmptyMessage(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_login, null, false);
        accountInput = (EditText) contentView.findViewById(R.id.et_account);
        passwordInput = (EditText) contentView.findViewById(R.id.et_email);
        registerAccountView = (TextView) contentView.findViewById(R.id.tv_register_account);
        updatePasswordView = (TextView) contentView.findViewById(R.id.tv_update_password);
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        clearAccountButton = contentView.findViewById(R.id.iv_clear_account);
        clearPasswordButton = contentView.findViewById(R.id.iv_clear_password);

        loginButton.setOnClickListener(this);
        registerAccountView.setOnClickListener(this);
        updatePasswordView.setOnClickListener(this);

        // The cast ties this fragment to WXEntryActivity as its host; under any other activity
        // this tap throws ClassCastException.
        contentView.findViewById(R.id.id_switch_to_international_focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WXEntryActivity) getActivity()).showInternationalLogin();
            }
        });
        contentView.findViewById(R.id.rl_country).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                // Request code 1001 marks the country picker; onActivityResult reads its
                // country_name extra.
                startActivityForResult(intent, 1001);
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable arg0) {
            }

            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                // Runs after every edit, including the setText calls in populateSavedInput, so the
                // clear button can turn visible while the field has no focus; the focus listener
                // below hides it again when focus leaves.
                if (accountInput.getText().toString().length() > 0)
                    clearAccountButton.setVisibility(View.VISIBLE);
                else
                    clearAccountButton.setVisibility(View.GONE);
                // Same rule as in the password watcher, so an edit in either field can enable the
                // button. For example, account "a" with password "12345" stays disabled, and
                // typing a sixth password character enables it.
                if (accountInput.length() > 0 && passwordInput.length() >= 6)
                    loginButton.setEnabled(true);
                else
                    loginButton.setEnabled(false);
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the clear button whenever focus leaves, so only the focused account field
                // shows its clear control.
                if (hasFocus && accountInput.getText().toString().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable arg0) {
                if (passwordInput.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }

            public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                if (accountInput.length() > 0 && passwordInput.length() >= 6)
                    loginButton.setEnabled(true);
                else
                    loginButton.setEnabled(false);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                // Clearing the account also empties the password, so both lengths drop to zero:
                // the watchers then hide both clear buttons and disable login.
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.requestFocus();
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                passwordInput.setText("");
                passwordInput.requestFocus();
            }
        });

        contentView.findViewById(R.id.account_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is requested first because showSoftInput only opens the keyboard for the
                // focused view; the selection puts the cursor after the existing text.
                accountInput.requestFocus();
                accountInput.setSelection(accountInput.getText().length());
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                        accountInput, 0);
            }
        });

        contentView.findViewById(R.id.password_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().length());
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                        passwordInput, 0);
            }
        });

        contentView.findViewById(R.id.iv_qq_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each third-party icon passes its own fixed type number (6 here, 7 and 5 below)
                // together with the activity to the login manager.
                AppModel.INSTANCE.getLoginManager().loginWithThirdParty(6, getActivity());
            }
        });
        contentView.findViewById(R.id.iv_sina_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModel.INSTANCE.getLoginManager().loginWithThirdParty(7, getActivity());
            }
        });
        contentView.findViewById(R.id.iv_weixin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModel.INSTANCE.getLoginManager().loginWithThirdParty(5, getActivity());
            }
        });

        countryText = (TextView) contentView.findViewById(R.id.tv_country);
        // populateSavedInput writes to countryText, so the assignment just above must stay before
        // this call.
        populateSavedInput();
        // Each time the domestic screen is built, the app model is switched to non-international
        // and the login config's test mode is turned off.
        AppModel.INSTANCE.setInternational(false);
        LoginConfig.INSTANCE.setTestMode(false);
        return contentView;
    }

    /**
     * Shows the stored country as "Name(+code)", e.g. code "86" gives "Name(+86)". If no name is
     * found (null or empty), the model's code is reset to "86" and the fixed
     * country_name_with_code text is shown. Saved account and password then replace whatever the
     * fields hold, on create and on every resume while both fields are empty.
     */
    private void populateSavedInput() {
        String countryCode = AppModel.INSTANCE.getLoginManager().getCountryCode();
        String countryName = AppModel.INSTANCE.getLoginManager().getCountryName(countryCode);
        if (countryName != null && countryName.length() > 0) {
            countryText.setText(countryName + "(+" + countryCode + ")");
        } else {
            AppModel.INSTANCE.getLoginManager().setCountryCode("86");
            countryText.setText(getString(R.string.country_name_with_code));
        }
        accountInput.setText(AppModel.INSTANCE.getLoginManager().getSavedAccount());
        passwordInput.setText(AppModel.INSTANCE.getLoginManager().getSavedPassword());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 is the registration screen started from onClick; it returns the
        // country code and phone number as extras.
        if (requestCode == 1000) {
            // 注册帐号
            if (resultCode == Activity.RESULT_OK) {
                String countryCode = data.getStringExtra("country_code");
                String numberText = data.getStringExtra("phone_number");
                String countryName = AppModel.INSTANCE.getLoginManager().getCountryName(countryCode);
                // An empty or unknown country name falls back to code "86" and the fixed
                // country_name_with_code text, the same fallback that populateSavedInput uses.
                if (countryName != null && countryName.length() > 0) {
                    AppModel.INSTANCE.getLoginManager().setCountryCode(countryCode);
                    countryText.setText(countryName + "(+" + countryCode + ")");
                } else {
                    AppModel.INSTANCE.getLoginManager().setCountryCode("86");
                    countryText.setText(getString(R.string.country_name_with_code));
                }
                // The registered number replaces the account and the password is cleared. Login
                // therefore stays disabled until six password characters are typed into the field
                // the keyboard opens on.
                accountInput.setText(numberText);
                passwordInput.setText("");
                KeyboardUtils.showSoftInput(getActivity(), passwordInput);
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                String countryName = data.getStringExtra("country_name");
                // The picker returns only a name, so the code is looked up from it before being
                // stored and shown as "Name(+code)".
                String countryCode = AppModel.INSTANCE.getLoginManager().getCountryCodeFor(countryName);
                String previousCountryCode = AppModel.INSTANCE.getLoginManager().getCountryCode();
                AppModel.INSTANCE.getLoginManager().setCountryCode(countryCode);
                countryText.setText(countryName + "(+" + countryCode + ")");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the login manager's account to an empty string on every pause; onResume later
        // reads getAccount to decide whether to prefill the account and move focus to the
        // password.
        AppModel.INSTANCE.getLoginManager().setAccount("", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Timer's background thread when the fragment is destroyed.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Saved values are reloaded only when both fields are empty, so text typed before a pause
        // survives the resume.
        if (accountInput.length() == 0 && passwordInput.length() == 0) {
            populateSavedInput();
        }
        // An existing login closes the screen at once, and the return skips the account prefill
        // below.
        if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
            getActivity().finish();
            return;
        }
        String account = AppModel.INSTANCE.getLoginManager().getAccount();
        // A non-empty account from the manager overwrites the account field and moves focus and
        // the keyboard to the password. The window's soft input state is set to visible so the
        // keyboard shows on resume.
        if (account != null && account.length() > 0) {
            accountInput.setText(account);
            passwordInput.requestFocus();
            getActivity().getWindow().setSoftInputMode(
                    android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                    passwordInput, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // Inputs are trimmed before the empty checks. A password of six spaces therefore
            // enables the button but is rejected here with password_empty_tip, and when both
            // fields are empty only the account tip is shown.
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (account.equals("")) {
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.account_empty_tip));
            } else if (password.equals("")) {
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.password_empty_tip));
            } else {
                // If login throws, the exception is dropped and the dialog steps after it are
                // skipped, so no progress dialog appears.
                try {
                    AppModel.INSTANCE.getLoginManager().login(account, password);
                    // Any dialog the task dialog controller already shows is dismissed before the
                    // progress dialog opens; each login callback below dismisses the controller's
                    // dialog again.
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                    AppModel.INSTANCE.getTaskDialogController().showProgressDialog(getActivity(), getString(R.string.logining), false);
                } catch (Exception e) {
                }
            }
        } else if (v == registerAccountView) {
            Intent intent = new Intent(getActivity(), RegisterPhoneActivity.class);
            startActivityForResult(intent, 1000);
        } else if (v == updatePasswordView) {
            // The password-change screen starts without a request code, so nothing from it comes
            // back through onActivityResult.
            Intent intent = new Intent(getActivity(), PhoneModifyPasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onLoginVerify() {
        // Closes the progress dialog, then shows a confirm dialog that offers
        // VerifyAccountActivity; both of its buttons first dismiss the controller's current
        // dialog.
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        timer.cancel();
        ConfirmDialog.ConfirmParams builder = new ConfirmDialog.ConfirmParams();
        builder.setPositiveResId(R.string.go_to_verify);
        builder.setNegativeResId(R.string.cancel);
        builder.setMessageResId(R.string.verify_tip);
        builder.setCallback(new ButtonListener() {
            @Override
            public void onPositiveButtonClicked(int which) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                Intent intent = new Intent(getActivity(), VerifyAccountActivity.class);
                startActivity(intent);
            }

            @Override
            public void onNegativeButtonClicked(int which) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        });
        AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), builder.create());
    }

    @Override
    public void onLoginSuccess() {
        // Success finishes the host activity, which closes the whole login screen, not just this
        // fragment.
        ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_success));
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        timer.cancel();
        getActivity().finish();
    }

    @Override
    public void onLoginFail(int errorCode) {
        // Two toasts follow: first the raw code, then a message chosen by the switch. For example,
        // -10084 yields no_network_tip, and a code not listed, such as -1, yields login_fail_tip.
        LogUtil.e("on login", "OnLogin fail, error code:" + errorCode);
        ToastUtils.showToast(AppModel.INSTANCE.getContext(), "error code:" + errorCode);
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        timer.cancel();
        switch (errorCode) {
        // These three codes share account_or_password_error, while -10109 and -10086 below share
        // login_fail_with_time_expire.
        case -10119:
        case -10108:
        case -10096:
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.account_or_password_error));
            break;
        case -10109:
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_with_time_expire));
            break;
        case -10100:
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.account_not_exsit));
            break;
        case -10086:
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_with_time_expire));
            break;
        case -10084:
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.no_network_tip));
            break;
        default:
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_tip));
            break;
        }
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onQueryNickResult(boolean success, String nick) {
    }
}
