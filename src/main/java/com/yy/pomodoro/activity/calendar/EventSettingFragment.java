/*
 * Edits one calendar event taken from the fragment arguments, using one screen for three event
 * kinds: reminders, birthdays and memorial days. onCreateView sizes the card, wires the name field
 * and four expandable selector rows, then calls bindEvent. bindEvent turns the event's stored
 * units and numbers into list indexes and passes them through the public setters, which update
 * both the label text and the shared eventInfo. Each row loads a selector fragment into its own
 * container and passes it the same eventInfo. The cancel button saves by handing the pre-edit
 * snapshot and the edited event to the calendar model.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.calendar.CalendarOptions;
import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EventSettingFragment extends BaseFragment {
    /**
     * The event being edited; the name watcher and every setter write into this same object, and
     * it is put into each selector fragment's arguments.
     */
    EventInfo eventInfo;
    EditText eventNameEdit;
    /**
     * Visible only while the name field holds text; the name watcher toggles it.
     */
    ImageView clearNameView;
    TextView staticTimeText;
    TextView timeText;
    TextView remindText;
    TextView repeatText;
    TextView stopRepeatText;
    View repeatLayout;
    View repeatLine;
    View stopRepeatLayout;
    ScrollView scrollView;
    // 编辑前的事件副本
    EventInfo eventCopy = new EventInfo();
    // 添加事件界面，提醒的选中索引
    int remindIndex = 2;
    // 重复的选中索引
    int repeatIndex = 0;
    // 纪念日重复的索引
    int memorialRepeatIndex = 4;

    /**
     * Containers for the four selector panels; bindEvent hides all of them and the row listeners
     * keep at most one visible at a time.
     */
    View selectTimeContainer;
    View selectRemindContainer;
    View selectRepeatContainer;
    View selectStopRepeatContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_event_settings, container, false);
        View llAddEvent = view.findViewById(R.id.ll_add_event);
        ViewGroup.LayoutParams llParams = llAddEvent.getLayoutParams();
        // Card width is the screen width minus the left margin on both sides, e.g. a 720 px screen
        // with a 20 px margin gives 680. The cast requires the parent layout to supply margin
        // params.
        llParams.width = ScreenUtils.getScreenWidth(getActivity().getApplicationContext()) - 2
                * ((ViewGroup.MarginLayoutParams) llParams).leftMargin;
        // Height keeps a fixed 396:274 ratio to the width and is truncated, so a width of 680
        // gives 982.
        llParams.height = (int) (llParams.width * 396.0 / 274.0);
        llAddEvent.setLayoutParams(llParams);
        // The arguments must carry an EventInfo under the key event_info.
        eventInfo = (EventInfo) getArguments().getSerializable("event_info");
        // The snapshot is taken before bindEvent or any listener can change eventInfo, so
        // saveEvent can pass the pre-edit state alongside the edited one.
        eventCopy.setEvent(eventInfo);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The cancel button saves rather than discards; an empty name only shows a tip and
                // keeps the screen open.
                if (isNameEmpty()) {
                    ToastUtils.showToastById(getActivity().getApplicationContext(),
                            R.string.event_name_empty_tip);
                } else {
                    saveEvent();
                    // Reminders close the activity, while birthdays and memorial days return to
                    // the detail view, so for those types the host activity must be an
                    // EventDetailActivity.
                    if (eventInfo.type == EventInfo.REMIND_TYPE) {
                        getActivity().finish();
                    } else {
                        ((EventDetailActivity)getActivity()).showEvent(eventInfo);
                    }
                }
            }
        });
        View deleteView = view.findViewById(R.id.tv_delete);
        // Delete is shown only for reminders; the listener is still attached, but for other types
        // its view is gone.
        if (eventInfo.type != EventInfo.REMIND_TYPE) {
            deleteView.setVisibility(View.GONE);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // 删除
                AppModel.INSTANCE.getCalendarModel().deleteEvent(eventInfo);
                getActivity().finish();
            }
        });

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        eventNameEdit = (EditText) view.findViewById(R.id.et_event_name);
        eventNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Reads the field rather than the Editable argument and copies every edit into
                // eventInfo.name, so the event always holds the current name.
                String eventName = eventNameEdit.getText().toString();
                if (EmptyCheck.isEmpty(eventName)) {
                    clearNameView.setVisibility(View.GONE);
                } else {
                    clearNameView.setVisibility(View.VISIBLE);
                }
                eventInfo.name = eventName;
            }
        });

        // This lookup must come before bindEvent, because setText there fires the watcher above,
        // and the watcher touches clearNameView.
        clearNameView = (ImageView) view.findViewById(R.id.iv_clear_event_name);
        clearNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Clearing the text also fires the watcher, which hides this icon and sets the
                // name to empty as well.
                eventNameEdit.setText("");
                eventInfo.name = "";
            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.sv_event_content);
        staticTimeText = (TextView) view.findViewById(R.id.tv_static_time);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        remindText = (TextView) view.findViewById(R.id.tv_remind);
        repeatText = (TextView) view.findViewById(R.id.tv_repeat);
        stopRepeatText = (TextView) view.findViewById(R.id.tv_stop_repeat);
        repeatLayout = view.findViewById(R.id.rl_repeat);
        repeatLine = view.findViewById(R.id.line_repeat);
        stopRepeatLayout = view.findViewById(R.id.rl_stop_repeat);

        selectTimeContainer = view.findViewById(R.id.fl_select_time);
        selectRemindContainer = view.findViewById(R.id.fl_select_remind);
        selectRepeatContainer = view.findViewById(R.id.fl_select_repeat);
        selectStopRepeatContainer = view.findViewById(R.id.fl_select_stop_repeat);

        view.findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // 选择时间
                if (selectTimeContainer.getVisibility() == View.VISIBLE) {
                    selectTimeContainer.setVisibility(View.GONE);
                    return;
                }
                // Tapping a row while its panel is open just closes it; otherwise the other three
                // panels close first, so only this one shows, and then its selector is loaded.
                selectRepeatContainer.setVisibility(View.GONE);
                selectRemindContainer.setVisibility(View.GONE);
                selectStopRepeatContainer.setVisibility(View.GONE);
                selectTimeContainer.setVisibility(View.VISIBLE);
                showTimeSelector();
            }
        });
        view.findViewById(R.id.rl_remind).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // 选择提醒时间
                if (selectRemindContainer.getVisibility() == View.VISIBLE) {
                    selectRemindContainer.setVisibility(View.GONE);
                    return;
                }
                selectTimeContainer.setVisibility(View.GONE);
                selectRepeatContainer.setVisibility(View.GONE);
                selectStopRepeatContainer.setVisibility(View.GONE);
                selectRemindContainer.setVisibility(View.VISIBLE);
                showRemindSelector();
            }
        });
        repeatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // 选择重复
                if (selectRepeatContainer.getVisibility() == View.VISIBLE) {
                    selectRepeatContainer.setVisibility(View.GONE);
                    return;
                }
                selectTimeContainer.setVisibility(View.GONE);
                selectRemindContainer.setVisibility(View.GONE);
                selectStopRepeatContainer.setVisibility(View.GONE);
                selectRepeatContainer.setVisibility(View.VISIBLE);
                showRepeatSelector();
            }
        });
        stopRepeatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // 选择停止重复
                if (selectStopRepeatContainer.getVisibility() == View.VISIBLE) {
                    selectStopRepeatContainer.setVisibility(View.GONE);
                    return;
                }
                selectTimeContainer.setVisibility(View.GONE);
                selectRemindContainer.setVisibility(View.GONE);
                selectRepeatContainer.setVisibility(View.GONE);
                selectStopRepeatContainer.setVisibility(View.VISIBLE);
                showStopRepeatSelector();
            }
        });

        // The type decides the title, hint, label and which rows exist. Reminders keep the repeat
        // row and let setRepeat decide the stop-repeat row, birthdays hide both rows, and memorial
        // days keep repeat but hide stop-repeat.
        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            bindEvent(EventInfo.REMIND_TYPE);
            titleView.setText(R.string.calendar_remind);
            eventNameEdit.setHint(R.string.calendar_input_event_name);
            staticTimeText.setText(R.string.calendar_time);
            repeatLayout.setVisibility(View.VISIBLE);
        } else if (eventInfo.type == EventInfo.BIRTH_TYPE) {
            bindEvent(EventInfo.BIRTH_TYPE);
            titleView.setText(R.string.calendar_birth_setting);
            eventNameEdit.setHint(R.string.calendar_input_username);
            staticTimeText.setText(R.string.calendar_birth);
            repeatLayout.setVisibility(View.GONE);
            stopRepeatLayout.setVisibility(View.GONE);
        } else if (eventInfo.type == EventInfo.MEMORIAL_TYPE) {
            bindEvent(EventInfo.MEMORIAL_TYPE);
            titleView.setText(R.string.calendar_memorial_setting);
            eventNameEdit.setHint(R.string.calendar_input_memory_name);
            staticTimeText.setText(R.string.calendar_time);
            repeatLayout.setVisibility(View.VISIBLE);
            stopRepeatLayout.setVisibility(View.GONE);
        }

        // Taps on the edit panel or on the card (below) hide the soft keyboard for the name field.
        View editPanel = view.findViewById(R.id.edit_panel);
        editPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                KeyboardUtils.hideKeyboard(eventNameEdit);
            }
        });

        llAddEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                KeyboardUtils.hideKeyboard(eventNameEdit);
            }
        });

        // Birthdays and memorial days get a plain back label with its icons removed; the click
        // still runs the same save path.
        if (eventInfo.type == EventInfo.BIRTH_TYPE
                || eventInfo.type == EventInfo.MEMORIAL_TYPE) {
            cancelView.setText(R.string.back);
            cancelView.setCompoundDrawables(null, null, null, null);
        }

        return view;
    }

    /**
     * 绑定待编辑的事件，显示事件名、时间、提醒、重复、结束重复
     */
    private void bindEvent(int eventType) {
        // 显示事件名
        if (!EmptyCheck.isEmpty(eventInfo.name)) {
            // Puts the cursor at the end of the restored name.
            eventNameEdit.setText(eventInfo.name);
            eventNameEdit.setSelection(eventInfo.name.length());
        }
        // 选择器全部隐藏
        selectTimeContainer.setVisibility(View.GONE);
        selectRemindContainer.setVisibility(View.GONE);
        selectRepeatContainer.setVisibility(View.GONE);
        selectStopRepeatContainer.setVisibility(View.GONE);
        // Holds the event time in the default time zone; the birthday and memorial branches read
        // month, day, hour and minute from it.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(eventInfo.time);
        switch (eventType) {
        case EventInfo.REMIND_TYPE:
            // 显示时间、提醒、重复、结束重复
            if (eventInfo.remindUnit == EventInfo.CALENDAR_UNIT_NONE) {
                // Remind indexes are 0 for none, 1 for 0 minutes, 2 for 10 minutes, 3 for 1 hour,
                // 4 for 2 hours and 5 for 1 day. Any other amount in a known unit becomes 6. An
                // unknown unit keeps the previous index, which is 2 by default.
                remindIndex = 0;
            } else if (eventInfo.remindUnit == EventInfo.CALENDAR_UNIT_MINUTE) {
                if (eventInfo.remindNumber == 0) {
                    remindIndex = 1;
                } else if (eventInfo.remindNumber == 10) {
                    remindIndex = 2;
                } else {
                    remindIndex = 6;
                }
            } else if (eventInfo.remindUnit == EventInfo.CALENDAR_UNIT_HOUR) {
                if (eventInfo.remindNumber == 1) {
                    remindIndex = 3;
                } else if (eventInfo.remindNumber == 2) {
                    remindIndex = 4;
                } else {
                    remindIndex = 6;
                }
            } else if (eventInfo.remindUnit == EventInfo.CALENDAR_UNIT_DAY) {
                if (eventInfo.remindNumber == 1) {
                    remindIndex = 5;
                } else {
                    remindIndex = 6;
                }
            }

            // 重复
            if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_NONE) {
                // Repeat indexes are 0 for none and 1 to 4 for every single day, week, month or
                // year. A count other than 1 in those units becomes 5, and an unknown unit keeps
                // the previous index.
                repeatIndex = 0;
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_DAY) {
                if (eventInfo.cycleNumber == 1) {
                    repeatIndex = 1;
                } else {
                    repeatIndex = 5;
                }
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_WEEK) {
                if (eventInfo.cycleNumber == 1) {
                    repeatIndex = 2;
                } else {
                    repeatIndex = 5;
                }
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_MONTH) {
                if (eventInfo.cycleNumber == 1) {
                    repeatIndex = 3;
                } else {
                    repeatIndex = 5;
                }
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_YEAR) {
                if (eventInfo.cycleNumber == 1) {
                    repeatIndex = 4;
                } else {
                    repeatIndex = 5;
                }
            }

            // setTime stores the value it was just given back into eventInfo.time, so the label
            // and the event agree.
            setTime(DateUtils.toCalendar(eventInfo.time).getTime());
            // remindNumber is zero-padded, e.g. 5 becomes "05", and setRemind parses it back to 5
            // for display. The remind unit constant minus 1 serves as the index into
            // remindUnitOptions.
            setRemind(remindIndex, String.format("%02d", eventInfo.remindNumber),
                    eventInfo.remindUnit - 1);
            // The cycle unit constant minus 3 serves as the index into repeatUnitOptions.
            setRepeat(repeatIndex, String.valueOf(eventInfo.cycleNumber), eventInfo.cycleUnit - 3);
            Date currentDate;
            // A cycleEnd of -1 means the repeat never ends. In that case the event's own time is
            // passed with index 0; otherwise the stored end is passed with index 1.
            if (eventInfo.cycleEnd == -1) {
                currentDate = calendar.getTime();
            } else {
                currentDate = new Date(eventInfo.cycleEnd);
            }
            setStopRepeat(eventInfo.cycleEnd == -1 ? 0 : 1, currentDate);
            break;
        // Birthdays show only month, day and the daily remind time; CalendarOptions.getRemindCode
        // picks the remind entry from the event itself.
        case EventInfo.BIRTH_TYPE:
            // 生日，显示时间、提醒
            setDate(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            AppModel.INSTANCE.getCalendarModel().getOptions();
            setDailyTime(CalendarOptions.getRemindCode(eventInfo), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
            break;
        case EventInfo.MEMORIAL_TYPE:
            // 纪念日，显示时间、提醒、重复
            if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_NONE) {
                // Uses the same mapping as reminders but stores the result in memorialRepeatIndex,
                // whose default of 4 stays if no unit matches.
                memorialRepeatIndex = 0;
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_DAY) {
                if (eventInfo.cycleNumber == 1) {
                    memorialRepeatIndex = 1;
                } else {
                    memorialRepeatIndex = 5;
                }
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_WEEK) {
                if (eventInfo.cycleNumber == 1) {
                    memorialRepeatIndex = 2;
                } else {
                    memorialRepeatIndex = 5;
                }
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_MONTH) {
                if (eventInfo.cycleNumber == 1) {
                    memorialRepeatIndex = 3;
                } else {
                    memorialRepeatIndex = 5;
                }
            } else if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_YEAR) {
                if (eventInfo.cycleNumber == 1) {
                    memorialRepeatIndex = 4;
                } else {
                    memorialRepeatIndex = 5;
                }
            }

            // Memorial days reuse the birthday date and remind display, then add the repeat label.
            setDate(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            AppModel.INSTANCE.getCalendarModel().getOptions();
            setDailyTime(CalendarOptions.getRemindCode(eventInfo), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
            setRepeat(memorialRepeatIndex, String.valueOf(eventInfo.cycleNumber),
                    eventInfo.cycleUnit - 3);
            break;
        default:
            break;
        }
    }

    /**
     * 显示时间选择器
     */
    final void showTimeSelector() {
        // Reminders get their own time selector; birthdays and memorial days share another.
        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            Fragment fragment = new SelectRemindTimeFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("event_info", eventInfo);
            fragment.setArguments(bundle);
            replaceSelectFragment(R.id.fl_select_time, fragment);
        } else if (eventInfo.type == EventInfo.BIRTH_TYPE
                || eventInfo.type == EventInfo.MEMORIAL_TYPE) {
            Fragment fragment = new SelectBirthTimeFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("event_info", eventInfo);
            fragment.setArguments(bundle);
            replaceSelectFragment(R.id.fl_select_time, fragment);
        }
    }

    /**
     * 显示提醒时间的选择器
     */
    final void showRemindSelector() {
        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            Fragment fragment = new SelectRemindRemindFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("event_info", eventInfo);
            // The remind selector also receives the current remindIndex under the key
            // remind_index.
            bundle.putInt("remind_index", remindIndex);
            fragment.setArguments(bundle);
            replaceSelectFragment(R.id.fl_select_remind, fragment);
        } else if (eventInfo.type == EventInfo.BIRTH_TYPE
                || eventInfo.type == EventInfo.MEMORIAL_TYPE) {
            Fragment fragment = new SelectBirthRemindFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("event_info", eventInfo);
            fragment.setArguments(bundle);
            replaceSelectFragment(R.id.fl_select_remind, fragment);
        }
    }

    /**
     * 显示重复时间的选择器
     */
    final void showRepeatSelector() {
        if (eventInfo.type == EventInfo.REMIND_TYPE
                || eventInfo.type == EventInfo.MEMORIAL_TYPE) {
            Fragment fragment = new SelectRemindRepeatFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("event_info", eventInfo);
            // Memorial days reuse the reminder repeat selector, but each type passes its own
            // stored index.
            bundle.putInt(
                    "repeat_index",
                    eventInfo.type == EventInfo.REMIND_TYPE ? repeatIndex
                            : memorialRepeatIndex);
            fragment.setArguments(bundle);
            replaceSelectFragment(R.id.fl_select_repeat, fragment);
        }
    }

    /**
     * 显示结束重复时间的选择器
     */
    final void showStopRepeatSelector() {
        // Only reminders have a stop-repeat selector.
        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            Fragment fragment = new SelectRemindStopRepeatFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("event_info", eventInfo);
            fragment.setArguments(bundle);
            replaceSelectFragment(R.id.fl_select_stop_repeat, fragment);
        }
    }

    private void replaceSelectFragment(int containerId, Fragment fragment) {
        // The scroll is posted 50 ms later on a Handler for the current thread and moves the
        // content down by one selector height; the commit below is itself asynchronous.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                scrollView.scrollBy(0, (int) getResources().getDimension(
                        R.dimen.calendar_add_event_select_time_view_height));
            }
        }, 50);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // replace drops whatever selector the container held before; every selector uses the same
        // empty tag.
        transaction.replace(containerId, fragment, "");
        transaction.commit();
    }

    /**
     * 提醒，设置时间
     */
    @SuppressWarnings("deprecation")
    public final void setTime(Date time) {
        // Shows the formatted date plus HH:mm from the deprecated local-time getters, e.g. 9:05
        // becomes "09:05", then stores the millis back on the event.
        timeText.setText(DateUtils.formatDate(time) + " " + String.format("%02d", time.getHours()) + ":"
                + String.format("%02d", time.getMinutes()));
        eventInfo.time = time.getTime();
    }

    /**
     * 提醒的提前提醒、提醒时间的天数、小时、分钟
     */
    public final void setRemind(int remindDescIndex, String numberForStr, int optionIndex) {
        // The index is kept for every type, but only reminders update the remind label here.
        remindIndex = remindDescIndex;
        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            // Only the last entry of remindAheadDescs is spelled out with a number and unit.
            // Integer.valueOf drops leading zeros, so "05" prints as 5, and it throws on
            // non-numeric text.
            if (remindDescIndex == AppModel.INSTANCE.getCalendarModel().getOptions().remindAheadDescs.size() - 1) {
                remindText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().remindAheadDescs.get(remindDescIndex)
                        + Integer.valueOf(numberForStr)
                        + AppModel.INSTANCE.getCalendarModel().getOptions().remindUnitOptions.get(optionIndex));
            } else {
                remindText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().remindAheadDescs.get(remindDescIndex));
            }
        }
        AppModel.INSTANCE.getCalendarModel().getOptions();
        // The model update runs for every event type once the label has been handled.
        CalendarOptions.setRemind(eventInfo, remindDescIndex, numberForStr, optionIndex);
    }

    /**
     * 重复，具体时间
     */
    public final void setRepeat(int repeatDescIndex, String numberForStr, int optionIndex) {
        // The last repeat entry keeps only the first character of its description, followed by the
        // number and the unit option; e.g. number "3" shows that character, then 3, then the unit.
        if (repeatDescIndex == AppModel.INSTANCE.getCalendarModel().getOptions().repeatDescs.size() - 1) {
            repeatText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().repeatDescs.get(repeatDescIndex)
                    .substring(0, 1)
                    + Integer.valueOf(numberForStr)
                    + AppModel.INSTANCE.getCalendarModel().getOptions().repeatUnitOptions.get(optionIndex));
        } else {
            repeatText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().repeatDescs.get(repeatDescIndex));
        }

        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            repeatIndex = repeatDescIndex;
            // For reminders, the stop-repeat row and its divider appear only when a repeat is
            // chosen; index 0 hides both.
            if (repeatDescIndex != 0) {
                repeatLine.setVisibility(View.VISIBLE);
                stopRepeatLayout.setVisibility(View.VISIBLE);
            } else {
                stopRepeatLayout.setVisibility(View.GONE);
                repeatLine.setVisibility(View.GONE);
            }
        } else if (eventInfo.type == EventInfo.MEMORIAL_TYPE) {
            // Memorial days only record the index; birthdays change only the text and the stored
            // cycle.
            memorialRepeatIndex = repeatDescIndex;
        }
        AppModel.INSTANCE.getCalendarModel().getOptions();
        CalendarOptions.setCycle(eventInfo, repeatDescIndex, numberForStr, optionIndex);
    }

    /**
     * 结束重复时间
     */
    public final void setStopRepeat(int stopRepeatDescIndex, Date time) {
        // Only reminders keep an end. Index 0 stores -1 and shows the first stop-repeat
        // description; any other index stores the given date's millis and shows it as a full date.
        // Other types leave cycleEnd untouched.
        if (eventInfo.type == EventInfo.REMIND_TYPE) {
            if (stopRepeatDescIndex == 0) {
                eventInfo.cycleEnd = -1;
                stopRepeatText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().stopRepeatDescs
                        .get(stopRepeatDescIndex));
            } else {
                eventInfo.cycleEnd = time.getTime();
                stopRepeatText.setText(DateUtils.formatFullDate(time));
            }
        }
    }

    /**
     * 生日、纪念日，设置日期
     */
    public final void setDate(int month, int day) {
        // month is zero-based as it comes from Calendar, so month 0 and day 5 display as 1 and 5,
        // each followed by its month or day suffix.
        timeText.setText((month + 1) + getString(R.string.calendar_month) + day
                + getString(R.string.calendar_day));
        AppModel.INSTANCE.getCalendarModel().getOptions();
        CalendarOptions.setDate(eventInfo, month, day);
    }

    /**
     * 生日、纪念日，设置提醒时间
     */
    public final void setDailyTime(int dailyIndex, int hour, int minute) {
        // Entry 0 is shown on its own; other entries get the time appended, e.g. hour 8 and minute
        // 0 give the description followed by 08:00.
        if (dailyIndex == 0) {
            remindText.setText(AppModel.INSTANCE.getCalendarModel().getOptions().birthRemindDescs.get(0));
        } else {
            remindText
                    .setText(String.format("%s%02d:%02d",
                            AppModel.INSTANCE.getCalendarModel().getOptions().birthRemindDescs.get(dailyIndex), hour,
                            minute));
        }
        AppModel.INSTANCE.getCalendarModel().getOptions();
        CalendarOptions.setRemindTime(eventInfo, dailyIndex, hour, minute);
    }

    /**
     * 判断名字是否为空
     */
    public final boolean isNameEmpty() {
        // Checks the field's current text, which the watcher keeps equal to eventInfo.name.
        return EmptyCheck.isEmpty(eventNameEdit.getText().toString());
    }

    /**
     * 保存编辑后的事件
     */
    final void saveEvent() {
        // The cancel handler calls this only after the name check, passing the snapshot from
        // onCreateView and the edited event.
        AppModel.INSTANCE.getCalendarModel().rescheduleEvent(eventCopy, eventInfo);
    }
}
