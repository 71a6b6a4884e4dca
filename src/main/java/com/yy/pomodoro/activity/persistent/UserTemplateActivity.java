/*
 * Holds the template being edited as the screen's only copy. Each settings tap first copies the
 * typed name into it and sends it out, and each accepted result replaces it before the labels are
 * redrawn. Save reads and trims the name again; only a non-empty name leads to storing,
 * rescheduling and finishing.
 */
package com.yy.pomodoro.activity.persistent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.WeekdayNames;
import com.yy.pomodoro.widget.TitleBar;

/**
 * Creates (ModeType 0) or edits (ModeType 1) the punch card in the extra userTemplate: its name
 * here, its times, repeat days and ring through the three settings screens, each of which returns
 * the edited template. Save stores it in the template model and reschedules the reminders.
 */
public class UserTemplateActivity extends BaseFragmentActivity {
    /**
     * These codes are only passed to startActivityForResult; onActivityResult matches on the
     * result code instead.
     */
    private static final int REQUEST_TIME = 4097;
    private static final int REQUEST_REPEAT = 4099;
    private static final int REQUEST_RING = 4101;

    private UserTemplate template;
    private int modeType;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_template);

        // A missing template ends the screen before any view is wired, and later assignments are
        // never null, so the other methods can rely on template being set.
        template = (UserTemplate) getIntent().getSerializableExtra("userTemplate");
        // ModeType defaults to 0 (create) when absent; any other value edits.
        modeType = getIntent().getIntExtra("ModeType", 0);
        if (template == null) {
            finish();
            return;
        }

        TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
        tb.setTitle(getString(R.string.user_template_title));
        tb.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameEdit = (EditText) findViewById(R.id.et_template_name);
        nameEdit.setText(template.name);

        findViewById(R.id.tv_template_time).setOnClickListener(new SettingClick(PersistAddPunchCardTimeActivity.class, REQUEST_TIME));
        findViewById(R.id.tv_template_repeat).setOnClickListener(new SettingClick(PersistentRepeatSettingActivity.class, REQUEST_REPEAT));
        findViewById(R.id.tv_template_ring).setOnClickListener(new SettingClick(PersistentRingSettingActivity.class, REQUEST_RING));
        findViewById(R.id.btn_template_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        showTemplate();
    }

    /**
     * A single listener class serves all three setting rows, differing only in the target screen
     * and request code.
     */
    private final class SettingClick implements View.OnClickListener {
        private final Class<?> screen;
        private final int requestCode;

        SettingClick(Class<?> screen, int requestCode) {
            this.screen = screen;
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            // The name typed so far goes into the template, so the settings screen receives it and
            // it comes back in the template that screen returns.
            template.name = nameEdit.getText().toString();
            Intent intent = new Intent(UserTemplateActivity.this, screen);
            intent.putExtra("userTemplate", template);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screens answer 4098, 4100 and 4102 with the edited template.
        if (data != null && (resultCode == 4098 || resultCode == 4100 || resultCode == 4102)) {
            UserTemplate edited = (UserTemplate) data.getSerializableExtra("userTemplate");
            if (edited != null) {
                // The returned template replaces the current one entirely. nameEdit is not
                // refreshed here, and save takes the name from the field anyway.
                template = edited;
                showTemplate();
            }
        }
    }

    /**
     * Rebuilds all three labels from template; a null time or week list gives empty text. For
     * example, times "08:00" and "21:30" show as "08:00, 21:30".
     */
    private void showTemplate() {
        ((TextView) findViewById(R.id.tv_template_time)).setText(getString(R.string.user_template_time,
                template.time == null ? "" : TextUtils.join(", ", template.time)));
        StringBuilder days = new StringBuilder();
        if (template.week != null) {
            for (Integer day : template.week) {
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(WeekdayNames.getWeekdayName(day));
            }
        }
        ((TextView) findViewById(R.id.tv_template_repeat)).setText(getString(R.string.user_template_repeat, days));
        // Ring names are keyed by index in the settings' ring options, so rid is looked up as an
        // index; an rid outside them gives null, which is shown as empty.
        String ring = AppModel.INSTANCE.getTemplateModel().getRingNames().get(template.rid);
        ((TextView) findViewById(R.id.tv_template_ring)).setText(getString(R.string.user_template_ring, ring == null ? "" : ring));
    }

    private void save() {
        // A name of only whitespace counts as empty: a toast shows and the screen stays open with
        // nothing stored or rescheduled.
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            ToastUtils.showToastById(this, R.string.user_template_no_name);
            return;
        }
        template.name = name;
        // Mode 0 adds the template; any other mode saves it over the existing card.
        if (modeType == 0) {
            AppModel.INSTANCE.getTemplateModel().addUserTemplate(template);
        } else {
            AppModel.INSTANCE.getTemplateModel().saveUserTemplate(template);
        }
        // Rescheduling happens only after the template is stored and before the screen closes.
        Alarm.scheduleNextAlarm();
        finish();
    }
}
