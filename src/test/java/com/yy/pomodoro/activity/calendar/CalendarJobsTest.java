package com.yy.pomodoro.activity.calendar;

import static com.yy.pomodoro.activity.Screens.settle;
import static com.yy.pomodoro.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.yy.pomodoro.Backend;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.CalendarSettingActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.calendar.CalendarModel;
import com.yy.pomodoro.appmodel.db.EventInfoDao;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.util.CalendarDate;

/**
 * The calendar's jobs as the app runs them, against the replacement backend: events added with two remind settings,
 * edited and deleted, kept in the database; a day's almanac, a city's weather and a sign's fortune from the server's
 * data; the settings switches; a weather request the server can't answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private static Backend backend;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
    }

    private static CalendarDate inTwoDays() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        return new CalendarDate(day.getTime());
    }

    private static EventInfo named(List<EventInfo> events, String name) {
        if (events != null) {
            for (EventInfo e : events) {
                if (name.equals(e.name)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static void addEvent(Calendar day, String name, int remindIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class);
        intent.putExtra("remind_time", day);
        AddEventActivity activity = Robolectric.buildActivity(AddEventActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_event_name)).setText(name);
        // What the remind picker reports when an option is chosen.
        activity.onRemindRemindTimeSelect(remindIndex, "0", 0);
        activity.findViewById(R.id.tv_save).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventIsAddedEditedDeletedAndKept() throws Exception {
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        // The model opens the user's tables on its own thread when it starts.
        settle(1000);
        final CalendarDate day = inTwoDays();
        addEvent(day, "Dentist", 1);      // on time
        addEvent(day, "Call home", 3);    // one hour early
        waitFor(() -> model.getEventsOn(day) != null && model.getEventsOn(day).size() == 2);

        EventInfo dentist = named(model.getEventsOn(day), "Dentist");
        EventInfo call = named(model.getEventsOn(day), "Call home");
        assertEquals(1, dentist.remindUnit);
        assertEquals(0, dentist.remindNumber);
        assertEquals(2, call.remindUnit);
        assertEquals(1, call.remindNumber);

        // Edit: the detail screen opens the editor for a reminder; cancel saves and leaves.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event_info", dentist);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.et_event_name)).setText("Dentist, 2nd floor");
        detail.findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> named(model.getEventsOn(day), "Dentist, 2nd floor") != null);

        // Delete.
        Intent del = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event_info", named(model.getEventsOn(day), "Call home"));
        EventDetailActivity second = Robolectric.buildActivity(EventDetailActivity.class, del).setup().get();
        second.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> named(model.getEventsOn(day), "Call home") == null);

        // After a restart the events are read back from the user's table in the app's database.
        AndroidConnectionSource source = new AndroidConnectionSource(
                RuntimeEnvironment.getApplication().openOrCreateDatabase("yypomodoro_2.0", 0, null));
        EventInfoDao store = new EventInfoDao(source);
        store.switchUser(AppModel.INSTANCE.getUserSession().getUid());
        List<String> names = new ArrayList<String>();
        for (EventInfo e : store.getAllEvents()) {
            names.add(e.name);
        }
        assertTrue(names.toString(), names.contains("Dentist, 2nd floor"));
        assertFalse(names.toString(), names.contains("Call home"));
    }

    @Test
    public void almanacWeatherAndSignComeFromTheServer() throws Exception {
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        final Huangli[] almanac = new Huangli[1];
        final CalendarDate today = new CalendarDate();
        model.fetchHuangli(today, new CalendarListener.HuangliListener() {
            @Override
            public void onHuangliAck(Huangli data, CalendarDate date) {
                if (data != null) {
                    almanac[0] = data;
                }
            }
        });
        waitFor(() -> almanac[0] != null);
        assertEquals(Long.parseLong(today.toDateString()), almanac[0].date);
        assertFalse(almanac[0].good.isEmpty());

        final boolean[] weatherCame = new boolean[1];
        model.fetchWeather("北京", true, new CalendarListener.WeatherListener() {
            @Override
            public void onWeatherAck() {
                weatherCame[0] = true;
            }
        });
        waitFor(() -> weatherCame[0]);
        assertEquals("北京", model.getCachedWeather().city);
        assertEquals("晴", model.getCachedWeather().description);

        final Constellation[] sign = new Constellation[1];
        model.fetchConstellation("金牛座", new CalendarListener.ConstellationListener() {
            @Override
            public void onConstellationAck(Constellation data) {
                sign[0] = data;
            }
        });
        waitFor(() -> sign[0] != null);
        assertEquals("金牛座", sign[0].name);
        assertNotNull(sign[0].summary);
    }

    @Test
    public void failedWeatherRequestKeepsTheLastWeather() throws Exception {
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        final boolean[] came = new boolean[1];
        // The weather that the app fetches for its default city at start comes first.
        settle(1500);
        model.fetchWeather("上海", true, new CalendarListener.WeatherListener() {
            @Override
            public void onWeatherAck() {
                came[0] = true;
            }
        });
        waitFor(() -> came[0]);
        came[0] = false;
        // The server has no weather for this city: it answers a failure.
        model.fetchWeather("拉萨", true, new CalendarListener.WeatherListener() {
            @Override
            public void onWeatherAck() {
                came[0] = true;
            }
        });
        settle(1500);
        assertFalse(came[0]);
        assertEquals("上海", model.getCachedWeather().city);
    }

    @Test
    public void settingsSwitchWeatherAndAlmanacOffAndOn() throws Exception {
        CalendarSettingActivity settings = Robolectric.buildActivity(CalendarSettingActivity.class).setup().get();
        CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        View weather = settings.findViewById(R.id.ts_weather);
        CompoundButton weatherSwitch = (CompoundButton) weather.findViewById(R.id.btn_toggle);
        CompoundButton almanacSwitch = (CompoundButton) settings.findViewById(R.id.ts_huangli).findViewById(R.id.btn_toggle);
        assertTrue(weatherSwitch.isChecked());

        weatherSwitch.setChecked(false);
        almanacSwitch.setChecked(false);
        assertFalse(model.isWeatherEnabled());
        assertNull(model.getCachedWeather());
        final boolean[] almanac = new boolean[1];
        model.fetchHuangli(new CalendarDate(), new CalendarListener.HuangliListener() {
            @Override
            public void onHuangliAck(Huangli data, CalendarDate date) {
                almanac[0] = true;
            }
        });
        settle(500);
        assertFalse(almanac[0]);

        weatherSwitch.setChecked(true);
        almanacSwitch.setChecked(true);
        assertTrue(model.isWeatherEnabled());
        assertTrue(model.isHuangliEnabled());
        // Read back by a screen opened later.
        CalendarSettingActivity again = Robolectric.buildActivity(CalendarSettingActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.ts_weather).findViewById(R.id.btn_toggle)).isChecked());
    }
}
