/*
 * Lets the user compose one of three event kinds (remind, birthday, memorial) and hands the result
 * to the calendar model for saving. Each kind keeps its own EventInfo draft, so input survives
 * switching between kinds. selectType loads the chosen draft into the shared views by calling the
 * same listener callbacks the picker fragments use, and those callbacks both update the labels and
 * write the values back into the draft through CalendarOptions. Tapping a row opens one of four
 * picker containers and closes the others, and replaceFragment fills it with a new fragment that
 * receives the current draft as its "event_info" argument. Save stamps the draft's milli and
 * passes it to saveEvent.
 */
package com.yy.pomodoro.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.calendar.CalendarOptions;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.pomodoro.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 添加事件的页面
 * 
 * 这里是添加界面的主界面
 * 
 */
public class AddEventActivity extends BaseFragmentActivity implements SelectBirthRemindFragment.BirthRemindListener,
        SelectBirthTimeFragment.BirthTimeListener, SelectRemindRemindFragment.RemindRemindListener,
        SelectRemindRepeatFragment.RemindRepeatListener, SelectRemindStopRepeatFragment.RemindStopRepeatListener,
        SelectRemindTimeFragment.RemindTimeListener
{
    /**
     * Shared name input and labels; which draft they show depends on selectedType.
     */
    EditText eventNameInput;
    ImageView clearNameButton;
    ScrollView scrollView;

    /**
     * Picker containers. At most one is visible, because every row click and selectType hide the
     * others before showing one.
     */
    View selectTimeContainer;
    View selectRemindContainer;
    View selectRepeatContainer;
    View selectStopRepeatContainer;

    View repeatRow;
    View repeatLine;
    View stopRepeatRow;

    TextView remindTypeText;
    TextView birthTypeText;
    TextView memorialTypeText;

    ImageView remindTypeIcon;
    ImageView birthTypeIcon;
    ImageView memorialTypeIcon;

    TextView staticTimeLabel;
    TextView timeText;
    TextView remindText;
    TextView repeatText;
    TextView stopRepeatText;

    /**
     * One draft per event kind. The name watcher and the picker callbacks write into the draft of
     * selectedType, so each kind keeps its values across switches until save.
     */
    EventInfo remindEvent = new EventInfo(EventInfo.REMIND_TYPE);
    EventInfo birthEvent = new EventInfo(EventInfo.BIRTH_TYPE);
    EventInfo memorialEvent = new EventInfo(EventInfo.MEMORIAL_TYPE);

    /**
     * Starting option indices for the pickers. remindIndex and repeatIndex go with the remind
     * draft and memorialRepeatIndex with the memorial draft, and selectType replays them into the
     * labels.
     */
    int selectedType = EventInfo.REMIND_TYPE;
    int remindIndex = 2;
    int repeatIndex = 0;
    int memorialRepeatIndex = 4;

    @SuppressLint("StringFormatMatches")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);

        // Taps on the background and on the edit panel only dismiss the soft keyboard.
        findViewById(R.id.view_background).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                KeyboardUtils.hideKeyboard(AddEventActivity.this);
            }
        });

        View mainPanel = findViewById(R.id.ll_add_event);
        ViewGroup.LayoutParams layoutParams = mainPanel.getLayoutParams();
        // Width is the screen width minus equal margins on both sides, and height keeps a 274:396
        // aspect; e.g. a 548 px wide panel gets 548 * 396 / 274 = 792 px.
        layoutParams.width = ScreenUtils.getScreenWidth(getApplicationContext()) - ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin * 2;
        layoutParams.height = (int) (layoutParams.width * 396.0 / 274.0);
        mainPanel.setLayoutParams(layoutParams);

        findViewById(R.id.edit_panel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                KeyboardUtils.hideKeyboard(AddEventActivity.this);
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                KeyboardUtils.hideKeyboard(AddEventActivity.this);
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an empty name blocks saving. The success toast is shown before saveEvent
                // runs, and every other field keeps whatever the draft holds.
                if (EmptyCheck.isEmpty(eventNameInput.getText().toString()))
                {
                    ToastUtils.showToastById(getApplicationContext(), R.string.event_name_empty_tip);
                }
                else
                {
                    ToastUtils.showToastById(getApplicationContext(), R.string.add_event_success);
                    // The final else branch covers the memorial kind and any other selectedType
                    // value.
                    EventInfo targetEvent = null;
                    if (selectedType == EventInfo.REMIND_TYPE)
                    {
                        remindEvent.milli = System.currentTimeMillis();
                        targetEvent = remindEvent;
                    }
                    else if (selectedType == EventInfo.BIRTH_TYPE)
                    {
                        birthEvent.milli = System.currentTimeMillis();
                        targetEvent = birthEvent;
                    }
                    else
                    {
                        memorialEvent.milli = System.currentTimeMillis();
                        targetEvent = memorialEvent;
                    }
                    // Only the draft of the selected kind is saved; the other two drafts are
                    // dropped when the activity finishes.
                    AppModel.INSTANCE.getCalendarModel().saveEvent(targetEvent);
                    finish();
                }
            }
        });

        findViewById(R.id.ll_event_remind).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // selectType runs first, so the hint, label and row visibility set below override
                // what it left. For the remind kind, the repeat callback inside selectType shows
                // or hides the stop-repeat row.
                selectType(EventInfo.REMIND_TYPE);
                eventNameInput.setHint(R.string.calendar_input_event_name);
                staticTimeLabel.setText(R.string.calendar_time);
                repeatRow.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.ll_event_birth).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Birthdays have no repeat options, so both repeat rows are hidden.
                selectType(EventInfo.BIRTH_TYPE);
                eventNameInput.setHint(R.string.calendar_input_username);
                staticTimeLabel.setText(R.string.calendar_birth);
                repeatRow.setVisibility(View.GONE);
                stopRepeatRow.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.ll_event_memory).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Memorials may repeat but have no stop date, so only the repeat row is shown.
                selectType(EventInfo.MEMORIAL_TYPE);
                eventNameInput.setHint(R.string.calendar_input_memory_name);
                staticTimeLabel.setText(R.string.calendar_time);
                repeatRow.setVisibility(View.VISIBLE);
                stopRepeatRow.setVisibility(View.GONE);
            }
        });

        // Assigned after the type listeners are registered but before the selectType call at the
        // end of onCreate, which sets this field's text.
        eventNameInput = (EditText) findViewById(R.id.et_event_name);
        eventNameInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Also fires when selectType calls setText. That is why selectType sets
                // selectedType first: the loaded name is then written back into the same draft it
                // came from.
                String name = eventNameInput.getText().toString();
                if (EmptyCheck.isEmpty(name))
                {
                    clearNameButton.setVisibility(View.GONE);
                }
                else
                {
                    clearNameButton.setVisibility(View.VISIBLE);
                }
                if (selectedType == EventInfo.REMIND_TYPE)
                {
                    remindEvent.name = name;
                }
                else if (selectedType == EventInfo.BIRTH_TYPE)
                {
                    birthEvent.name = name;
                }
                else
                {
                    memorialEvent.name = name;
                }
            }
        });

        clearNameButton = (ImageView) findViewById(R.id.iv_clear_event_name);
        clearNameButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // setText also fires the watcher, which hides this button and clears the name of
                // the selected draft.
                eventNameInput.setText("");
                if (selectedType == EventInfo.REMIND_TYPE)
                {
                    remindEvent.name = "";
                }
                else if (selectedType == EventInfo.BIRTH_TYPE)
                {
                    birthEvent.name = "";
                }
                else
                {
                    memorialEvent.name = "";
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.sv_event_content);
        remindTypeText = (TextView) findViewById(R.id.tv_remind_type);
        birthTypeText = (TextView) findViewById(R.id.tv_birth_type);
        memorialTypeText = (TextView) findViewById(R.id.tv_memorial_type);

        remindTypeIcon = (ImageView) findViewById(R.id.iv_remind_type);
        birthTypeIcon = (ImageView) findViewById(R.id.iv_birth_type);
        memorialTypeIcon = (ImageView) findViewById(R.id.iv_memorial_type);

        staticTimeLabel = (TextView) findViewById(R.id.tv_static_time);
        timeText = (TextView) findViewById(R.id.tv_time);
        remindText = (TextView) findViewById(R.id.tv_remind);
        repeatText = (TextView) findViewById(R.id.tv_repeat);
        stopRepeatText = (TextView) findViewById(R.id.tv_stop_repeat);

        repeatRow = findViewById(R.id.rl_repeat);
        repeatLine = findViewById(R.id.line_repeat);
        stopRepeatRow = findViewById(R.id.rl_stop_repeat);

        selectTimeContainer = findViewById(R.id.fl_select_time);
        selectRemindContainer = findViewById(R.id.fl_select_remind);
        selectRepeatContainer = findViewById(R.id.fl_select_repeat);
        selectStopRepeatContainer = findViewById(R.id.fl_select_stop_repeat);

        findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Each row toggles its own picker. A second tap closes it; otherwise the other
                // three close and a new fragment is loaded, so the picker starts from the draft's
                // current values.
                if (selectTimeContainer.getVisibility() == View.VISIBLE)
                {
                    selectTimeContainer.setVisibility(View.GONE);
                }
                else
                {
                    selectRepeatContainer.setVisibility(View.GONE);
                    selectRemindContainer.setVisibility(View.GONE);
                    selectStopRepeatContainer.setVisibility(View.GONE);

                    selectTimeContainer.setVisibility(View.VISIBLE);
                    showTimeFragment();

                }
            }
        });

        findViewById(R.id.rl_remind).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (selectRemindContainer.getVisibility() == View.VISIBLE)
                {
                    selectRemindContainer.setVisibility(View.GONE);
                }
                else
                {
                    selectTimeContainer.setVisibility(View.GONE);
                    selectRepeatContainer.setVisibility(View.GONE);
                    selectStopRepeatContainer.setVisibility(View.GONE);

                    selectRemindContainer.setVisibility(View.VISIBLE);
                    showRemindFragment();

                }
            }
        });

        repeatRow.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (selectRepeatContainer.getVisibility() == View.VISIBLE)
                {
                    selectRepeatContainer.setVisibility(View.GONE);
                }
                else
                {
                    selectTimeContainer.setVisibility(View.GONE);
                    selectRemindContainer.setVisibility(View.GONE);
                    selectStopRepeatContainer.setVisibility(View.GONE);

                    selectRepeatContainer.setVisibility(View.VISIBLE);
                    showRepeatFragment();

                }
            }
        });

        // Only the remind kind shows this row, and showStopRepeatFragment loads nothing for the
        // other kinds.
        stopRepeatRow.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (selectStopRepeatContainer.getVisibility() == View.VISIBLE)
                {
                    selectStopRepeatContainer.setVisibility(View.GONE);
                }
                else
                {
                    selectTimeContainer.setVisibility(View.GONE);
                    selectRemindContainer.setVisibility(View.GONE);
                    selectRepeatContainer.setVisibility(View.GONE);

                    selectStopRepeatContainer.setVisibility(View.VISIBLE);
                    showStopRepeatFragment();

                }
            }
        });

        // Must run after all views are found, since it touches the containers, icons, labels and
        // the name field; it fills the views from the remind draft.
        selectType(EventInfo.REMIND_TYPE);

        Intent intent = getIntent();
        if (intent != null)
        {
            // An optional Calendar extra seeds the times. The remind time is rounded up to a
            // five-minute step, and the other two drafts get 10:00:00 on the same day.
            Calendar calendar = (Calendar) intent.getSerializableExtra("remind_time");
            if (calendar != null)
            {
                int step = 5;
                int minute = calendar.get(Calendar.MINUTE);
                // Rounds the minute up to the next multiple of 5 but caps it at 55, so the hour
                // never rolls over; e.g. 47 becomes 50, 58 becomes 55, and 55 stays 55.
                if (minute % step != 0)
                {
                    minute += step - minute % step;
                    if (minute > 55)
                    {
                        minute = 55;
                    }
                }
                calendar.set(Calendar.MINUTE, minute);

                // Writes the rounded time into remindEvent.time and shows it. The same calendar is
                // changed afterwards for the other drafts, so this call must come first.
                onRemindTimeSelect(calendar.getTime());

                calendar.set(Calendar.HOUR_OF_DAY, 10);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                birthEvent.time = calendar.getTimeInMillis();
                memorialEvent.time = calendar.getTimeInMillis();
            }
        }

    }

    /**
     * 选择类型
     */ 
    void selectType(int type)
    {
        // selectedType is set before any setText because the name watcher writes into the draft of
        // selectedType. All pickers close and every kind is drawn unselected. The chosen kind is
        // then highlighted, and its draft is replayed through the listener callbacks, which
        // refresh the labels and write the values back into the draft.
        selectedType = type;
        selectTimeContainer.setVisibility(View.GONE);
        selectRemindContainer.setVisibility(View.GONE);
        selectRepeatContainer.setVisibility(View.GONE);
        selectStopRepeatContainer.setVisibility(View.GONE);

        remindTypeIcon.setImageResource(R.drawable.event_remind_unselected);
        birthTypeIcon.setImageResource(R.drawable.event_birth_unselected);
        memorialTypeIcon.setImageResource(R.drawable.event_memorial_unselected);

        remindTypeText.setTextColor(getResources().getColor(R.color.calendar_add_event_unselected));
        birthTypeText.setTextColor(getResources().getColor(R.color.calendar_add_event_unselected));
        memorialTypeText.setTextColor(getResources().getColor(R.color.calendar_add_event_unselected));

        Calendar calendar = new GregorianCalendar();

        switch (type)
        {
            case EventInfo.REMIND_TYPE:
            {
                remindTypeIcon.setImageResource(R.drawable.event_remind_selected);
                remindTypeText.setTextColor(getResources().getColor(R.color.calendar_add_event_selected));

                eventNameInput.setText(remindEvent.name);
                if (!EmptyCheck.isEmpty(remindEvent.name))
                {
                    eventNameInput.setSelection(remindEvent.name.length());
                }

                calendar.setTimeInMillis(remindEvent.time);
                onRemindTimeSelect(DateUtils.toCalendar(remindEvent.time).getTime());

                // remindNumber is passed as two digits, e.g. 5 becomes "05", and remindUnit minus
                // one is its index into remindUnitOptions. cycleUnit is likewise shifted by three
                // to index repeatUnitOptions.
                onRemindRemindTimeSelect(remindIndex, String.format("%02d", remindEvent.remindNumber), remindEvent.remindUnit - 1);
                onRemindRepeatTimeSelect(repeatIndex, String.valueOf(remindEvent.cycleNumber), remindEvent.cycleUnit - 3);
                // A cycleEnd of -1 means no stop date and selects option 0; any other value
                // selects option 1 with that instant.
                onRemindStopRepeatTimeSelect(remindEvent.cycleEnd != -1 ? 1 : 0, new Date(remindEvent.cycleEnd));

                break;
            }
            case EventInfo.BIRTH_TYPE:
            {
                birthTypeIcon.setImageResource(R.drawable.event_birth_selected);
                birthTypeText.setTextColor(getResources().getColor(R.color.calendar_add_event_selected));

                eventNameInput.setText(birthEvent.name);
                if (!EmptyCheck.isEmpty(birthEvent.name))
                {
                    eventNameInput.setSelection(birthEvent.name.length());
                }

                calendar.setTimeInMillis(birthEvent.time);
                // Calendar.MONTH is zero-based; onBirthTimeSelect adds one only for display.
                onBirthTimeSelect(calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                AppModel.INSTANCE.getCalendarModel().getOptions();
                // The remind option index comes from the draft, while the hour and minute are read
                // from the draft's time.
                onBirthRemindTimeSelect(CalendarOptions.getRemindCode(birthEvent), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                break;
            }
            case EventInfo.MEMORIAL_TYPE:
            {
                memorialTypeIcon.setImageResource(R.drawable.event_memorial_selected);
                memorialTypeText.setTextColor(getResources().getColor(R.color.calendar_add_event_selected));

                eventNameInput.setText(memorialEvent.name);
                if (!EmptyCheck.isEmpty(memorialEvent.name))
                {
                    eventNameInput.setSelection(memorialEvent.name.length());
                }

                calendar.setTimeInMillis(memorialEvent.time);
                onBirthTimeSelect(calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                AppModel.INSTANCE.getCalendarModel().getOptions();
                onBirthRemindTimeSelect(CalendarOptions.getRemindCode(memorialEvent), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                // Memorials also replay their repeat choice, using memorialRepeatIndex instead of
                // repeatIndex.
                onRemindRepeatTimeSelect(memorialRepeatIndex, String.valueOf(memorialEvent.cycleNumber), memorialEvent.cycleUnit - 3);

                break;
            }

        }
    }

    /**
     * 选择时间界面
     */
    void showTimeFragment()
    {
        // Remind drafts get the date-and-time picker, while birthday and memorial drafts share
        // SelectBirthTimeFragment. An unknown selectedType returns without touching the container.
        Bundle remindBundle = null;
        Fragment fragment = null;

        if (selectedType == EventInfo.REMIND_TYPE)
        {
            fragment = new SelectRemindTimeFragment();
            remindBundle = new Bundle();
            remindBundle.putSerializable("event_info", remindEvent);
        }
        else if (selectedType == EventInfo.BIRTH_TYPE)
        {
            fragment = new SelectBirthTimeFragment();
            remindBundle = new Bundle();
            remindBundle.putSerializable("event_info", birthEvent);
        }
        else if (selectedType == EventInfo.MEMORIAL_TYPE)
        {
            fragment = new SelectBirthTimeFragment();
            remindBundle = new Bundle();
            remindBundle.putSerializable("event_info", memorialEvent);
        }
        else
        {
            return;
        }

        fragment.setArguments(remindBundle);
        replaceFragment(R.id.fl_select_time, fragment);
    }

    /**
     * 显示选择提醒页面
     */
    @SuppressLint("DefaultLocale")
    void showRemindFragment()
    {
        // Only the remind picker receives remind_index. The birthday picker gets only the birthday
        // or memorial draft and reports through onBirthRemindTimeSelect.
        Fragment fragment;
        Bundle remindBundle;
        if (selectedType == EventInfo.REMIND_TYPE)
        {
            fragment = new SelectRemindRemindFragment();
            remindBundle = new Bundle();
            remindBundle.putSerializable("event_info", remindEvent);
            remindBundle.putInt("remind_index", remindIndex);
            fragment.setArguments(remindBundle);

            replaceFragment(R.id.fl_select_remind, fragment);
        }
        else if (selectedType == EventInfo.BIRTH_TYPE || selectedType == EventInfo.MEMORIAL_TYPE)
        {
            fragment = new SelectBirthRemindFragment();
            remindBundle = new Bundle();

            remindBundle.putSerializable("event_info", selectedType == EventInfo.BIRTH_TYPE ? birthEvent : memorialEvent);
            fragment.setArguments(remindBundle);

            replaceFragment(R.id.fl_select_remind, fragment);
        }
    }

    /**
     * 显示选择循环提醒页面
     */
    void showRepeatFragment()
    {
        // Remind and memorial drafts share SelectRemindRepeatFragment, each with its own saved
        // index; birthdays get no fragment.
        Fragment fragment;
        Bundle remindBundle;
        if (selectedType == EventInfo.REMIND_TYPE || selectedType == EventInfo.MEMORIAL_TYPE)
        {
            fragment = new SelectRemindRepeatFragment();
            remindBundle = new Bundle();
            remindBundle.putSerializable("event_info", selectedType == EventInfo.REMIND_TYPE ? remindEvent : memorialEvent);
            remindBundle.putInt("repeat_index", selectedType == EventInfo.REMIND_TYPE ? repeatIndex : memorialRepeatIndex);
            fragment.setArguments(remindBundle);

            replaceFragment(R.id.fl_select_repeat, fragment);
        }
        else
        {
            return;
        }

    }

    /**
     * 显示选择停止重复页面
     */
    void showStopRepeatFragment()
    {
        // Only remind drafts have a stop-date picker.
        Fragment fragment;
        Bundle remindBundle;
        if (selectedType == EventInfo.REMIND_TYPE)
        {
            fragment = new SelectRemindStopRepeatFragment();
            remindBundle = new Bundle();
            remindBundle.putSerializable("event_info", remindEvent);
            fragment.setArguments(remindBundle);

            replaceFragment(R.id.fl_select_stop_repeat, fragment);
        }
        else
        {
            return;
        }
    }

    /**
     * 替换主内容部分
     */
    private void replaceFragment(int viewId, Fragment fragment)
    {
        // The 50 ms delay lets the scroll run after the container the caller made visible has been
        // laid out. The scroll moves down by the picker height to bring it into view.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                scrollView.scrollBy(0,
                        (int) getResources().getDimension(R.dimen.calendar_add_event_select_time_view_height));
            }
        }, 50);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops whatever fragment the container held, and commit schedules the transaction
        // rather than running it at once.
        transaction.replace(viewId, fragment, "");
        transaction.commit();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRemindTimeSelect(Date time)
    {
        // Shows a day description plus HH:mm in the device time zone, e.g. 9:05 appears as 09:05.
        // It always writes remindEvent, whatever kind is selected.
        timeText.setText(DateUtils.getDayDesc(time) + " " + String.format("%02d", time.getHours()) + ":"
                + String.format("%02d", time.getMinutes()));
        remindEvent.time = time.getTime();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    @Override
    public void onRemindRemindTimeSelect(int index, String value, int unitIndex)
    {
        // The index is stored even when another kind is selected, but the label changes only for
        // the remind kind.
        remindIndex = index;
        if (selectedType == EventInfo.REMIND_TYPE)
        {
            // The last option is the custom one. Its label appends the number without leading
            // zeros and then the unit, e.g. value "05" with unit index 0 shows the description, 5,
            // and remindUnitOptions entry 0.
            if (index == AppModel.INSTANCE.getCalendarModel().getOptions().remindAheadDescs.size() - 1)
            {
                remindText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().remindAheadDescs.get(index) + String.valueOf(Integer.valueOf(value))
                        + AppModel.INSTANCE.getCalendarModel().getOptions().remindUnitOptions.get(unitIndex));
            }
            else
            {
                remindText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().remindAheadDescs.get(index));
            }
        }

        AppModel.INSTANCE.getCalendarModel().getOptions();
        // setRemind stores the choice in remindEvent, so selectType can read it back later.
        CalendarOptions.setRemind(remindEvent, index, value, unitIndex);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    @Override
    public void onRemindRepeatTimeSelect(int index, String value, int unitIndex)
    {
        // For the last, custom option, the label is the first character of its description, the
        // number without leading zeros and the unit name; e.g. "03" becomes 3.
        if (index == AppModel.INSTANCE.getCalendarModel().getOptions().repeatDescs.size() - 1)
        {
            repeatText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().repeatDescs.get(index).substring(0, 1) + String.valueOf(Integer.valueOf(value))
                    + AppModel.INSTANCE.getCalendarModel().getOptions().repeatUnitOptions.get(unitIndex));
        }
        else
        {
            repeatText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().repeatDescs.get(index));
        }

        // Each kind keeps its own repeat index, so switching away and back restores the choice.
        if (selectedType == EventInfo.REMIND_TYPE)
        {
            repeatIndex = index;

            // The stop-repeat row and repeatLine appear only when some repeat is chosen (index not 0).
            if (index != 0)
            {
                repeatLine.setVisibility(View.VISIBLE);
                stopRepeatRow.setVisibility(View.VISIBLE);
            }
            else
            {
                stopRepeatRow.setVisibility(View.GONE);
                repeatLine.setVisibility(View.GONE);
            }

        }
        else if (selectedType == EventInfo.MEMORIAL_TYPE)
        {
            memorialRepeatIndex = index;
        }

        AppModel.INSTANCE.getCalendarModel().getOptions();
        // Any kind other than remind writes into memorialEvent.
        CalendarOptions.setCycle(selectedType == EventInfo.REMIND_TYPE ? remindEvent : memorialEvent, index, value, unitIndex);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRemindStopRepeatTimeSelect(int index, Date time)
    {
        // Other kinds have no stop date, so the call changes nothing for them.
        if (selectedType == EventInfo.REMIND_TYPE)
        {
            if (index == 0)
            {
                // -1 marks "no stop date"; selectType maps it back to option 0.
                remindEvent.cycleEnd = -1;
                stopRepeatText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().stopRepeatDescs.get(0));
            }
            else
            {
                remindEvent.cycleEnd = time.getTime();
                stopRepeatText.setText(DateUtils.formatDate(time));
            }
        }

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBirthTimeSelect(int month, int day)
    {
        // The month is zero-based, so month 0 and day 5 show as 1, the month label, 5, and the day
        // label.
        timeText.setText((month + 1) + getString(R.string.calendar_month) + day + getString(R.string.calendar_day));
        AppModel.INSTANCE.getCalendarModel().getOptions();
        // Any kind other than birthday writes into memorialEvent.
        CalendarOptions.setDate(selectedType == EventInfo.BIRTH_TYPE ? birthEvent : memorialEvent, month, day);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBirthRemindTimeSelect(int index, int hour, int minute)
    {
        // Option 0 shows its description alone. Other options append the time as a two-digit hour
        // and minute, e.g. 9 and 5 give 09:05.
        if (index == 0)
        {
            remindText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().birthRemindDescs.get(0));
        }
        else
        {
            remindText.setText(String.format("%s%02d:%02d", AppModel.INSTANCE.getCalendarModel().getOptions().birthRemindDescs.get(index), hour, minute));
        }

        AppModel.INSTANCE.getCalendarModel().getOptions();
        CalendarOptions.setRemindTime(selectedType == EventInfo.BIRTH_TYPE ? birthEvent : memorialEvent, index, hour, minute);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Releasing the back key finishes the activity before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen without saving any draft.
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition; each finish call
        // in this class goes through here.
        overridePendingTransition(0, 0);
    }

}
