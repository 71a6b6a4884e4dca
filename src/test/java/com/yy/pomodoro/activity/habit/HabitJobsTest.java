/*
 * Runs habit screens and HabitManager under Robolectric as several users in turn, checking results
 * in the local list and in the server's copy. loginAs sets the session's uid and fires the login
 * callbacks, then posts a runnable to HabitManager and waits for it to run. Screens are started
 * from intents parcelled first, as the system delivers them, and their results are handed back
 * with receiveResult. serverHabits drops the local list and fetches again, so its checks read what
 * the server stored; tests call waitUploaded before it so local changes are sent first.
 */
package com.yy.pomodoro.activity.habit;

import static com.yy.pomodoro.activity.Screens.settle;
import static com.yy.pomodoro.activity.Screens.shown;
import static com.yy.pomodoro.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.global.PunchCardDialogActivity;
import com.yy.pomodoro.activity.main.Plantings;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.Persist.HabitManager;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.widget.DigitEditText;

/**
 * The habit jobs through the screens as the app starts them, against the replacement backend: a habit from a template
 * and one created by hand (after a refused sensitive name), edited and deleted; a shared habit joined by id by another
 * user; a reminder that punches a habit and uploads the check-in; the old punch cards turned into habits.
 */
@RunWith(RobolectricTestRunner.class)
public class HabitJobsTest extends BackendTest {
    /**
     * AppModel.INSTANCE's HabitManager is the same object for every test.
     */
    private static HabitManager habits() {
        return AppModel.INSTANCE.getHabitManager();
    }

    /** Logs the given uid in as the app's login does (session, then the login callbacks) and waits for the load. */
    private static void loginAs(long uid) throws Exception {
        // AppModel (an enum) outlives each test's Application, and so does its HabitManager: hand it this run's session
        habits().setSession(AppModel.INSTANCE.getUserSession());
        // The uid and the logged-in flag are set before onLoginSuccess so the observers see the
        // new user.
        AppModel.INSTANCE.getUserSession().setUserId(uid);
        AppModel.INSTANCE.getUserSession().setLoggedIn(true);
        NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();
        final boolean[] loaded = {false};
        // The runnable's flag shows that HabitManager ran it; the login's other work then gets a
        // further 300 ms.
        habits().post(new Runnable() {
            @Override
            public void run() {
                loaded[0] = true;
            }
        });
        waitFor(() -> loaded[0]);
        settle(300);
    }

    /** The user's habits as the server holds them: the local list is dropped and fetched again. */
    private static List<UserHabit> serverHabits() throws Exception {
        // Java does not allow a generic array, so a raw List array holds the answer, with an
        // unchecked assignment.
        final List<UserHabit>[] got = new List[1];
        HabitCallbacks.HabitsQueryListener listener = new HabitCallbacks.HabitsQueryListener() {
            @Override
            public void onQueryHabitsSuccess(List<UserHabit> data) {
                // Copied, so later changes to the manager's list don't change the result.
                got[0] = new ArrayList<>(data);
            }

            @Override
            public void onQueryHabitsFailure(int code, String msg) {
            }
        };
        NotificationCenter.INSTANCE.addObserver(listener);
        try {
            // onLogout clears the local habits, so the fetch that follows fills the list from the
            // server's answer.
            habits().onLogout();
            habits().fetchHabits();
            waitFor(() -> got[0] != null);
        } finally {
            // Removed in finally, so a failed wait leaves no observer registered for later tests.
            NotificationCenter.INSTANCE.removeObserver(listener);
        }
        return got[0];
    }

    /**
     * First habit with an equal name, or null; name must not be null.
     */
    private static UserHabit find(List<UserHabit> list, String name) {
        for (UserHabit h : list) {
            if (name.equals(h.name)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Holds until no local habit is marked for upload; an empty list passes at once.
     */
    private static void waitUploaded() throws Exception {
        waitFor(() -> {
            for (UserHabit h : habits().getHabits()) {
                if (h.isNeedUpload()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // The app's toasts use their own view, so the text is read from its tv_toast; no toast yet
        // gives null.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static Intent nextStarted(Activity from) {
        // Takes the next started intent off the activity's shadow, so each call sees a later one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen is started", next);
        return next;
    }

    /** The intent as the receiving screen gets it from the system: parcelled, so its extras are copies. */
    private static Intent parcelled(Intent intent) {
        // Writing, rewinding to 0 and reading back gives a new Intent whose extras are rebuilt
        // from the parcel; the parcel is recycled in finally.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, parcelled(intent)).setup().get();
    }

    private static void clickTitleRight(Activity activity) {
        // ll_right is the title bar's right-hand button.
        activity.findViewById(R.id.ll_right).performClick();
    }

    /** The confirm dialog a screen shows, its positive button pressed. */
    private static void confirm(FragmentActivity activity) throws Exception {
        // Short settles before and after let the dialog show and its click finish.
        settle(100);
        ConfirmDialog dialog = shown(activity, ConfirmDialog.class);
        assertNotNull("a confirm dialog is shown", dialog);
        dialog.getView().findViewById(R.id.tv_positive).performClick();
        settle(100);
    }

    @Test
    public void templateAndHandMadeHabitsAreAddedEditedAndDeleted() throws Exception {
        // Each test logs in with its own uid, so server data from other tests stays apart.
        loginAs(1001);

        // from a template: the add screen lists the server's templates
        AddHabitActivity add = Robolectric.buildActivity(AddHabitActivity.class).setup().get();
        final ListView templates = (ListView) add.findViewById(R.id.lv_habit);
        // The templates arrive from the server, so the list starts empty.
        waitFor(() -> templates.getAdapter().getCount() > 0);
        View row = templates.getAdapter().getView(0, null, templates);
        String templateName = ((TextView) row.findViewById(R.id.tv_habit_name)).getText().toString();
        // btn_add on a template row starts the create screen.
        row.findViewById(R.id.btn_add).performClick();
        HabitCreateOrSettingActivity fromTemplate = start(HabitCreateOrSettingActivity.class, nextStarted(add));
        assertEquals(templateName, ((TextView) fromTemplate.findViewById(R.id.tv_habit_name)).getText().toString());
        fromTemplate.findViewById(R.id.btn_accomplish).performClick();
        Intent home = nextStarted(fromTemplate);
        // Finishing a new habit starts the home screen with NotificationType 1.
        assertEquals(1, home.getIntExtra("NotificationType", -1));

        // by hand: the name screen refuses a sensitive word, then takes a clean one
        add.findViewById(R.id.rl_create_habit).performClick();
        HabitCreateOrSettingActivity create = start(HabitCreateOrSettingActivity.class, nextStarted(add));
        create.findViewById(R.id.rl_habit_name).performClick();
        // The request intent is kept so the name screen's result can be handed back for the same
        // request.
        Intent nameRequest = nextStarted(create);
        HabitNameSettingActivity name = start(HabitNameSettingActivity.class, nameRequest);
        ((EditText) name.findViewById(R.id.et_habit_remark)).setText("no spam today");
        // The sensitive name brings the habit_name_input_is_sensitive toast and the screen stays
        // open.
        clickTitleRight(name);
        final String refused = name.getString(R.string.habit_name_input_is_sensitive);
        waitFor(() -> refused.equals(latestToast()));
        assertFalse(name.isFinishing());
        ((EditText) name.findViewById(R.id.et_habit_remark)).setText("Drink water");
        clickTitleRight(name);
        // The clean name finishes the screen with NAME_RESULT_CODE.
        waitFor(name::isFinishing);
        assertEquals(HabitCreateOrSettingActivity.NAME_RESULT_CODE.intValue(), shadowOf(name).getResultCode());
        // Hands the name screen's result to the create screen as onActivityResult would, with the
        // result intent parcelled too.
        shadowOf(create).receiveResult(nameRequest, shadowOf(name).getResultCode(), parcelled(shadowOf(name).getResultIntent()));
        assertEquals("Drink water", ((TextView) create.findViewById(R.id.tv_habit_name)).getText().toString());
        // a name typed by hand leaves the reminder time to confirm
        create.findViewById(R.id.btn_accomplish).performClick();
        confirm(create);
        // Takes the home screen's start so it is not read as the next intent later.
        nextStarted(create);

        waitUploaded();
        List<UserHabit> stored = serverHabits();
        assertNotNull(find(stored, templateName));
        UserHabit water = find(stored, "Drink water");
        assertNotNull(water);
        // The hand-made habit repeats on all 7 weekdays.
        assertEquals(7, water.week.size());

        // edit: drop Sunday from the repeat days of the hand-made habit
        water.create = false;
        HabitCreateOrSettingActivity edit = start(HabitCreateOrSettingActivity.class,
                new Intent().putExtra("UserHabit", water));
        edit.findViewById(R.id.rl_repeat).performClick();
        PersistentRepeatSettingActivity repeat = start(PersistentRepeatSettingActivity.class, nextStarted(edit));
        ListView days = (ListView) repeat.findViewById(R.id.lv_repeat);
        // Item 0 of the repeat list turns the first day off, and the server's copy then holds 6
        // days without 1, Calendar.SUNDAY's value.
        days.performItemClick(null, 0, 0);
        waitUploaded();
        water = find(serverHabits(), "Drink water");
        assertEquals(6, water.week.size());
        assertFalse(water.week.contains(1));

        // delete it from its detail screen's menu
        HabitDetailActivity detail = start(HabitDetailActivity.class, new Intent().putExtra("my_persist", water));
        clickTitleRight(detail);
        // The title button opens a popup menu, found as the application's latest popup.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) menu.findViewById(R.id.lv_submenu);
        // Item 2 of the menu deletes, which then asks for confirmation.
        items.performItemClick(null, 2, 2);
        confirm(detail);
        assertTrue(detail.isFinishing());
        waitUploaded();
        stored = serverHabits();
        // Only the hand-made habit is gone; the template's stays.
        assertNull(find(stored, "Drink water"));
        assertNotNull(find(stored, templateName));
    }

    @Test
    public void oldPunchCardTemplatesComeBackAsHabits() throws Exception {
        Map<String, Object> card = new HashMap<>();
        card.put("tid", 2);
        card.put("name", "Get up early");
        card.put("time", Arrays.asList("07:30", "08:00"));
        card.put("week", Arrays.asList(2, 4, 6));
        card.put("color", "#f5a623");
        card.put("total", 5);
        card.put("score", 12);
        // The card is sent for uid 1701 before that user logs in, so the login finds it.
        Plantings.send("reportUserTemplate", "uid", 1701L, "template", Collections.singletonList(card));

        loginAs(1701);
        // The wait ends once uid 1701's HABIT_VISION preference reads true.
        waitFor(() -> Boolean.TRUE.equals(PreferenceStore.getValue(RuntimeEnvironment.getApplication(), 1701,
                PreferenceStore.UidPreferenceKey.HABIT_VISION, Boolean.class)));
        List<UserHabit> stored = serverHabits();
        assertEquals(1, stored.size());
        UserHabit habit = stored.get(0);
        assertEquals(2, habit.tid);
        // Of the card's two times only the first becomes the habit's time.
        assertEquals("07:30", habit.time);
        assertEquals(Arrays.asList(2, 4, 6), habit.week);
        assertEquals(5, habit.total);
        // tid, days, total and score are carried over unchanged.
        assertEquals(12, habit.score);
    }

    @Test
    public void sharedHabitIsJoinedByIdAndListsBothUsers() throws Exception {
        loginAs(2001);
        UserHabit mine = new UserHabit();
        mine.name = "Run";
        habits().addHabit(mine);
        // The habit is uploaded before it is shared.
        waitUploaded();

        // the owner shares it from its detail screen: the server gives it a share id
        HabitDetailActivity detail = start(HabitDetailActivity.class, new Intent().putExtra("my_persist", mine));
        detail.findViewById(R.id.rl_share).performClick();
        // Sharing is done once the screen's habit holds a positive sid from the server.
        waitFor(() -> detail.userHabit.sid > 0);
        final long sid = detail.userHabit.sid;

        // another user joins it by its id
        loginAs(2002);
        JoinHabitActivity join = Robolectric.buildActivity(JoinHabitActivity.class).setup().get();
        ((DigitEditText) join.findViewById(R.id.dtv_join_id)).setText(String.format("%06d", sid));
        waitFor(join::isFinishing);
        HabitCreateOrSettingActivity setting = start(HabitCreateOrSettingActivity.class, nextStarted(join));
        assertEquals("Run", ((TextView) setting.findViewById(R.id.tv_habit_name)).getText().toString());
        setting.findViewById(R.id.btn_accomplish).performClick();
        // peek leaves the intent in place for nextStarted to take.
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        nextStarted(setting);
        waitFor(() -> find(habits().getHabits(), "Run") != null);
        UserHabit joined = find(habits().getHabits(), "Run");
        // The joined habit keeps the owner's share id.
        assertEquals(sid, joined.sid);

        // its detail lists both users
        HabitDetailActivity joinedDetail = start(HabitDetailActivity.class, new Intent().putExtra("my_persist", joined));
        final ListView users = (ListView) joinedDetail.findViewById(R.id.lv_friend_persist);
        // The owner and the joiner make the two rows.
        waitFor(() -> users.getAdapter().getCount() == 2);
    }

    @Test
    public void joiningAnUnknownIdIsRefused() throws Exception {
        loginAs(2101);
        JoinHabitActivity join = Robolectric.buildActivity(JoinHabitActivity.class).setup().get();
        ((DigitEditText) join.findViewById(R.id.dtv_join_id)).setText("987654");
        // 987654 is an id the server has no habit for, so the not-exist toast shows and the screen
        // stays open.
        final String notFound = join.getString(R.string.join_habit_not_exsit);
        waitFor(() -> notFound.equals(latestToast()));
        assertFalse(join.isFinishing());
    }

    @Test
    public void reminderPunchesTheHabitAndUploadsTheCheckIn() throws Exception {
        loginAs(3001);
        UserHabit habit = new UserHabit();
        habit.name = "Stretch";
        habits().addHabit(habit);
        waitUploaded();

        // the alarm for the habit fires
        Intent alarm = new Intent("android.yy.pomodoro.ALARM_RECEIVED").putExtra("Type", 0)
                .putExtra("TypeId", (int) habit.tid).putExtra("CreateTime", habit.milli);
        // The receiver is called directly with the habit's tid and milli in the extras and starts
        // the punch dialog.
        new Alarm.AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PunchCardDialogActivity.class.getName(), prompt.getComponent().getClassName());

        PunchCardDialogActivity dialog = start(PunchCardDialogActivity.class, prompt);
        dialog.findViewById(R.id.btn_punch).performClick();
        assertTrue(dialog.isFinishing());
        // The punch is set locally by the time the dialog finishes.
        assertTrue(habits().findHabit((int) habit.tid, habit.milli).hasPunched());

        // the check-in reached the server: its copy of the habit counts the punch
        waitFor(() -> {
            // serverHabits fetches again on each check; total 1 and a punch on the server's copy
            // mean the check-in arrived.
            List<UserHabit> stored = serverHabits();
            UserHabit s = find(stored, "Stretch");
            return s != null && s.total == 1 && s.hasPunched();
        });
    }

    @Test
    public void habitPunchedYesterdayContinuesItsStreakWhenTodaysReminderPunchesIt() throws Exception {
        loginAs(3101);
        UserHabit habit = new UserHabit();
        habit.name = "Floss";
        habits().addHabit(habit);
        waitUploaded();
        // it was punched yesterday, the first day of its streak (every weekday is scheduled)
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // The stored habit is changed in place: streak 1, total 1, last update yesterday.
        UserHabit stored = habits().findHabit((int) habit.tid, habit.milli);
        stored.conti = 1;
        stored.total = 1;
        stored.lastUpdate = yesterday;
        // The uid's last punch time is set to yesterday too.
        PreferenceStore.putValue(RuntimeEnvironment.getApplication(), 3101L,
                PreferenceStore.UidPreferenceKey.LAST_PUNCH_TIME, yesterday);

        // today's reminder fires and punches it: the streak goes on to two days
        Intent alarm = new Intent("android.yy.pomodoro.ALARM_RECEIVED").putExtra("Type", 0)
                .putExtra("TypeId", (int) habit.tid).putExtra("CreateTime", habit.milli);
        new Alarm.AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        PunchCardDialogActivity dialog = start(PunchCardDialogActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.findViewById(R.id.btn_punch).performClick();
        // A streak of 1 from yesterday plus today's punch gives 2.
        assertEquals(2, habits().findHabit((int) habit.tid, habit.milli).conti);
    }

    @Test
    public void habitOfTomorrowsWeekdayIsRemindedTomorrowAtItsTime() throws Exception {
        loginAs(3201);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 8);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        // Tomorrow at 08:00:00.000, the trigger time expected.
        tomorrow.set(Calendar.MILLISECOND, 0);
        UserHabit habit = new UserHabit();
        habit.name = "Swim";
        habit.time = "08:00";
        // The only weekday is tomorrow's DAY_OF_WEEK, e.g. 3 for a Tuesday, so today has no
        // reminder.
        habit.week = new ArrayList<>(Collections.singletonList(tomorrow.get(Calendar.DAY_OF_WEEK)));
        habits().addHabit(habit);
        waitUploaded();

        Alarm.scheduleNextAlarm();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The next scheduled alarm must trigger exactly at that millisecond.
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void habitsPageListsTodaysHabitsAndDeletesBySwipeButton() throws Exception {
        loginAs(1501);
        UserHabit read = new UserHabit();
        read.name = "Read";
        habits().addHabit(read);
        UserHabit walk = new UserHabit();
        walk.name = "Walk";
        habits().addHabit(walk);
        waitUploaded();

        // the habits page as the home page (menu item or NotificationType 1 open the same fragment)
        AppModel.INSTANCE.getSettingsProxy().setHomePage(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page fragment is found by its tag, content.
        MyHabitFragment page = (MyHabitFragment) main.getSupportFragmentManager().findFragmentByTag("content");
        final ListView list = (ListView) page.getView().findViewById(R.id.slv_to_punch);
        // Both habits added must be listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the first-use tip is shown once: the preference is written
        assertEquals(Boolean.FALSE, PreferenceStore.getValue(main, PreferenceStore.CommonPreferenceKey.NEW_HABTI_FIRST_USE,
                Boolean.class));

        // a row's delete button, confirmed, removes the habit here and on the server
        View row = list.getAdapter().getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        // The row's delete button asks for confirmation before removing.
        row.findViewById(R.id.iv_delete).performClick();
        confirm(main);
        waitFor(() -> list.getAdapter().getCount() == 1);
        waitUploaded();
        // The name read from the row is the one gone from the server.
        assertNull(find(serverHabits(), name));
    }

    @Test
    public void rowSwipedRightPunchesTheHabitAndCloses() throws Exception {
        loginAs(1901);
        for (String name : new String[] {"Jog", "Nap"}) {
            UserHabit habit = new UserHabit();
            habit.name = name;
            habits().addHabit(habit);
        }
        waitUploaded();
        AppModel.INSTANCE.getSettingsProxy().setHomePage(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.slv_to_punch);
        // getChildCount counts rows on screen, so this waits until both are laid out.
        waitFor(() -> list.getChildCount() == 2);

        // the first row ("Jog") dragged to the right past its action width
        long t = SystemClock.uptimeMillis();
        // Down at x 20, then ten moves of 20 px each 100 ms apart to x 220, then up: 200 px to the
        // right.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 20 + i * 20, 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 220, 20, 0));
        settle(1000);
        // The dragged first row's habit, Jog, is punched.
        assertTrue(find(habits().getHabits(), "Jog").hasPunched());
        // every row is closed again: none sits shifted over its back panel
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each front view's translation must be 0 within 0.5 px.
            assertEquals(0f, list.getChildAt(i).findViewById(R.id.swipelist_frontview).getTranslationX(), 0.5f);
        }
    }

    @Test
    public void templateCountsTheUsersWhoAddedIt() throws Exception {
        loginAs(1801);
        AddHabitActivity add = Robolectric.buildActivity(AddHabitActivity.class).setup().get();
        final ListView templates = (ListView) add.findViewById(R.id.lv_habit);
        // At least two templates are needed, since the second one is used.
        waitFor(() -> templates.getAdapter().getCount() > 1);
        final int before = people(templates);
        templates.getAdapter().getView(1, null, templates).findViewById(R.id.btn_add).performClick();
        // Adding the second template and finishing uploads it for uid 1801.
        start(HabitCreateOrSettingActivity.class, nextStarted(add)).findViewById(R.id.btn_accomplish).performClick();
        waitUploaded();

        // another user sees the template counted once more
        loginAs(1802);
        AddHabitActivity other = Robolectric.buildActivity(AddHabitActivity.class).setup().get();
        final ListView seen = (ListView) other.findViewById(R.id.lv_habit);
        // The second user must see the count one higher than before.
        waitFor(() -> seen.getAdapter().getCount() > 1 && people(seen) == before + 1);
    }

    /** The "N people" count on the list's second template. */
    private static int people(ListView templates) {
        // The number is the label's text before its first space; a label without a leading number
        // throws NumberFormatException.
        return Integer.parseInt(((TextView) templates.getAdapter().getView(1, null, templates)
                .findViewById(R.id.tv_user_count)).getText().toString().split(" ")[0]);
    }

    @Test
    public void ringItemOpensTheRingScreenAndTheChosenRingIsSaved() throws Exception {
        loginAs(1601);
        UserHabit habit = new UserHabit();
        habit.name = "Meditate";
        habits().addHabit(habit);
        waitUploaded();

        UserHabit stored = find(habits().getHabits(), "Meditate");
        stored.create = false;
        HabitCreateOrSettingActivity setting = start(HabitCreateOrSettingActivity.class,
                new Intent().putExtra("UserHabit", stored));
        // The ring row starts the ring screen for a result.
        setting.findViewById(R.id.rl_ring).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        // The request code must be REMIND_REQUEST_CODE, the one that receiveResult hands back
        // below.
        assertEquals(HabitCreateOrSettingActivity.REMIND_REQUEST_CODE.intValue(), started.requestCode);
        Intent ringRequest = started.intent;
        HabitRingSettingActivity ring = start(HabitRingSettingActivity.class, ringRequest);
        ListView rings = (ListView) ring.findViewById(R.id.lv_ring);
        // Ring item 2 is chosen.
        rings.performItemClick(null, 2, 2);
        ring.onBackPressed();
        // Back finishes the ring screen with REMIND_RESULT_CODE.
        assertEquals(HabitCreateOrSettingActivity.REMIND_RESULT_CODE.intValue(), shadowOf(ring).getResultCode());
        shadowOf(setting).receiveResult(ringRequest, shadowOf(ring).getResultCode(), parcelled(shadowOf(ring).getResultIntent()));
        // rid 2 matches the position of the item clicked.
        assertEquals(2, setting.userHabit.rid);

        waitUploaded();
        // The server's copy holds the same ring after upload.
        assertEquals(2, find(serverHabits(), "Meditate").rid);
    }
}
