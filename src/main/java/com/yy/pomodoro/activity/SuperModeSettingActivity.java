/*
 * Settings screen that turns the stored super-mode flag on and off. While the flag is on, it shows
 * a row that opens ShareActivity along with the currently stored share type. refreshState reads
 * both settings and redraws the switch, the share row, the tip and the share type label. It runs
 * after each toggle and on every onResume, so a type picked in ShareActivity shows up on return.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.TitleBar;

public class SuperModeSettingActivity extends BaseFragmentActivity {

	private ImageView superModeSwitch;
	private TextView shareTypeText;
	private TextView shareTipText;
	private View shareRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_strong_mode);

		shareRow = this.findViewById(R.id.rl_share);
		shareRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SuperModeSettingActivity.this, ShareActivity.class);
				startActivity(intent);
			}
		});

		superModeSwitch = (ImageView) this.findViewById(R.id.iv_super_mode_switch);
		superModeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored flag, writes its inverse, and then redraws from settings rather
				// than from a local copy.
				boolean isEnable = AppModel.INSTANCE.getSettingsProxy().isSuperMode();
				AppModel.INSTANCE.getSettingsProxy().setSuperMode(!isEnable);
				refreshState();

				if(AppModel.INSTANCE.getSettingsProxy().isSuperMode()) {
					superModeSwitch.setImageResource(R.drawable.switch_on);
					shareRow.setVisibility(View.VISIBLE);

				} else {
					superModeSwitch.setImageResource(R.drawable.switch_off);
					shareRow.setVisibility(View.GONE);
				}
			}
		});

		shareTypeText = (TextView) this.findViewById(R.id.tv_share_type);
		shareTipText = (TextView) this.findViewById(R.id.tv_share_tip);

		TitleBar title = (TitleBar) this.findViewById(R.id.tb_title);
		title.setLeftText(R.string.back, this.getResources().getColor(R.color.common_text_color), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SuperModeSettingActivity.this.finish();
			}
		});
	}

	private void refreshState(){
		if(AppModel.INSTANCE.getSettingsProxy().isSuperMode()){
			superModeSwitch.setImageResource(R.drawable.switch_on);
			shareRow.setVisibility(View.VISIBLE);
			shareTipText.setVisibility(View.VISIBLE);
			// Each known type code shows its icon as the label's background with empty text; for
			// example, a stored 5 shows the weixin friend image. Any other code, including one
			// never set, gives a transparent background and the not-set text.
			switch (AppModel.INSTANCE.getSettingsProxy().getShareType()) {
			case 7:
				shareTypeText.setBackgroundResource(R.drawable.share_sina_weibo_l);
				shareTypeText.setText("");
				break;
			case 6:
				shareTypeText.setBackgroundResource(R.drawable.share_qq_l);
				shareTypeText.setText("");
				break;
			case 3:
				shareTypeText.setBackgroundResource(R.drawable.share_qq_weibo);
				shareTypeText.setText("");
				break;
			case 5:
				shareTypeText.setBackgroundResource(R.drawable.share_weixin_friend_l);
				shareTypeText.setText("");
				break;

			default:
				shareTypeText.setBackgroundResource(android.R.color.transparent);
				shareTypeText.setText(getString(R.string.not_setting));
				break;

			}


		} else {
			// When the flag is off, the share row and tip are hidden, so ShareActivity can be
			// opened from here only while super mode is on.
			superModeSwitch.setImageResource(R.drawable.switch_off);
			shareRow.setVisibility(View.GONE);
			shareTipText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here, not only in onCreate, picks up a share type chosen in ShareActivity
		// when the user comes back.
		refreshState();
	}

}
