/*
 * Lets the user edit their nickname. The field is prefilled with the current nickname, a clear
 * button empties it, and Save sends a non-blank value to the login manager. The result comes back
 * through the NickEditCallback methods: success shows a toast and closes the screen, while failure
 * shows the error text and keeps it open.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 编辑用户资料界面
 */
public class UserEditActivity extends BaseFragmentActivity implements AppCallbacks.NickEditCallback {

	/** 昵称 EditText */
	private EditText nickEdit;
	/** 清空昵称按钮 */
	private ImageView clearButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);

		// NickName
		nickEdit = (EditText) findViewById(R.id.et_edit_nick);
    	nickEdit.setText(AppModel.INSTANCE.getLoginManager().getNickname());
    	// Puts the cursor after the last character of the prefilled nickname.
    	nickEdit.setSelection(AppModel.INSTANCE.getLoginManager().getNickname().length());
    	
    	// Clear
    	clearButton = (ImageView) findViewById(R.id.iv_clear_nick);
    	clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickEdit.setText("");
				nickEdit.setSelection(0);
			}
		});
    	
    	// title
        TitleBar tb=(TitleBar)findViewById(R.id.tb_title);
        tb.setLeftText(R.string.cancel, 
        		getResources().getColor(R.color.common_text_color), 
        		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tb.setRightText(R.string.save,
        		getResources().getColor(R.color.common_text_color),
        		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick = nickEdit.getText().toString();
			    // Empty and whitespace-only nicknames are rejected with a toast and never sent.
			    // The text sent is not trimmed, so a value with surrounding spaces keeps them.
			    if(nick == null || nick.equals("") || nick.trim().equals("")){
			    	ToastUtils.showToastById(UserEditActivity.this, R.string.invalid_nick_name);
			    } else {
					// Sends the app's save-login-state flag along with the new nickname; the
					// result arrives in onEditNickSuccess or onEditNickFailure.
					AppModel.INSTANCE.getLoginManager().changeNickname(nick, AppModel.INSTANCE.isSaveLoginState());
			    }
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 昵称编辑成功
	 */
    @Override
    public void onEditNickSuccess() {
        // Shows the success toast, then closes the editor so the profile screen refreshes the
        // nickname on resume.
        ToastUtils.showToastById(this,  R.string.edit_nick_success);
        finish();
    }
		
	/**
	 * 昵称编辑失败
	 */
    @Override
    public void onEditNickFailure(String error) {
        ToastUtils.showToast(this,  error);
    }
}
