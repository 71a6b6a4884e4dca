/*
 * Shows the international account-and-password sign-in screen, with country-code selection and
 * social login entries. onCreateView binds the views and wires watchers that enable the login
 * button only while the account is non-empty and the password has at least six characters. It then
 * refills the fields from the login manager held by the shared AppModel singleton. Pressing login
 * passes the trimmed credentials to that manager and shows a progress dialog. The outcome comes
 * back through the LoginListener methods, each of which dismisses the dialog and cancels the
 * shared timer.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.yy.android.independentlogin.LoginConfig;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.activity.SelectCountryActivity;
import com.yy.pomodoro.activity.account.EmailModifyPasswordActivity;
import com.yy.pomodoro.activity.account.RegisterEmailActivity;
import com.yy.pomodoro.activity.account.VerifyAccountActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示国际登陆界面
 */
public class FocusInternationalLoginFragment extends BaseFragment implements OnClickListener, LoginCallbacks.LoginListener, AppCallbacks.NickQueryCallback {
    
	/** 国际登陆：账号输入框*/
    private EditText accountInput;

    /** 国际登陆：密码输入框*/
    private EditText passwordInput;
    private TextView registerAccountView;
    private TextView updatePasswordView;
    private TextView countryView;
    private Button loginButton;
    private View clearPasswordButton;
    private View clearAccountButton;
    /**
     * The login callbacks and onDestroy all cancel this timer. A java.util.Timer starts its worker
     * thread when it is constructed, and once cancelled it can never schedule tasks again.
     */
    private Timer timer = new Timer();
    /**
     * 15000 milliseconds is 15 seconds.
     */
    private final int loginTimeoutMillis = 15000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class is called first, but its return value is discarded; the view inflated
        // below is the one returned.
        super.onCreateView(inflater, container, savedInstanceState);
        //这里设置登录界面的内容
        View contentView = inflater.inflate(R.layout.fragment_international_login, null, false);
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

        contentView.findViewById(R.id.id_switch_to_focus).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((WXEntryActivity)getActivity()).showDomesticLogin();
			}
		});

        contentView.findViewById(R.id.rl_country).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                // Request code 1001 is the code onActivityResult treats as a returned country
                // name.
                startActivityForResult(intent, 1001);
            }
        });
        
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener(){

        	
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the clear button appears only if the field already has text; losing
                // focus always hides it.
                if (hasFocus && accountInput.getText().toString().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }

            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Unlike the focus listener, this follows the text alone, so text set from code,
                // as in populateSavedInput, can show the button without focus.
                if (accountInput.getText().toString().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
                // Untrimmed lengths are counted here. Account "a" with password "12345" keeps the
                // button disabled, and a sixth character enables it. The same test runs in the
                // password watcher, so an edit to either field re-evaluates the button.
                if (accountInput.length() > 0 && passwordInput.length() >= 6
                        && accountInput.length() > 0 && passwordInput.length() >= 6) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s,
                    int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                if (accountInput.length() > 0 && passwordInput.length() >= 6
                        && accountInput.length() > 0 && passwordInput.length() >= 6) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s,
                    int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password clear button is updated after the edit has been applied, so the
                // check sees the new length.
                if (passwordInput.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }

            }
        });

        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }

            }
        });

        clearAccountButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, and the watchers then disable the
                // login button.
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.requestFocus();
            }
        });
        clearPasswordButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                passwordInput.setText("");
                passwordInput.requestFocus();
            }
        });
        contentView.findViewById(R.id.account_panel).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
              // Tapping anywhere on the panel focuses the field, puts the cursor after the last
              // character and asks the input method manager for the soft keyboard.
              accountInput.requestFocus();
              accountInput.setSelection(accountInput.getText().length());
              InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(accountInput, 0); 

            }

        });

        contentView.findViewById(R.id.password_panel).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().length());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, 0); 

            }

        });

        // facebook登陆
      contentView.findViewById(R.id.iv_facebook_login).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Facebook授权
          // 获取facebook平台对象
          Platform platform = ShareSDK.getPlatform("Facebook");
          // The listener is set before showUser so the result has a receiver. Each callback posts
          // its work through App.runOnUiThread before showing toasts.
          platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, final int i, Throwable throwable) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_tip));
                        LogUtil.e("MainFragment", "facebook login err: " + String.valueOf(i));
                    }
                });
            }

            @Override
            public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_success));
                        try {
                            //获得用户资料
                            String userId = hashMap.get("id").toString();
                            String userName = hashMap.get("name").toString();
                            String description = hashMap.get("description").toString();
                            String icon = hashMap.get("profile_image_url").toString();
                            String userInfo = "ID: " + userId + ";\n用户名： " + userName + ";\n描述：" + description + ";\n用户头像地址："
                                    + icon;
                            LogUtil.e("MainFragment", "用户资料: " + userInfo);

                           
                        }catch (Exception err) {
                            LogUtil.e("MainFragment", "facebook login err: " + err.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }

          });
          platform.SSOSetting(true);
          platform.showUser(null);
        }
      });
        // twitter登陆
      contentView.findViewById(R.id.iv_twitter_login).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // 获取Twitter平台对象
          final Platform twitter = ShareSDK.getPlatform("Twitter");
          twitter.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, final int i, Throwable throwable) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_tip));
                        LogUtil.e("MainFragment", "facebook login err: " + String.valueOf(i));
                    }
                });
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_success));
                        try {
                            //获得用户资料
                            PlatformDb db = twitter.getDb();
                            //通过DB获取各种数据
                            String userId = db.getUserId();
                            String userName = db.getUserName();
                            String userInfo = "ID: " + userId + ";\n用户名： " + userName + ";\n";
                            LogUtil.e("MainFragment", "用户资料: " + userInfo);

                          
                        }catch (Exception err) {
                            LogUtil.e("MainFragment", "facebook login err: " + err.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }

          });
          twitter.SSOSetting(true);
          twitter.showUser(null);
        }
      });

        countryView = (TextView) contentView.findViewById(R.id.tv_country);
        // This must run after countryView is bound on the line above, since populateSavedInput
        // writes to it.
        populateSavedInput();
        // Marks the app model as international and turns on the login config's test mode each time
        // the view is created.
        AppModel.INSTANCE.setInternational(true);
        LoginConfig.INSTANCE.setTestMode(true);
        // 隐藏第三方账号登入区域
        contentView.findViewById(R.id.ll_social_account_tip).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_social_account_login).setVisibility(View.GONE);
        return contentView;
    }

    /**
     * The country label reads "name(+code)", so code "44" whose lookup returns N is shown as
     * N(+44). The saved account and password then replace whatever the fields hold.
     */
    private void populateSavedInput() {
        // An unknown country code falls back to "86" with the default label. Filling the fields
        // below fires the text watchers, so the button state is re-evaluated.
        String countryCode = AppModel.INSTANCE.getLoginManager().getCountryCode();
        String name = AppModel.INSTANCE.getLoginManager().getCountryName(countryCode);
        if (name != null && name.length() > 0) {
            countryView.setText(name + "(+" + countryCode + ")");
        } else {
            AppModel.INSTANCE.getLoginManager().setCountryCode("86");
            countryView.setText(getString(R.string.country_name_with_code));
        }
        accountInput.setText(AppModel.INSTANCE.getLoginManager().getSavedAccount());
        passwordInput.setText(AppModel.INSTANCE.getLoginManager().getSavedPassword());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//国家代码返回
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                String countryCode = data.getStringExtra("country_code");
                String phoneNumber = data.getStringExtra("phone_number");
                String name = AppModel.INSTANCE.getLoginManager().getCountryName(countryCode);
                if (name != null && name.length() > 0) {
                    countryView.setText(name + "(+" + countryCode + ")");
                } else {
                    // This is the same fallback as populateSavedInput: an unknown code is replaced
                    // by "86" and the default label.
                    AppModel.INSTANCE.getLoginManager().setCountryCode("86");
                    countryView.setText(getString(R.string.country_name_with_code));
                }
                accountInput.setText(phoneNumber);
                passwordInput.setText("");
                KeyboardUtils.showKeyboard(getActivity(), passwordInput);
            }
          //选择国家后返回
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                String countryName = data.getStringExtra("country_name");

                String code = AppModel.INSTANCE.getLoginManager().getCountryCodeFor(countryName);
                String savedCountryCode = AppModel.INSTANCE.getLoginManager().getCountryCode();
                // The looked-up code is stored before the label is built, so a later
                // populateSavedInput reads it back.
                AppModel.INSTANCE.getLoginManager().setCountryCode(code);
                countryView.setText(countryName + "(+" + code + ")");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This clears the login manager's pending account on every pause. onResume reads that
        // account to prefill the field, so it only lasts until this fragment next pauses.
        AppModel.INSTANCE.getLoginManager().setAccount("",true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here ends the timer's background thread together with the fragment.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Saved input is refilled on resume only while both fields are empty; a pending account
        // then overrides the account field. An already logged-in user finishes the activity instead.
        if (accountInput.length() == 0 && passwordInput.length() == 0) {
            populateSavedInput();
        }

        if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
            getActivity().finish();
        } else {
            String account = AppModel.INSTANCE.getLoginManager().getAccount();
            if (account != null && account.length() > 0) {
                accountInput.setText(account);
                passwordInput.requestFocus();
                // Both the window's soft-input mode and an explicit showSoftInput call are used so
                // the keyboard appears with focus on the password field.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, 0);
            }
        }
    }

    /**
     * 国际登陆	
     */
    @Override
    public void onClick(View view) {

        if (view == loginButton) {
            // Because of trimming, a password of six spaces passes the button's length check but
            // lands in the empty-password branch, and a whitespace-only account gets the
            // empty-account toast.
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (account.equals("")) {
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.account_empty_tip));
            }else if(password.equals("")) {
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.password_empty_tip));
            } else {

                try {
                    // Login starts before the progress dialog is shown, and any dialog already
                    // open is dismissed first so only one is on screen. If login throws, the
                    // dialog steps are skipped.
                    AppModel.INSTANCE.getLoginManager().login(account, password);
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                    AppModel.INSTANCE.getTaskDialogController().showProgressDialog(getActivity(), getString(R.string.logining), false);
                    
                } catch (Exception e) {
                }
            }
        } else if (view == registerAccountView) {
            Intent intent = new Intent(getActivity(), RegisterEmailActivity.class);
            startActivity(intent);
        } else if (view == updatePasswordView) {
            Intent intent = new Intent(getActivity(), EmailModifyPasswordActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 国际登陆	
     */
    @Override
    public void onLoginVerify() {

        // This dismisses the progress dialog and cancels the timer, then asks the user to verify.
        // The positive button closes the dialog and opens VerifyAccountActivity; the negative
        // button only closes it.
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        timer.cancel();
        final ConfirmDialog.ConfirmParams confirmParams = new ConfirmDialog.ConfirmParams();
        confirmParams.setPositiveResId(R.string.go_to_verify);
        confirmParams.setNegativeResId(R.string.cancel);
        confirmParams.setMessageResId(R.string.verify_tip);
        confirmParams.setCallback(new ButtonCallbacks.ButtonListener() {
            @Override
            public void onPositiveButtonClicked(int rsTag) {
            	
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                Intent intent = new Intent();
                intent.setClass(getActivity(), VerifyAccountActivity.class);
                startActivity(intent);
            }

            @Override
            public void onNegativeButtonClicked(int rsTag) {
            
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        });
        AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), confirmParams.create());
    }

    /**
     * 国际登陆	
     */
    @Override
    public void onLoginSuccess() {

        // On success the progress dialog closes, the timer is cancelled and the host activity
        // finishes, which also ends this fragment.
        ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_success));
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        timer.cancel();
        getActivity().finish();
    }

    /**
     * 国际登陆	
     */
    @Override
    public void onLoginFail(int errorCode) {

        LogUtil.e("on login", "OnLogin fail, error code:" + errorCode);
        // The raw error code is always toasted first, so each failure shows two toasts: this one
        // and the mapped message below.
        ToastUtils.showToast(AppModel.INSTANCE.getContext(), "error code:" + errorCode);
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        timer.cancel();
        // Codes -10096, -10108 and -10119 share one message, and -10109 and -10086 both map to the
        // login_fail_with_time_expire string. Any code not listed falls through to the generic
        // failure text.
        switch (errorCode) {
            case -10096:
            case -10108:
            case -10119:
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.account_or_password_error));
                break;
            case -10100:
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.account_not_exsit));
                break;
            case -10109:
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_with_time_expire));
                break;
            case -10084:
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.no_network_tip));

                break;
            case -10086:
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_with_time_expire));
                break;
            default:
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_tip));
                break;
        }

    }

    /**
     * 国际登陆	
     */
    @Override
    public void onLogout() {
    }

    /**
     * 国际登陆	
     */
    @Override
    public void onQueryNickResult(boolean b, String s) {
    }



    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * handleMessage only defers to the base class, so messages it receives have no further effect
     * here.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * This runs only once scheduled on a Timer. Each run posts an empty message with what 0 to the
     * handler, moving from the timer thread to the handler's thread.
     */
    final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

}
