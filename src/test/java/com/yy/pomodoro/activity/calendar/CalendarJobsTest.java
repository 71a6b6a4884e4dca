/*
 * Drives the calendar screens and the shared CalendarModel under Robolectric: each test builds
 * activities with Robolectric.buildActivity, acts on their views or calls the model, then checks
 * the model's events, cached weather or switches, or the rows the drawer shows. The helpers work
 * as a chain: inTwoDays builds a future day, addEvent saves an event through the add screen, named
 * picks an event out of the model's list, and rows with tap read and click the drawer's
 * ExpandableListView by flat position. Model work completes later than the call that starts it, so
 * checks that follow an action go through waitFor or settle before asserting. AppModel.INSTANCE
 * holds one CalendarModel for every test, and the first test also opens the app's database file on
 * its own to read events back.
 */
package com.yy.pomodoro.activity.calendar;

import static com.yy.pomodoro.activity.Screens.settle;
import static com.yy.pomodoro.activity.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.tencent.mm.sdk.g.StandInApi;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.CalendarSettingActivity;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.main.Plantings;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.calendar.AlmanacDay;
import com.yy.pomodoro.appmodel.calendar.CalendarModel;
import com.yy.pomodoro.appmodel.db.EventInfoDao;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.appmodel.domain.Weather;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtil;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.calendar.CalendarAdsDialog;
import com.yy.pomodoro.widget.calendar.CalendarCell;
import com.yy.pomodoro.widget.calendar.LoopMonthViewPager;
import com.yy.pomodoro.widget.calendar.LoopWeekViewPager;
import com.yy.pomodoro.widget.calendar.WelcomeTempTipPopView;
import com.yy.pomodoro.wxapi.WXEntryActivity;

/**
 * The calendar's jobs as the app runs them, against the replacement backend: events added with two remind settings,
 * edited and deleted, kept in the database; a day's almanac, a city's weather and a sign's fortune from the server's
 * data; the settings switches; a weather request the server can't answer. The calendar page (the main screen's home
 * page): its week row and month grid with the picked day, its drawer's events, weather and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest extends BackendTest {
    /**
     * Gives two days ahead at 09:00 local time, with seconds and milliseconds left at the current
     * ones; Calendar.add carries across month ends, so called on the 30th of a 30-day month it
     * lands on the 2nd of the next month.
     */
    private static CalendarDate inTwoDays() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        return new CalendarDate(day.getTime());
    }

    /**
     * Linear search that returns the first event with an equal name, or null when none matches or
     * when the list itself is null, which is what getEventsOn gives for a day with no events here;
     * the waits use that null both for not yet saved and for deleted. name must not be null
     * because equals is called on it.
     */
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

    /**
     * Goes through the add screen as a user would: the day is passed as the remind_time extra (a
     * CalendarDate is accepted here as a Calendar), the name is typed, a remind option is chosen
     * by index and save is tapped. Callers read the saved event back from the model, since saving
     * completes after this returns.
     */
    private static void addEvent(Calendar day, String name, int remindIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class);
        intent.putExtra("remind_time", day);
        AddEventActivity activity = Robolectric.buildActivity(AddEventActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_event_name)).setText(name);
        // What the remind picker reports when an option is chosen.
        activity.onRemindRemindTimeSelect(remindIndex, "0", 0);
        // A save that passes finishes the screen; if it stays open, the assert fails here rather
        // than in a later wait.
        activity.findViewById(R.id.tv_save).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Whether the cell draws the picked day's circle. */
    private static boolean circled(CalendarCell cell) throws Exception {
        // Reflection reads the cell's private field directly, so a rename of that field in
        // CalendarCell makes getDeclaredField throw NoSuchFieldException in every test that calls
        // this.
        Field selected = CalendarCell.class.getDeclaredField("selected");
        selected.setAccessible(true);
        return selected.getBoolean(cell);
    }

    /** The drawer's rows under the day that hold the view id, by their flat positions in the list. */
    private static Map<Integer, View> rows(ExpandableListView list, CalendarDate day, int id) {
        // LinkedHashMap keeps the adapter's order, so tap's first key is the earliest matching
        // row.
        Map<Integer, View> found = new LinkedHashMap<Integer, View>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Groups are keyed by DateUtil.formatDay strings: only the group equal to the day's
            // string has its children scanned, and for every other group the loop condition fails
            // before the first child.
            for (int c = 0; DateUtil.formatDay(day).equals(adapter.getGroup(g)) && c < adapter.getChildrenCount(g); c++) {
                // No convertView is passed, so each call builds a new row; these views are not the
                // ones the list has attached.
                View row = adapter.getChildView(g, c, false, null, list);
                if (row.findViewById(id) != null) {
                    // The packed child position becomes the flat position performItemClick needs;
                    // with group 0 expanded at flat position 0, its child c sits at flat position
                    // c + 1.
                    found.put(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), row.findViewById(id));
                }
            }
        }
        return found;
    }

    /** Taps the first of the rows. */
    private static void tap(ExpandableListView list, Map<Integer, View> rows) {
        // next() throws NoSuchElementException on an empty map, so each caller waits until rows
        // returns something first.
        int position = rows.keySet().iterator().next();
        // ExpandableListView.performItemClick turns a child's flat position into a child click, so
        // the app's listener sees the same position as a real tap.
        list.performItemClick(rows.get(position), position, 0);
    }

    /**
     * One pair of events goes through add, remind check, rename and delete, then the database is
     * read outside the model.
     */
    @Test
    public void eventIsAddedEditedDeletedAndKept() throws Exception {
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        // The model opens the user's tables on its own thread when it starts.
        settle(1000);
        final CalendarDate day = inTwoDays();
        addEvent(day, "Dentist", 1);      // on time
        addEvent(day, "Call home", 3);    // one hour early
        // Exactly two events are expected on the day, so an event left there by an earlier run
        // would keep the condition false.
        waitFor(() -> model.getEventsOn(day) != null && model.getEventsOn(day).size() == 2);

        EventInfo dentist = named(model.getEventsOn(day), "Dentist");
        EventInfo call = named(model.getEventsOn(day), "Call home");
        // Picker index 1 (on time) is stored as unit 1 and number 0; index 3 (one hour early) as
        // unit 2 and number 1. These asserts pin that mapping from picker index to the stored
        // pair.
        assertEquals(1, dentist.remindUnit);
        assertEquals(0, dentist.remindNumber);
        assertEquals(2, call.remindUnit);
        assertEquals(1, call.remindNumber);

        // Edit: the detail screen opens the editor for a reminder; cancel saves and leaves.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event_info", dentist);
        // The detail screen gets the model's own event as its extra, so the rename applies to that
        // stored event.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.et_event_name)).setText("Dentist, 2nd floor");
        detail.findViewById(R.id.tv_cancel).performClick();
        // The event is looked for under its new name only, so this holds whether or not the old
        // name is gone.
        waitFor(() -> named(model.getEventsOn(day), "Dentist, 2nd floor") != null);

        // Delete.
        Intent del = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event_info", named(model.getEventsOn(day), "Call home"));
        // The extra is read from the model's current list, so it carries the event as stored
        // rather than the object from before the edit.
        EventDetailActivity second = Robolectric.buildActivity(EventDetailActivity.class, del).setup().get();
        second.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> named(model.getEventsOn(day), "Call home") == null);

        // After a restart the events are read back from the user's table in the app's database.
        AndroidConnectionSource source = new AndroidConnectionSource(
                RuntimeEnvironment.getApplication().openOrCreateDatabase("yypomodoro_2.0", 0, null));
        EventInfoDao store = new EventInfoDao(source);
        // The DAO reads the table of the uid it is switched to, here the session's uid, which is
        // the user whose events were saved above.
        store.switchUser(AppModel.INSTANCE.getUserSession().getUid());
        List<String> names = new ArrayList<String>();
        for (EventInfo e : store.getAllEvents()) {
            names.add(e.name);
        }
        // The list's text is the failure message, so a failing run shows what the table held.
        assertTrue(names.toString(), names.contains("Dentist, 2nd floor"));
        assertFalse(names.toString(), names.contains("Call home"));
    }

    @Test
    public void stopDatePickerForAnEventOnDecember31OffersTheNextYearFromJanuary() throws Exception {
        Calendar day = Calendar.getInstance();
        // The event falls on 31 December of next year (Y), so the stop options offered start in
        // year Y + 1.
        day.set(day.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31, 9, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class);
        intent.putExtra("remind_time", day);
        AddEventActivity activity = Robolectric.buildActivity(AddEventActivity.class, intent).setup().get();
        // A repeat is chosen before the stop-repeat row is tapped, as the row concerns an event
        // that repeats.
        activity.onRemindRepeatTimeSelect(1, "1", 0);
        activity.findViewById(R.id.rl_stop_repeat).performClick();
        // The settle lets the fragment transaction commit before the picker is looked up in its
        // container.
        settle(200);
        SelectRemindStopRepeatFragment picker = (SelectRemindStopRepeatFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_select_stop_repeat);
        // the user picks a stop date option: the months offered are the whole next year's, from January
        picker.wheelOne.setCurrentItem(1);
        // Worked case: with the event on 31 December of Y, moving wheelOne to item 1 gives a month
        // wheel of 12 items and a day wheel of 31, January's length, and the label then reads
        // Y+1-01-01.
        assertEquals(12, picker.adapterThree.getItemsCount());
        assertEquals(31, picker.adapterFour.getItemsCount());
        // onScrollStopped turns the wheel positions into the label; moving a wheel alone is not
        // what the label assert relies on.
        picker.onScrollStopped();
        // Picking a stop date must leave the add screen open.
        assertFalse(activity.isFinishing());
        // the wheels' labels read back as the date picked: the first offered day, 1 January after the event
        assertEquals((day.get(Calendar.YEAR) + 1) + "-01-01",
                ((TextView) activity.findViewById(R.id.tv_stop_repeat)).getText().toString());

        // opened again over a stored stop date, the picker shows that date and keeps it
        Calendar stop = Calendar.getInstance();
        // The stored stop date is 15 March, two years after the event's year, at 23:59:59, the
        // last second of that day.
        stop.set(day.get(Calendar.YEAR) + 2, Calendar.MARCH, 15, 23, 59, 59);
        // Sets the stored date as the picker's callback would, with option 1.
        activity.onRemindStopRepeatTimeSelect(1, stop.getTime());
        activity.findViewById(R.id.rl_stop_repeat).performClick();
        // The row is tapped twice and the label must still read the stored date, so opening and
        // closing the picker over a stored date does not swap in the wheels' first option.
        activity.findViewById(R.id.rl_stop_repeat).performClick();
        settle(200);
        assertEquals((day.get(Calendar.YEAR) + 2) + "-03-15",
                ((TextView) activity.findViewById(R.id.tv_stop_repeat)).getText().toString());
    }

    @Test
    public void monthlyEventOnThe31stShowsOnTheLastDayOfAShorterMonth() throws Exception {
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        settle(1000);
        // Next year keeps every checked day in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        EventInfo rent = new EventInfo();
        rent.name = "Rent";
        // 09:00 on 31 March as milliseconds: the day's start plus 9 × 3 600 000; milli is given
        // the same value.
        rent.time = new CalendarDate(year, Calendar.MARCH, 31).getTimeInMillis() + 9 * 3600000L;
        rent.milli = rent.time;
        // A repeat every 1 month; cycleEnd -1 is what this event uses for a repeat with no end
        // date.
        rent.cycleUnit = EventInfo.CALENDAR_UNIT_MONTH;
        rent.cycleNumber = 1;
        rent.cycleEnd = -1;
        // Saved straight on the model; getEventsOn is read right after with no wait, so the test
        // needs saveEvent's effect on that lookup to be in place on return.
        model.saveEvent(rent);
        // April has 30 days, so the 31st's repeat must fall on 30 April; May has 31, so the next
        // one must be back on the 31st and not stay on the 30th.
        assertNotNull(named(model.getEventsOn(new CalendarDate(year, Calendar.APRIL, 30)), "Rent"));
        assertNotNull(named(model.getEventsOn(new CalendarDate(year, Calendar.MAY, 31)), "Rent"));
    }

    @Test
    public void weekRowShowsOnOpenAndDaysPickedInWeekAndMonthAreCircledAndMonthGridLiesOverTheTip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoopWeekViewPager week = (LoopWeekViewPager) main.findViewById(R.id.lvp_week);
        // The week row is visible right after setup, before any gesture.
        assertTrue(week.isShown());
        // The header art a new user sees first lies over neither the calendar nor the day's tip.
        int header = main.findViewById(R.id.iv_farmEntrance_tips).getBottom();
        // Both the week row and the tip must start at or below the bottom of the header image.
        assertTrue(week.getTop() >= header && main.findViewById(R.id.sv_tip).getTop() >= header);
        // cc_day0 is the first day cell of the week view currently shown.
        CalendarCell weekDay = (CalendarCell) week.getCurrentWeek().findViewById(R.id.cc_day0);
        weekDay.performClick();
        assertTrue(circled(weekDay));

        // A swipe down on the week row opens the month grid.
        long t = SystemClock.uptimeMillis();
        week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A down at y 10 and a move to y 200 50 ms later, 190 px downward with no ACTION_UP, must
        // already open the month grid.
        week.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        LoopMonthViewPager month = (LoopMonthViewPager) main.findViewById(R.id.lvp_month);
        assertTrue(month.isShown());
        // The month view's third child is taken as a row of day cells and its first cell is
        // clicked.
        CalendarCell monthDay = (CalendarCell) ((ViewGroup) month.getCurrentMonthView().getChildAt(2)).findViewById(R.id.cc_day0);
        monthDay.performClick();
        assertTrue(circled(monthDay));
        // The clicked cell's date becomes the model's selected date; comparing date strings leaves
        // out the time of day.
        assertEquals(monthDay.getDate().toDateString(), AppModel.INSTANCE.getCalendarModel().getSelectedDate().toDateString());

        // The month grid's blurred picture is drawn over the day's tip; back in week view the tip shows below the row.
        settle(200);
        View blur = main.findViewById(R.id.iv_background), tip = main.findViewById(R.id.sv_tip);
        ViewGroup calendar = (ViewGroup) blur.getParent();
        // The blur and the tip share a parent, and a higher child index is drawn later, so the
        // blur covers the tip and reaches at least as low as it.
        assertTrue(blur.isShown() && tip.getParent() == calendar && calendar.indexOfChild(blur) > calendar.indexOfChild(tip) && blur.getBottom() >= tip.getBottom());
        // Clicking the month pager's second child goes back to week view.
        month.getChildAt(1).performClick();
        settle(200);
        // After the switch the blur is hidden and the tip starts at or below the week row's
        // bottom.
        assertTrue(week.isShown() && !blur.isShown() && tip.isShown() && tip.getTop() >= week.getBottom());
    }

    @Test
    public void eventsAddedShowInThePagesDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        // Today at 09:00, so both events land in today's group of the drawer.
        day.set(Calendar.HOUR_OF_DAY, 9);
        final CalendarDate today = new CalendarDate(day.getTime());
        addEvent(today, "Dentist", 1);
        addEvent(today, "Call home", 3);
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.elv_content);
        // The rows are counted under today's group only; events on other days don't count towards
        // the two.
        waitFor(() -> rows(drawer, today, R.id.tv_schedule_name).size() == 2);
        List<String> names = new ArrayList<String>();
        for (View name : rows(drawer, today, R.id.tv_schedule_name).values()) {
            names.add(((TextView) name).getText().toString());
        }
        // Checked as a set of names, as the drawer's order is not asserted.
        assertTrue(names.toString(), names.contains("Dentist") && names.contains("Call home"));
    }

    @Test
    public void remindShownOnThePageTakesTheEventsNewName() throws Exception {
        // Logs in as uid 7302 through Plantings before the page is built.
        Plantings.login(7302);
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 9);
        final CalendarDate today = new CalendarDate(day.getTime());
        addEvent(today, "Stretch", 1);
        waitFor(() -> named(model.getEventsOn(today), "Stretch") != null);
        // back on the page, the remind waiting for it shows in the sheep's temporary tip
        model.setPendingEvent(named(model.getEventsOn(today), "Stretch"));
        // Pausing and resuming the page replays its return, which is when the pending remind is
        // shown.
        page.pause().resume();
        final WelcomeTempTipPopView tip = (WelcomeTempTipPopView) page.get().findViewById(R.id.wttp_infoContent);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event_info", named(model.getEventsOn(today), "Stretch"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.et_event_name)).setText("Stretch and walk");
        detail.findViewById(R.id.tv_cancel).performClick();
        // The tip's row is rebuilt from its adapter on each check, so the condition sees the
        // current data and not a row made before the rename.
        waitFor(() -> "Stretch and walk".equals(((TextView) tip.getAdapter().getView(0, null, tip)
                .findViewById(R.id.tv_schedule_name)).getText().toString()));
        // the change made before any remind was shown went through the page without failing
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            // Every log line is scanned for the message written when an onChanged call fails; none
            // may appear.
            assertFalse(line.msg, line.msg.contains("failed on onChanged"));
        }
    }

    @Test
    public void drawersWeatherOpensTheWeatherInCelsius() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.elv_content);
        final CalendarDate today = new CalendarDate();
        // The weather row is found by its day icon under today's group.
        waitFor(() -> !rows(drawer, today, R.id.iv_toDayIcon).isEmpty());
        tap(drawer, rows(drawer, today, R.id.iv_toDayIcon));
        // The tap only starts the weather screen; its intent is taken from the application's
        // shadow and built here, since Robolectric does not launch it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final WeatherDetailActivity weather = Robolectric.buildActivity(WeatherDetailActivity.class, opened).setup().get();
        // Guangzhou, the default city: now 26, today 21 to 29 (°C).
        waitFor(() -> "26".equals(((TextView) weather.findViewById(R.id.tv_temperature)).getText().toString()));
        // Low and high are read once the current temperature shows, as all three come from the
        // same answer.
        assertEquals("21", ((TextView) weather.findViewById(R.id.tv_lowTemperature)).getText().toString());
        assertEquals("29", ((TextView) weather.findViewById(R.id.tv_highTemperature)).getText().toString());
    }

    @Test
    public void drawersWeatherRowShowsWholeKelvinAsTheSameCelsius() throws Exception {
        // cached weather, as the last answer left it: 274.15 K is 1 °C and 255.15 K is -18 °C
        HashMap<String, String> cached = new HashMap<String, String>();
        cached.put("city", "拉萨");
        cached.put("icon", "01d");
        cached.put("aqi", "39");
        // Kelvin values as strings: the row must show them as whole numbers, "1" and not "1.0".
        cached.put("temp", "274.15");
        cached.put("temp_max", "274.15");
        cached.put("temp_min", "255.15");
        // Written before the page is built, so the drawer reads this cache when it is created.
        PreferenceStore.put(RuntimeEnvironment.getApplication(), PreferenceStore.CacheKey.WEATHER, cached);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.elv_content);
        final CalendarDate today = new CalendarDate();
        waitFor(() -> !rows(drawer, today, R.id.tv_max_temp).isEmpty());
        // Only the first matching row under today is read for each temperature.
        assertEquals("1", ((TextView) rows(drawer, today, R.id.tv_max_temp).values().iterator().next()).getText().toString());
        assertEquals("-18", ((TextView) rows(drawer, today, R.id.tv_min_temp).values().iterator().next()).getText().toString());
    }

    @Test
    public void adOpensIsSharedAndSavedAsAnEvent() throws Exception {
        // WeChat is set up before the page is built, ahead of the share dialog's WeChat option
        // being used.
        Screens.installWeChat();
        Plantings.login(7301);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.elv_content);
        final CalendarDate today = new CalendarDate();
        waitFor(() -> !rows(drawer, today, R.id.tv_ads_title).isEmpty());
        Map<Integer, View> ads = rows(drawer, today, R.id.tv_ads_title);
        // The title of the first ad row is kept to compare with the dialog and with the saved
        // event.
        String title = ((TextView) ads.values().iterator().next()).getText().toString();
        tap(drawer, ads);
        // The dialog opened for the row must carry that same ad, compared by title.
        assertEquals(title, Screens.shown(main, CalendarAdsDialog.class).getParams().getAds().title);

        // Shared to WeChat moments: WeChat answers through the app's entry screen that the user cancelled.
        Screens.shown(main, CalendarAdsDialog.class).getView().findViewById(R.id.iv_share).performClick();
        Screens.shown(main, ShareTypeSelectDialog.class).getView().findViewById(R.id.tv_weixin_zone).performClick();
        // At least one request went to the WeChat API through StandInApi.
        assertTrue(StandInApi.sentRequests().size() >= 1);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The reply comes back as a started WXEntryActivity; building it runs its handling of the
        // reply.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        settle(200);
        // A cancelled share shows the share_fail toast.
        assertEquals(main.getString(R.string.share_fail), Screens.toastText());

        // Opened again, "Remind me" keeps the ad as the user's event.
        tap(drawer, rows(drawer, today, R.id.tv_ads_title));
        Screens.shown(main, CalendarAdsDialog.class).getView().findViewById(R.id.btn_remind).performClick();
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        // loadEvents reads every saved event; the ad's title becomes the event's name.
        waitFor(() -> named(model.loadEvents(), title) != null);
        // An event saved from an ad carries type 3.
        assertEquals(3, named(model.loadEvents(), title).type);
    }

    @Test
    public void almanacWeatherAndSignComeFromTheServer() throws Exception {
        final CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        // One-slot arrays let the anonymous listeners write results that the test then reads.
        final Huangli[] almanac = new Huangli[1];
        final CalendarDate today = new CalendarDate();
        model.fetchHuangli(today, new CalendarListener.HuangliListener() {
            @Override
            public void onHuangliAck(Huangli data, CalendarDate date) {
                // A null answer is skipped, so a failed fetch leaves the slot empty rather than
                // holding null.
                if (data != null) {
                    almanac[0] = data;
                }
            }
        });
        waitFor(() -> almanac[0] != null);
        // The almanac's date is the day's date string read as a number with Long.parseLong.
        assertEquals(Long.parseLong(today.toDateString()), almanac[0].date);
        assertFalse(almanac[0].good.isEmpty());
        // the almanac page shows the full date and, in its own line, the day's ganzhi
        HuangliDetailActivity page = Robolectric.buildActivity(HuangliDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HuangliDetailActivity.class).putExtra("huangli", almanac[0])).setup().get();
        // AlmanacDay derives from the same almanac the texts the page must show.
        AlmanacDay day = new AlmanacDay(almanac[0]);
        assertEquals(day.fullDate, ((TextView) page.findViewById(R.id.tv_lunar_date)).getText().toString());
        assertEquals(day.dayGanZhi, ((TextView) page.findViewById(R.id.tv_date_detail)).getText().toString());

        // read as the answer comes: a late answer left by an earlier test may cache its own city after it
        final Weather[] weather = new Weather[1];
        model.fetchWeather("北京", true, new CalendarListener.WeatherListener() {
            @Override
            public void onWeatherAck() {
                // The cache is read inside the callback, before a later answer can overwrite it.
                weather[0] = model.getCachedWeather();
            }
        });
        waitFor(() -> weather[0] != null);
        assertEquals("北京", weather[0].city);
        // The description must match the server's value for this city.
        assertEquals("晴", weather[0].description);

        final Constellation[] sign = new Constellation[1];
        model.fetchConstellation("金牛座", new CalendarListener.ConstellationListener() {
            @Override
            public void onConstellationAck(Constellation data) {
                sign[0] = data;
            }
        });
        waitFor(() -> sign[0] != null);
        assertEquals("金牛座", sign[0].name);
        // Only the sign's presence and name are checked, not its wording.
        assertNotNull(sign[0].summary);

        // holidays cached in an earlier year give way to this year's from the server
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        HashMap<String, Integer> lastYear = new HashMap<String, Integer>();
        // The cached key is the previous year followed by 1001, so the cache is one year behind.
        lastYear.put((year - 1) + "1001", 1);
        PreferenceStore.put(RuntimeEnvironment.getApplication(), PreferenceStore.CacheKey.HOLIDAIES, lastYear);
        model.fetchHolidays();
        // After fetchHolidays, 1 January of this year must read as 休, so the stale year in the
        // cache does not block the refresh.
        waitFor(() -> "休".equals(DateUtil.getHolidayOrWork(new CalendarDate(year, Calendar.JANUARY, 1))));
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
        // The flag is reset so the second request's callback is seen on its own.
        waitFor(() -> came[0]);
        came[0] = false;
        // The server has no weather for this city: it answers a failure.
        model.fetchWeather("拉萨", true, new CalendarListener.WeatherListener() {
            @Override
            public void onWeatherAck() {
                came[0] = true;
            }
        });
        // A callback that must not come can't be waited for, so a fixed 1500 ms bounds the check.
        settle(1500);
        assertFalse(came[0]);
        // The failed request leaves the cached weather on the earlier city.
        assertEquals("上海", model.getCachedWeather().city);
    }

    @Test
    public void settingsSwitchWeatherAndAlmanacOffAndOn() throws Exception {
        CalendarSettingActivity settings = Robolectric.buildActivity(CalendarSettingActivity.class).setup().get();
        CalendarModel model = AppModel.INSTANCE.getCalendarModel();
        View weather = settings.findViewById(R.id.ts_weather);
        // Each setting row holds a btn_toggle; the rows are told apart by their own ids.
        CompoundButton weatherSwitch = (CompoundButton) weather.findViewById(R.id.btn_toggle);
        CompoundButton almanacSwitch = (CompoundButton) settings.findViewById(R.id.ts_huangli).findViewById(R.id.btn_toggle);
        // The weather switch starts on.
        assertTrue(weatherSwitch.isChecked());

        weatherSwitch.setChecked(false);
        almanacSwitch.setChecked(false);
        assertFalse(model.isWeatherEnabled());
        // Turning weather off disables it in the model and clears the cached weather at once, with
        // no wait.
        assertNull(model.getCachedWeather());
        final boolean[] almanac = new boolean[1];
        model.fetchHuangli(new CalendarDate(), new CalendarListener.HuangliListener() {
            @Override
            public void onHuangliAck(Huangli data, CalendarDate date) {
                almanac[0] = true;
            }
        });
        settle(500);
        // With the almanac off, fetchHuangli gives no callback within 500 ms.
        assertFalse(almanac[0]);

        weatherSwitch.setChecked(true);
        almanacSwitch.setChecked(true);
        assertTrue(model.isWeatherEnabled());
        // Switching back on enables both in the model at once.
        assertTrue(model.isHuangliEnabled());
        // Read back by a screen opened later.
        CalendarSettingActivity again = Robolectric.buildActivity(CalendarSettingActivity.class).setup().get();
        // A screen built later reads the stored setting, not the first screen's state.
        assertTrue(((CompoundButton) again.findViewById(R.id.ts_weather).findViewById(R.id.btn_toggle)).isChecked());
    }
}
