/*
 * Profile screen showing the logged-in user's nickname and level. It has rows that open the
 * nickname editor, the level screen and change-password, plus a logout row. Logout goes through a
 * confirm dialog from the task dialog controller, and its wording depends on whether a task or
 * multiplayer session is active. Confirming tears down the task, the multiplayer session, the
 * login and PlantService before finishing. Nickname and level are filled in onResume, so they
 * refresh after returning from the editor.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.account.ChangePwdActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.LoginManager;
import com.yy.pomodoro.appmodel.UserSession;
import com.yy.pomodoro.service.PlantService;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 用户资料界面
 */
public class UserDetailActivity extends BaseFragmentActivity {
	
	/** 控件 */
	private TextView nickView;
	private View nickRow;
	private ImageView levelIcon;
	private TextView levelText;
	private View levelLine;
	private View changePwdLine;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		
		/** control */
		nickView = (TextView) findViewById(R.id.tv_nick);
		nickRow = findViewById(R.id.rl_nick);
		nickRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailActivity.this, UserEditActivity.class);
				startActivity(intent);
			}
		});
		View logoutRow = findViewById(R.id.rl_logout);
		logoutRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
				// A running task or an ongoing multiplayer session switches the dialog to
				// quit-while-planting wording. The multiplayer host gets its own message.
				if (AppModel.INSTANCE.getTaskManager().isRunning() || AppModel.INSTANCE.getMultiPlayerManager().isOngoing()) {
					if (AppModel.INSTANCE.getMultiPlayerManager().isHost()) {
						params.setMessageResId(R.string.multi_player_host_log_out);
					} else {
						params.setMessageResId(R.string.quit_account_when_planting);
					}
					params.setPositiveResId(R.string.confirm_quit);
					params.setNegativeResId(R.string.continue_plant);
				} else {
					params.setMessageResId(R.string.logout_tip);
					params.setPositiveResId(R.string.confirm);
					params.setNegativeResId(R.string.cancel);
				}
				
				params.setCallback(new ButtonCallbacks.ButtonListener() {
					@Override
					public void onPositiveButtonClicked(int requestId) {
						// Teardown order: dismiss the dialog, stop a running task, stop
						// multiplayer, log out, stop PlantService, then close the screen.
						AppModel.INSTANCE.getTaskDialogController().dismissDialog();
						
						// in task, stop task
						if (AppModel.INSTANCE.getTaskManager().isRunning()) {
							AppModel.INSTANCE.getTaskManager().stop();
						}
						
						// Called whether or not a multiplayer session was ongoing.
						AppModel.INSTANCE.getMultiPlayerManager().stop();
						AppModel.INSTANCE.getLoginManager().logout();
						
						// stop service
						UserDetailActivity.this.stopService(new Intent(UserDetailActivity.this, PlantService.class));
						
						// exit this activity 
						UserDetailActivity.this.finish();
					}
					
					@Override
					public void onNegativeButtonClicked(int requestId) {
						AppModel.INSTANCE.getTaskDialogController().dismissDialog();
					}
				});
				
				AppModel.INSTANCE.getTaskDialogController().showDialog(UserDetailActivity.this, params.create());
			}
		});
		
		TitleBar tb=(TitleBar) findViewById(R.id.tb_title);
		tb.setLeftText(R.string.back, 
				getResources().getColor(R.color.common_text_color), 
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.siv_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, LevelActivity.class);
                startActivity(intent);
            }
        });
		
		View changePwdRow = findViewById(R.id.siv_change_pwd);
		changePwdRow.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	             Intent intent  = new Intent(UserDetailActivity.this, ChangePwdActivity.class);
	             startActivity(intent);
	         }
	     });
		
		levelIcon = (ImageView) findViewById(R.id.iv_level);
		levelText = (TextView) findViewById(R.id.tv_level);
		levelLine = findViewById(R.id.line_user_level);
		changePwdLine = findViewById(R.id.line_change_pwd);
		// Only account-type logins keep the level divider and the change-password row visible.
		if (AppModel.INSTANCE.getLoginManager().getLoginType() != UserSession.LOGIN_TYPE_ACCOUNT){ // 三方登录
	           levelLine.setVisibility(View.GONE);
	           changePwdRow.setVisibility(View.GONE);
	     }
	     
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also dismisses any dialog shown through the task dialog controller, such as the logout
		// confirm.
		AppModel.INSTANCE.getTaskDialogController().dismissDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refilled on every resume, so a nickname changed in UserEditActivity appears when the
		// user comes back.
		nickView.setText(AppModel.INSTANCE.getLoginManager().getNickname());
		
		int level = AppModel.INSTANCE.getLoginManager().getLevel();
		levelIcon.setVisibility(View.VISIBLE);
		AppModel.INSTANCE.getLoginManager();
		// The level number picks its badge through the static LoginManager.getLevelDrawable.
		levelIcon.setImageResource(LoginManager.getLevelDrawable(level));
		levelText.setVisibility(View.VISIBLE);
		levelText.setText(String.valueOf(level));
	}

}
