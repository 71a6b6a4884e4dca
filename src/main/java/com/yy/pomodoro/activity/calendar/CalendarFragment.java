/*
 * Drives the calendar home screen: it inflates the calendar grid, the sheep tip panel and the
 * event list, wires their click handlers, and registers itself with the shared calendar model.
 * Weather, Huangli, constellation, ads and event callbacks from that model then update those
 * views. On first entry, when no ENTER_CALENDAR_LAST value can be read, a guide overlay is shown.
 * Each tap moves it forward through showGuideTips, and the last layer hands over to
 * sheepView.onEnterCalendar. Listeners registered in onCreateView are cleared in onDestroyView,
 * while onResume re-reads the pending reminder and weather each time the screen returns.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.CalendarUtils;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.TaskFragment;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.main.MainFragment;
import com.yy.pomodoro.activity.main.SlidingContentFragment;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.callback.EventRemindListener;
import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.appmodel.domain.Weather;
import com.yy.pomodoro.widget.calendar.CalendarView;
import com.yy.pomodoro.widget.calendar.EventListView;
import com.yy.pomodoro.widget.calendar.SheepView;
import com.yy.pomodoro.widget.calendar.listeners.CalendarClickListener;

import java.util.List;

/**
 * 日历主页面
 */
public class CalendarFragment extends SlidingContentFragment implements CalendarListener.AdsListener, CalendarListener.ConstellationListener, CalendarListener.SelectCalendarListener, CalendarListener.EventListListener, CalendarListener.CalendarChangedListener,
        CalendarListener.HuangliListener, CalendarListener.SystemTimeListener, CalendarListener.WeatherRegularListener, CalendarListener.WeatherListener, CalendarListener.UserChangeListener, EventRemindListener {

    /**
     * Month grid that receives the click listener, weather updates and the animation start and
     * stop calls.
     */
    private CalendarView calendarView;

    /**
     * Tip panel used for the daily tip, temporary reminder tips and automatic messages;
     * package-private so the anonymous listeners can reach it.
     */
    SheepView sheepView;
    private EventListView eventListView;

    private View rootView;
    private boolean loaded = false;
    /**
     * Guide layer 1: a single tip that, when tapped, opens layer 2.
     */
    private ImageView farmEntranceTips;
    /**
     * guideTopTips, guideBottomTips, farmTips and guideMiddleTips form guide layer 2 and are
     * always shown and hidden together.
     */
    private ImageView guideTopTips;
    private ImageView guideBottomTips;
    private ImageView farmTips;
    private ImageView guideMiddleTips;
    /**
     * Guide layer 3; tapping any one of these four hides all of them and starts the normal
     * calendar entry.
     */
    ImageView guideTopTips3;
    ImageView guideBottomTips3;
    ImageView farmTips3;
    ImageView guideMiddleTips3;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        {
            // Arguments are optional. When present, the "eventInfo" entry is handed to the host's
            // event notice, but only if the host is a BaseFragmentActivity.
            final Bundle args = getArguments();
            if (args != null) {
                final EventInfo event = (EventInfo) args.getSerializable("eventInfo");
                if (getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).showEventNotice(event);
                }
            }
        }

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        calendarView = (CalendarView) rootView.findViewById(R.id.cv_calendar);
        sheepView = (SheepView) rootView.findViewById(R.id.sv_tip);
        eventListView = (EventListView) rootView.findViewById(R.id.elv_events);
        farmEntranceTips = (ImageView) rootView.findViewById(R.id.iv_farmEntrance_tips);
        guideTopTips = (ImageView) rootView.findViewById(R.id.iv_guide_Top_tips);
        guideBottomTips = (ImageView) rootView.findViewById(R.id.iv_guide_Bottom_tips);
        farmTips = (ImageView) rootView.findViewById(R.id.iv_farm_tips);
        guideMiddleTips = (ImageView) rootView.findViewById(R.id.iv_guide_middle_tips);

        guideTopTips3 = (ImageView) rootView.findViewById(R.id.iv_guide_Top_tips3);
        guideBottomTips3 = (ImageView) rootView.findViewById(R.id.iv_guide_Bottom_tips3);
        farmTips3 = (ImageView) rootView.findViewById(R.id.iv_farm_tips3);
        guideMiddleTips3 = (ImageView) rootView.findViewById(R.id.iv_guide_middle_tips3);

        // The guide is shown until the calendar has been entered once
        try {
            // The stored value is never used; only whether reading and unboxing it throws matters,
            // and any exception counts as "never entered".
            PreferenceStore.get(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.ENTER_CALENDAR_LAST, Long.class).longValue();
        } catch (Exception e) {
            showGuideTips(1);
        }

        container.getContext();

        final CalendarClickListener calendarClickListener = new CalendarClickListener() {

            @Override
            public void onSpaceClick() {
                sheepView.onSheepClick();
            }

            @Override
            public void onScheduleClick() {
                // Opening the schedule needs a logged-in user; otherwise
                // IntentNavigator.openWxEntry is launched instead. The count event is recorded in
                // both cases.
                if (AppModel.INSTANCE.isLoggedIn()) IntentNavigator.openSchedule(getActivity()); else IntentNavigator.openWxEntry(getActivity());
                MiStatInterface.recordCountEvent("schedule_click", "schedule_click");
            }

            @Override
            public void onFarmClick() {
                // The cast requires the host to be MainActivity, otherwise this click throws
                // ClassCastException.
                final MainActivity activity = (MainActivity) getActivity();
                // Any task state other than INITIAL opens TaskFragment; only INITIAL opens
                // MainFragment.
                if (AppModel.INSTANCE.getTaskManager().getState() != AppFocusTask.TaskState.INITIAL) {
                    TaskFragment.class.getSimpleName();
                    activity.commitFragment(TaskFragment.class);
                } else {
                    MainFragment.class.getSimpleName();
                    activity.commitFragment(MainFragment.class);
                }
                MiStatInterface.recordCountEvent("planting_click", "planting_click");
            }
        };
        calendarView.setClickListener(calendarClickListener);

        // Layer 1 to layer 2.
        farmEntranceTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideTips(2);
            }
        });

        // All four layer-2 views share the same handler, so a tap on any of them moves to layer 3.
        guideTopTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideTips(3);
            }
        });
        guideBottomTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideTips(3);
            }
        });
        guideMiddleTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideTips(3);
            }
        });
        farmTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideTips(3);
            }
        });

        // The four layer-3 handlers are identical: each hides all four views and calls
        // onEnterCalendar. A change to one must be made to all four.
        guideTopTips3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideTopTips3.setVisibility(View.GONE);
                guideBottomTips3.setVisibility(View.GONE);
                farmTips3.setVisibility(View.GONE);
                guideMiddleTips3.setVisibility(View.GONE);
                sheepView.onEnterCalendar();
            }
        });
        guideBottomTips3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideTopTips3.setVisibility(View.GONE);
                guideBottomTips3.setVisibility(View.GONE);
                farmTips3.setVisibility(View.GONE);
                guideMiddleTips3.setVisibility(View.GONE);
                sheepView.onEnterCalendar();
            }
        });
        guideMiddleTips3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideTopTips3.setVisibility(View.GONE);
                guideBottomTips3.setVisibility(View.GONE);
                farmTips3.setVisibility(View.GONE);
                guideMiddleTips3.setVisibility(View.GONE);
                sheepView.onEnterCalendar();
            }
        });
        farmTips3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideTopTips3.setVisibility(View.GONE);
                guideBottomTips3.setVisibility(View.GONE);
                farmTips3.setVisibility(View.GONE);
                guideMiddleTips3.setVisibility(View.GONE);
                sheepView.onEnterCalendar();
            }
        });
        // The weather listeners are registered before the fetches below so their acknowledgements
        // can reach this fragment. Huangli is requested for today, with this fragment as the
        // callback.
        AppModel.INSTANCE.getCalendarModel().setWeatherListener((CalendarListener.WeatherListener) this);
        AppModel.INSTANCE.getCalendarModel().setWeatherRegularListener((CalendarListener.WeatherRegularListener) this);
        AppModel.INSTANCE.getCalendarModel().fetchHuangli(new CalendarDate(), this);
        AppModel.INSTANCE.getCalendarModel().fetchWeather("", false);
        AppModel.INSTANCE.getCalendarModel().refreshAds();
        AppModel.INSTANCE.getCalendarModel().fetchConstellation(AppModel.INSTANCE.getCalendarModel().getConstellation(), null);
        AppModel.INSTANCE.getCalendarModel().fetchWeather(null, true);
        // Cleared again in onDestroyView, together with both weather listeners.
        AppModel.INSTANCE.getCalendarModel().setUserListener((CalendarListener.UserChangeListener) this);
        return rootView;
    }

    /**
     * Layer 1 shows the entrance tip. Layer 2 swaps it for the four layer-2 tips, and layer 3
     * swaps those for the four layer-3 tips. Any other value changes nothing, and the final hiding
     * is done by the layer-3 click handlers.
     */
    void showGuideTips(int layer) {
        switch (layer) {
            case 1:
                farmEntranceTips.setVisibility(View.VISIBLE);
                break;
            case 2:
                farmEntranceTips.setVisibility(View.GONE);
                guideTopTips.setVisibility(View.VISIBLE);
                guideBottomTips.setVisibility(View.VISIBLE);
                farmTips.setVisibility(View.VISIBLE);
                guideMiddleTips.setVisibility(View.VISIBLE);
                break;
            case 3:
                guideTopTips.setVisibility(View.GONE);
                guideBottomTips.setVisibility(View.GONE);
                farmTips.setVisibility(View.GONE);
                guideMiddleTips.setVisibility(View.GONE);

                guideTopTips3.setVisibility(View.VISIBLE);
                guideBottomTips3.setVisibility(View.VISIBLE);
                farmTips3.setVisibility(View.VISIBLE);
                guideMiddleTips3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The model cache is cleared on every resume, before the pending event and weather are
        // read.
        AppModel.INSTANCE.getCalendarModel().clearCache();
        ((MainActivity) getActivity()).setPanelSlidable(false);

        // A pending reminder is used only once: it is cleared in the model before being shown, so
        // a later resume does not show it again, and the alarm is cancelled.
        EventInfo eventInfo = AppModel.INSTANCE.getCalendarModel().getPendingEvent();
        if (eventInfo != null) {
            AppModel.INSTANCE.getCalendarModel().setPendingEvent((EventInfo) null);
            sheepView.showTempTip(eventInfo);
            Alarm.cancelAlarm();
        }

        // The weather listener is set again and today's weather re-fetched on every resume, not
        // only when the view is created.
        AppModel.INSTANCE.getCalendarModel().setWeatherListener((CalendarListener.WeatherListener) this);
        AppModel.INSTANCE.getCalendarModel().fetchWeather("", false);
        AppModel.INSTANCE.getDailyTipProvider().setFestival(CalendarUtils.formatToday(CalendarUtils.TODAY_FORMAT));
        // First-time users return here, skipping onEnterCalendar and the grid weather update; in
        // that case the layer-3 guide taps call onEnterCalendar instead.
        try {
            PreferenceStore.get(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.ENTER_CALENDAR_LAST, Long.class).longValue();
        } catch (Exception e) {
            return;
        }
        // Skipped when a pending reminder was just shown as a temporary tip.
        if (eventInfo == null) {
            sheepView.onEnterCalendar();
        }

        calendarView.updateWeather(AppModel.INSTANCE.getCalendarModel().getCachedWeather());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startCustomAnimation in onEventListOpened; all grid animation is stopped
        // while the screen is paused.
        calendarView.stopAllAnimation();

    }

    @Override
    public void onChanged() {
        eventListView.reload();
        calendarView.refreshPagers();
        AppModel.INSTANCE.getCalendarModel().refreshAds();
        // Both panels are updated through the UI thread from the events of the selected date.
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selected date is read when the runnable runs, not when onChanged was called,
                // so a selection change in between is picked up.
                sheepView.getTipView().setEvents(AppModel.INSTANCE.getCalendarModel().getEventsOn(AppModel.INSTANCE.getCalendarModel().getSelectedDate()));
                sheepView.getTempTipView().setEvents(AppModel.INSTANCE.getCalendarModel().getEventsOn(AppModel.INSTANCE.getCalendarModel().getSelectedDate()));
            }
        });
    }

    @Override
    public void onAdsAck(final List<CalendarAds> ads) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sheepView.getTipView().setAds(ads);
            }
        });
    }

    @Override
    public void saveAsEventInfo(CalendarAds ads) {
        List<EventInfo> eventInfos = EventInfo.createEventInfoFromAds(ads);
        AppModel.INSTANCE.getCalendarModel().saveEvents(eventInfos);
    }

    @Override
    public void delAdsEvent() {
        calendarView.refreshPagers();
    }

    @Override
    public void adsEventChanged() {
        // The cache is cleared before onChanged so that its reloads read the changed ad events.
        AppModel.INSTANCE.getCalendarModel().clearCache();
        onChanged();
    }

    @Override
    public void onConstellationAck(Constellation constellation) {
        sheepView.getTipView().setConstellation(constellation);
        AppModel.INSTANCE.getDailyTipProvider().setPeriod(constellation.name);
        AppModel.INSTANCE.getDailyTipProvider().setLuckyColor(constellation.color);
        AppModel.INSTANCE.getDailyTipProvider().setStarCount(constellation.total);
    }

    @Override
    public void onHuangliAck(Huangli huangli, CalendarDate calendarDate) {
        // A null Huangli result is ignored and the current tip stays as it is.
        if (huangli == null) {
            return;
        }
        // Replies for a date that is no longer selected are dropped. For example, if the user
        // selects the 3rd and then the 5th, a late reply for the 3rd changes nothing.
        if (CalendarUtils.isSameDay(calendarDate, AppModel.INSTANCE.getCalendarModel().getSelectedDate())) {
            sheepView.getTipView().setHuangli(huangli);
            AppModel.INSTANCE.getDailyTipProvider().setFestival(CalendarUtils.formatToday(CalendarUtils.TODAY_FORMAT));
            AppModel.INSTANCE.getDailyTipProvider().setSuitable(huangli.good);
        }
    }

    @Override
    public void onWeatherAck() {
        // Weather is applied only while today is selected. The cached weather must be non-null,
        // because its fields are read without a check.
        if (CalendarUtils.isSameDay(AppModel.INSTANCE.getCalendarModel().getSelectedDate(), new CalendarDate())) {
            Weather weather = AppModel.INSTANCE.getCalendarModel().getCachedWeather();
            sheepView.getTipView().setWeather(weather);
            AppModel.INSTANCE.getDailyTipProvider().setWeather(weather.nextDayDescription, weather.icon, weather.temp);
            eventListView.updateWeather();
        }
    }

    @Override
    public void onWeatherRegularAck() {
        // Unlike onWeatherAck, this updates the grid whatever date is selected.
        calendarView.updateWeather(AppModel.INSTANCE.getCalendarModel().getCachedWeather());
    }

    @Override
    public void onSelectCalendarChange(CalendarDate selectCalendar) {
        AppModel.INSTANCE.getCalendarModel().fetchHuangli(selectCalendar, this);

        if (CalendarUtils.isSameDay(selectCalendar, new CalendarDate())) {
            AppModel.INSTANCE.getCalendarModel().setWeatherListener((CalendarListener.WeatherListener) this);
            AppModel.INSTANCE.getCalendarModel().fetchWeather("", false);
            AppModel.INSTANCE.getCalendarModel().refreshAds();
            AppModel.INSTANCE.getCalendarModel().fetchConstellation(AppModel.INSTANCE.getCalendarModel().getConstellation(), null);
        } else {
            sheepView.getTipView().setAds(null);
            sheepView.getTipView().setConstellation((Constellation) null);
            sheepView.getTipView().setWeather((Weather) null);
        }
        sheepView.getTipView().setEvents(AppModel.INSTANCE.getCalendarModel().getEventsOn(selectCalendar));
        sheepView.showTipView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations from onCreateView so the model stops calling back into this
        // destroyed view. Huangli callbacks are passed per request and are not cleared here.
        AppModel.INSTANCE.getCalendarModel().setWeatherListener((CalendarListener.WeatherListener) null);
        AppModel.INSTANCE.getCalendarModel().setUserListener((CalendarListener.UserChangeListener) null);
        AppModel.INSTANCE.getCalendarModel().setWeatherRegularListener((CalendarListener.WeatherRegularListener) null);
    }

    @Override
    public void onSystemTimeChanged() {
        // After a system clock or date change, the grid jumps back to the current day.
        calendarView.resetToToday();
    }

    @Override
    public void onClearSelectCalendar() {
        calendarView.refreshCurrentPages();
    }

    @Override
    public void onUserChanged() {
        // new Handler() binds to the looper of the calling thread, so this callback must arrive on
        // a thread that has one. onChanged runs 1000 ms later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onChanged();
            }
        }, 1000);
    }

    @Override
    public void onEventRemind(List<EventInfo> eventInfoList) {
        // Only the last item of the list is shown. An empty list passes null to
        // sheepView.showTempTip.
        EventInfo eventInfo = null;
        for (EventInfo item : eventInfoList) {
            eventInfo = item;
        }

        sheepView.showTempTip(eventInfo);
        // The sound plays even when the list was empty and the tip received null.
        Alarm.playSound(R.raw.sheep);
    }

    @Override
    public void onDisplaySystemDialog(int resourceId, String reminderContent) {
        // A resourceId of 0 means "no string resource", so the plain reminderContent text is shown
        // instead. For example, (0, "Meeting") shows "Meeting".
        if (resourceId != 0) {
            sheepView.showAutoContent(getString(resourceId));
        } else {
            sheepView.showAutoContent(reminderContent);
        }
        Alarm.playSound(R.raw.sheep);
    }

    @Override
    public void onEventListOpened() {
        // Grid animation follows the event list: it starts when the list opens and stops when it
        // closes.
        calendarView.startCustomAnimation();
    }

    @Override
    public void onEventListClosed() {
        calendarView.stopCustomAnimation();
    }

}
