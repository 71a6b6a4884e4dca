/*
 * Shows one calendar event in a sized content area and, for reminder events, relays picks from the
 * selection fragments into the settings fragment. onCreate reads the event from the intent, sizes
 * the container and calls showEvent. showEvent picks the fragment by event type and showFragment
 * swaps it in. The currentFragment field, shared by all callbacks, decides whether a selection is
 * applied. Back closes the screen unless the settings fragment reports an empty name.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.ToastUtils;

import java.util.Date;

public class EventDetailActivity extends BaseFragmentActivity implements SelectRemindTimeFragment.RemindTimeListener,
        SelectRemindRemindFragment.RemindRemindListener, SelectRemindRepeatFragment.RemindRepeatListener,
        SelectRemindStopRepeatFragment.RemindStopRepeatListener, SelectBirthTimeFragment.BirthTimeListener,
        SelectBirthRemindFragment.BirthRemindListener  {
    
    Fragment currentFragment;
    
    EventInfo eventInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // Same extra key that showEvent writes into the fragment arguments, so fragments read the
        // event the same way the activity does.
        eventInfo = (EventInfo) getIntent().getSerializableExtra("event_info");
        
        View contentLayout = findViewById(R.id.fl_content);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        // The cast requires the container's layout params to be MarginLayoutParams; the width
        // fills the screen minus the left margin taken on both sides.
        layoutParams.width = ScreenUtils.getScreenWidth(getApplicationContext()) - ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin * 2;
        // Keeps a fixed 274:396 aspect, e.g. screen 1080 and margin 40 give width 1000 and height
        // 1445 after truncation.
        layoutParams.height = (int) (layoutParams.width * 396.0 / 274.0);
        contentLayout.setLayoutParams(layoutParams);
        
        showEvent(eventInfo);
    }
    
    /**
     * Reminder events get the editable settings fragment; official events and every other type get
     * a read-only detail fragment.
     */
    void showEvent(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            currentFragment = new EventSettingFragment();
        } else if (eventInfo.type == EventInfo.OFFICIAL_TYPE) {
            currentFragment = new OfficialEventDetailFragment();
        } else {
            currentFragment = new CommonEventDetailFragment();
        }
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("event_info", eventInfo);
        currentFragment.setArguments(bundle);
        showFragment(currentFragment);
    }
    
    /**
     * Replace rather than add, so only one fragment lives in the container; the empty tag means
     * callers rely on currentFragment, not lookup by tag.
     */
    void showFragment(Fragment fragment) {
        currentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_content, fragment, "");
        ft.commit();
    }
    
    @Override
    public void onRemindTimeSelect(Date date) {
        // Selections are ignored unless the settings fragment is showing, so detail fragments
        // never receive edits.
        if (currentFragment instanceof EventSettingFragment) {
            ((EventSettingFragment) currentFragment).setTime(date);
            // Only the time pick is also copied into the activity's own event object; the other
            // selections live solely in the fragment.
            eventInfo.time = date.getTime();
        }
    }

    @Override
    public void onRemindRemindTimeSelect(int option, String value, int unitIndex) {
        if (currentFragment instanceof EventSettingFragment) {
            ((EventSettingFragment) currentFragment).setRemind(option, value, unitIndex);
        }
    }

    @Override
    public void onRemindRepeatTimeSelect(int option, String value, int unitIndex) {
        if (currentFragment instanceof EventSettingFragment) {
            ((EventSettingFragment) currentFragment).setRepeat(option, value, unitIndex);
        }
    }

    @Override
    public void onRemindStopRepeatTimeSelect(int option, Date stopDate) {
        // Also checks the event type, though only reminder events get the settings fragment.
        if (eventInfo.type == EventInfo.REMIND_TYPE && currentFragment instanceof EventSettingFragment) {
            ((EventSettingFragment) currentFragment).setStopRepeat(option, stopDate);
        } 
    }

    @Override
    public void onBirthTimeSelect(int month, int days) {
        if (currentFragment instanceof EventSettingFragment) {
            ((EventSettingFragment) currentFragment).setDate(month, days);
        }
    }

    @Override
    public void onBirthRemindTimeSelect(int option, int hour, int minute) {
        if (currentFragment instanceof EventSettingFragment) {
            ((EventSettingFragment) currentFragment).setDailyTime(option, hour, minute);
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Routes the hardware back key through onBackPressed so the empty-name check also applies
        // to key-up events; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
        // While the settings fragment has an empty name, back shows a tip and keeps the screen
        // open.
        if (currentFragment instanceof EventSettingFragment && ((EventSettingFragment) currentFragment).isNameEmpty()) {
            ToastUtils.showToastById(getApplicationContext(), R.string.event_name_empty_tip);
        } else {
            finish();
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        // Zero animations make the screen close without a transition.
        overridePendingTransition(0, 0);
    }
}
