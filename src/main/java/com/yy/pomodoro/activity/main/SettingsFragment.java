/*
 * Runs the settings screen in the sliding menu: a column of items, each opening its own settings
 * activity, plus a login row with nickname and level. onCreateView wires the click handlers and
 * looks up the views. onResume, which the fragment lifecycle runs after onCreateView, refreshes
 * the login row, level badge, white-list count and super-mode rows each time the screen returns.
 * onQueryNickResult updates the login title when a nickname query succeeds.
 */
package com.yy.pomodoro.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.RedCircleSettings;
import com.yy.pomodoro.activity.AboutActivity;
import com.yy.pomodoro.activity.CalendarSettingActivity;
import com.yy.pomodoro.activity.FeedBackActivity;
import com.yy.pomodoro.activity.HomeSettingActivity;
import com.yy.pomodoro.activity.NoRemindSettingActivity;
import com.yy.pomodoro.activity.PlantRingSettingActivity;
import com.yy.pomodoro.activity.SuperModeSettingActivity;
import com.yy.pomodoro.activity.UserDetailActivity;
import com.yy.pomodoro.activity.UserGuideActivity;
import com.yy.pomodoro.activity.whitelist.AppWhiteListActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.widget.TitleBar;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import java.util.List;

public class SettingsFragment extends SlidingContentFragment implements AppCallbacks.NickQueryCallback {
    private View rootView;

    private TitleBar tbTitle;
    private TextView levelText;
    private ImageView levelIcon;
    /**
     * Login row: its title is the nickname when logged in and the login prompt otherwise.
     */
    private SettingItemView loginItem;
    /**
     * Shows how many apps are on the white list against the fixed limit of five.
     */
    private TextView whiteListCountText;

    /**
     * Runs on every return to the screen, so changes made in the opened settings activities show
     * up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
            // Logged in: the title is the nickname and the level icon and number are shown. Logged
            // out: the login prompt shows and both level views are hidden.
            loginItem.setTitle(AppModel.INSTANCE.getLoginManager().getNickname().toString());
            int level = AppModel.INSTANCE.getLoginManager().getLevel();
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(
                    AppModel.INSTANCE.getLoginManager().getLevelDrawable(level));
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(String.valueOf(level));
        } else {
            loginItem.setTitle(getString(R.string.setting_login));
            levelIcon.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);
        }

        List<String> whiteApps = AppModel.INSTANCE.getTaskManager().getAppList();
        // When EmptyCheck reports the list as empty the count is 0; otherwise the list size is
        // used. Example: three apps show "3/5".
        int whiteAppCount = (EmptyCheck.isEmpty(whiteApps) ? 0 : whiteApps.size());

        whiteListCountText
                .setText(String.format("%d/%d", whiteAppCount, 5));

        // International mode hides the super-strong mode item with its tip and two separator
        // lines; the else branch makes all four visible again, so each visit sets both states
        // explicitly.
        if(AppModel.INSTANCE.isInternational()){
            rootView.findViewById(R.id.line_super_mode_up).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_super_mode_down).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_super_model_tip).setVisibility(View.GONE);
            rootView.findViewById(R.id.si_super_strong_model).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.line_super_mode_up).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_super_mode_down).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_super_model_tip).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.si_super_strong_model).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent container.
        rootView = inflater.inflate(R.layout.activity_setting, null);

        loginItem = (SettingItemView) rootView.findViewById(R.id.si_login);
        // One row, two targets: the user details screen when logged in, WXEntryActivity otherwise.
        loginItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                    startActivity(intent);
                }

            }

        });

        rootView.findViewById(R.id.si_super_strong_model).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SuperModeSettingActivity.class);
                startActivity(intent);
            }

        });
        
        rootView.findViewById(R.id.si_use_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserGuideActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.si_feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.si_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.fl_white_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the red-circle hint as seen before opening the white-list screen.
                RedCircleSettings.markSettingRedCircleShown();
                Intent intent = new Intent(getActivity(), AppWhiteListActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.si_ring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlantRingSettingActivity.class);
                startActivity(intent);
            }
        });
        
        rootView.findViewById(R.id.si_no_remind_night).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NoRemindSettingActivity.class);
                startActivity(intent);
            }
            
        });
        
        rootView.findViewById(R.id.si_calendar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CalendarSettingActivity.class);
				startActivity(intent);
			}
		});
        
        rootView.findViewById(R.id.si_home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HomeSettingActivity.class);
				startActivity(intent);
			}
		});

        // onResume reads these views, so they must be assigned here, before it runs.
        levelIcon = (ImageView) rootView.findViewById(R.id.iv_level);
        levelText = (TextView) rootView.findViewById(R.id.tv_level);
        whiteListCountText = (TextView) rootView.findViewById(R.id.tv_white_number);

        tbTitle = (TitleBar) rootView.findViewById(R.id.tb_title);
        
        // The title bar's left button opens or closes the sliding menu.
        tbTitle.setLeftButton(0, R.drawable.navigator_pressed,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        return rootView;
    }

    /**
     * Failed or empty results are ignored, so the title keeps its last value.
     */
    @Override
    public void onQueryNickResult(boolean success, String nickname) {
        if(success && nickname!=null && nickname.length()>0){
            loginItem.setTitle(nickname);
        }
    }
}
