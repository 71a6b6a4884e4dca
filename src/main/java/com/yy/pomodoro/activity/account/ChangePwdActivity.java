/*
 * Lets a signed-in user change their password by typing the old and the new one. Each input has a
 * clear icon. The text watchers show it only while the field has text, and the focus listeners
 * hide it when the field loses focus. Save checks both fields with DigitStringChecker, then sends
 * the change through LoginManager.INSTANCE.resetPassword using the account's full phone number.
 * The submitting flag blocks a second send until a callback or onResume clears it. On success the
 * stored password is updated and the screen closes; on failure the error code decides which fields
 * are cleared and refocused.
 */
package com.yy.pomodoro.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.DigitStringChecker;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 修改密码对话框
 * 
 */
public class ChangePwdActivity extends BaseFragmentActivity {
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private ImageView clearOldPwdButton;
    private ImageView clearNewPwdButton;
    /**
     * True from the moment a reset request is sent until its onSuc or onFail runs, or until
     * onResume. While it is true, Save returns at once, so repeated taps do not send more
     * requests.
     */
    private boolean submitting = false; // 提交中
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        oldPwdInput = (EditText) findViewById(R.id.et_edit_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.et_edit_new_pwd);
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon follows the text length on every edit, whatever the focus. For example,
                // typing one character shows it and deleting the last one hides it.
                if (oldPwdInput.getText().length() > 0) {
                    clearOldPwdButton.setVisibility(View.VISIBLE);
                } else {
                    clearOldPwdButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        oldPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the icon is hidden even when the field still has text. It is shown
                // again when the field regains focus with text in it.
                if (hasFocus && oldPwdInput.getText().length() > 0) {
                    clearOldPwdButton.setVisibility(View.VISIBLE);
                } else {
                    clearOldPwdButton.setVisibility(View.GONE);
                }
            }
        });
        
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (newPwdInput.getText().length() > 0) {
                    clearNewPwdButton.setVisibility(View.VISIBLE);
                } else {
                    clearNewPwdButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        newPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the old-password field, written as nested checks: the icon is
                // visible only with focus and non-empty text.
                if (hasFocus) {
                    if (newPwdInput.getText().length() > 0) {
                        clearNewPwdButton.setVisibility(View.VISIBLE);
                    } else {
                        clearNewPwdButton.setVisibility(View.GONE);
                    }
                } else {
                    clearNewPwdButton.setVisibility(View.GONE);
                }
            }
        });
        
        clearOldPwdButton = (ImageView) findViewById(R.id.iv_clear_old_pwd);
        clearOldPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which hides this icon again.
                oldPwdInput.setText("");
            }
        });
        
        clearNewPwdButton = (ImageView) findViewById(R.id.iv_clear_new_pwd);
        clearNewPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwdInput.setText("");
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftText(R.string.cancel, getResources().getColor(R.color.common_text_color),
                new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdActivity.this.finish();
            }
        });

        titleBar.setRightText(R.string.save, getResources().getColor(R.color.common_text_color),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (submitting) {
                            return;
                        }
                        // A password for which containsNonDigit returns false is rejected before
                        // any request is sent: the toast shows, the field is emptied and the
                        // keyboard is brought back to it. The old password is checked first, so
                        // when both fail only the old one is cleared.
                        if (!DigitStringChecker.containsNonDigit(oldPwdInput.getText().toString())) {
                            ToastUtils.showToastById(ChangePwdActivity.this, R.string.password_not_valid);
                            oldPwdInput.setText("");
                            forceShowSoftInput(oldPwdInput);
                        } else if (!DigitStringChecker.containsNonDigit(newPwdInput.getText()
                                .toString())) {
                            ToastUtils.showToastById(ChangePwdActivity.this, R.string.password_not_valid);
                            newPwdInput.setText("");
                            forceShowSoftInput(newPwdInput);
                        } else {
                            // Set before the request so that a second tap during the network call
                            // returns early.
                            submitting = true;
                            // The password-login flag is read here and written back after
                            // setPassword on success. The change therefore leaves isPasswordLogin
                            // at the value it had before Save.
                            final boolean previousValue = AppModel.INSTANCE.getLoginManager().isPasswordLogin();
                            // The user cannot cancel this progress dialog; each callback dismisses
                            // it through the same controller.
                            AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(ChangePwdActivity.this,R.string.password_modifying);
                            // The account is identified by the full phone number held by the app's
                            // login manager, not by anything typed on this screen.
                            LoginManager.INSTANCE.resetPassword(AppModel.INSTANCE.getLoginManager().getFullPhoneNumber(),
                                    oldPwdInput.getText().toString(), newPwdInput.getText().toString(),
                                    new BaseCallback() {
                                        @Override
                                        public void onSuc(BaseResult result) {
                                            submitting = false;
                                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                            ToastUtils.showToast(getApplicationContext(),
                                                    getString(R.string.change_pwd_success));
                                            // The new password is read from the field when the
                                            // callback runs, so what is stored is whatever the
                                            // field holds at that moment.
                                            AppModel.INSTANCE.getLoginManager().setPassword(newPwdInput.getText().toString());
                                            AppModel.INSTANCE.getLoginManager().setPasswordLogin(previousValue);
                                            finish();
                                        }

                                        @Override
                                        public void onFail(int errorCode, String msg) {
                                            LogUtil.e("login sdk", "with exsit account change pwd fail, error code is: " + errorCode);
                                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                            submitting = false;

                                            // The error code decides what to clear. -10101 clears
                                            // only the new password and focuses it, keeping the
                                            // old one. -10102 and every other code clear both
                                            // fields and focus the old one; they differ only in
                                            // the toast text.
                                            if (errorCode == -10101) {
                                                ToastUtils.showToast(getApplicationContext(), getString(R.string.old_new_pwd_same_error));
                                                newPwdInput.setText("");
                                                forceShowSoftInput(newPwdInput);
                                            } else if (errorCode == -10102) {
                                                ToastUtils.showToast(getApplicationContext(), getString(R.string.old_pwd_error));
                                                oldPwdInput.setText("");
                                                newPwdInput.setText("");
                                                forceShowSoftInput(oldPwdInput);
                                            } else {
                                                ToastUtils.showToast(getApplicationContext(), getString(R.string.change_pwd_fail));
                                                oldPwdInput.setText("");
                                                newPwdInput.setText("");
                                                forceShowSoftInput(oldPwdInput);
                                            }
                                        }
                                    });

                        }
                    }
                });
        // The keyboard opens on the old-password field as soon as the screen is built.
        forceShowSoftInput(oldPwdInput);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here as well, so Save works again after the user leaves and comes back, even if
        // no callback has run.
        submitting = false;
        if (newPwdInput.getText().length() == 0 && oldPwdInput.getText().length() > 0) { // 如果用户输入过了老的密码,则光标停留在新密码上
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(newPwdInput, 0);
        }
    }
    
    /**
     * Setting the window's soft-input state to visible before showSoftInput lets the keyboard
     * appear even when the window would otherwise keep it hidden. Flags 0 requests no special show
     * behaviour.
     */
    private void forceShowSoftInput(EditText et) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }
}
