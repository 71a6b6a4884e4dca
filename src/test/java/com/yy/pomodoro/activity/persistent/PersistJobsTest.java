/*
 * Drives the punch-card screens under Robolectric: cards are built from a system template through
 * the template model, opened by intent in their screens, then punched, shared or joined. Each test
 * checks the model afterwards (its templates, persist records and share id) as well as the views.
 * AppModel.INSTANCE holds state that every step shares, so order matters: the user id is set, or a
 * login is announced, before cards are saved, and a card must be in the model before its detail
 * screen is built. Steps that wait on card.sid or on synced records poll with waitFor, because
 * their results arrive later.
 */
package com.yy.pomodoro.activity.persistent;

import static com.yy.pomodoro.activity.Screens.settle;
import static com.yy.pomodoro.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.g.StandInApi;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.widget.DigitEditText;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.PersistRecord;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;

/**
 * A punch card made from a system template through UserTemplateActivity and its three settings screens (opened by
 * intent, as the system would), saved, then punched from the reminder screen; a card shown and punched in its detail
 * screen, shared from there, joined by its share id by another user; the list page of the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistJobsTest extends BackendTest {
    /** Clicks the view, starts the screen it asked for, presses back there and hands its result to the caller. */
    private static void throughSetting(Activity caller, int viewId, int requestCode, java.util.function.Consumer<Activity> edit) {
        // The click makes the caller ask for a screen for a result; the shadow only records that
        // request, so the helper starts the screen itself.
        caller.findViewById(viewId).performClick();
        // Takes the recorded request off the shadow's queue; it is null when the click started
        // nothing.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        // Builds the screen from the recorded intent's component, so it gets the same extras the
        // caller put in.
        Activity setting = Robolectric.buildActivity(startedClass(started.intent), started.intent).setup().get();
        edit.accept(setting);
        // The result code and data are read after back, so whatever the screen sets when it closes
        // on back is what the caller receives.
        setting.onBackPressed();
        // Delivers that result to the caller's onActivityResult, matched to the request recorded
        // for this intent.
        shadowOf(caller).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> startedClass(Intent intent) {
        try {
            // The unchecked cast holds because the component was started as an activity; a class
            // that cannot be loaded fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A system template whose check-in time is now, every day, so its card can be punched at once. */
    private static SysTemplate templateDueNow(int id, String name) {
        // The check-in time is the current minute as HH:mm and the week lists days 1 to 7.
        // Arrays.asList alone is fixed-size, so it is wrapped in an ArrayList, which lets code
        // that edits the days add or remove entries.
        return new SysTemplate(id, name, "Read a page", "#FF8800", 0,
                new SimpleDateFormat("HH:mm", Locale.US).format(new Date()), new java.util.ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
    }

    /** A card of the template, saved as UserTemplateActivity saves a new one. */
    private static UserTemplate savedCard(int id, String name) {
        // Only builds the card; adding it to the model is what lets getTemplate and the detail
        // screen find it under the same number the tests pass in.
        UserTemplate card = AppModel.INSTANCE.getTemplateModel().createUserTemplate(templateDueNow(id, name));
        AppModel.INSTANCE.getTemplateModel().addUserTemplate(card);
        return card;
    }

    private static MyPersistDetailActivity detail(int tid) {
        // The card is named by its id in the "my_persist" extra, so the card must already be in
        // the model.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPersistDetailActivity.class).putExtra("my_persist", tid);
        return Robolectric.buildActivity(MyPersistDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void createsAndPunchesACard() throws Exception {
        // Built but not added, so the only way it reaches the model is the save button below.
        UserTemplate fresh = AppModel.INSTANCE.getTemplateModel().createUserTemplate(templateDueNow(1, "Read"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserTemplateActivity.class);
        intent.putExtra("userTemplate", fresh);
        intent.putExtra("ModeType", 0);
        UserTemplateActivity screen = Robolectric.buildActivity(UserTemplateActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_template_name)).setText("Read every day");

        // The time screen is opened and closed with no edit, so the template's time (now) stays.
        throughSetting(screen, R.id.tv_template_time, 0, s -> { });
        throughSetting(screen, R.id.tv_template_repeat, 0, s -> {
            ListView days = (ListView) s.findViewById(R.id.lv_repeat);
            // Row 6 is the seventh of the days 1 to 7; unticking it leaves 1 to 6, which is what
            // the assertion on saved.week expects.
            days.performItemClick(null, 6, 6); // Saturday off
        });
        throughSetting(screen, R.id.tv_template_ring, 0, s -> {
            ListView rings = (ListView) s.findViewById(R.id.lv_ring);
            rings.performItemClick(null, 2, 2);
        });
        // Saving both stores the card and finishes the screen; the assertion below relies on both.
        screen.findViewById(R.id.btn_template_save).performClick();
        assertTrue(screen.isFinishing());

        UserTemplate saved = AppModel.INSTANCE.getTemplateModel().getTemplate(1);
        assertNotNull(saved);
        assertEquals("Read every day", saved.name);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), saved.week);
        // Row 2 of the ring list becomes rid 2.
        assertEquals(2, saved.rid);
        assertEquals(UserTemplate.PunchState.CAN_PUNCH, saved.getPunchState());

        // the reminder for this card, as the alarm starts it
        Alarm.lastTypeId = 1;
        Intent punch = new Intent(RuntimeEnvironment.getApplication(), PunchActivity.class);
        punch.putExtra("type", 1);
        punch.putExtra("msg", 1);
        PunchActivity punchScreen = Robolectric.buildActivity(PunchActivity.class, punch).setup().get();
        // The punch button sits in the dialog the screen showed during setup, which is the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_punch).performClick();
        // Lets posted work from the punch run before anything is checked.
        settle(200);

        assertTrue(punchScreen.isFinishing());
        assertTrue(saved.score > 0);
        boolean punched = false;
        // Any record with tid 1 and status 1 counts; the |= keeps a match once found, whatever the
        // order of records.
        for (PersistRecord record : AppModel.INSTANCE.getTemplateModel().getPersistRecords().values()) {
            punched |= record.tid == 1 && record.status == 1;
        }
        assertTrue(punched);
        assertFalse(saved.getPunchState() == UserTemplate.PunchState.CAN_PUNCH);
    }

    @Test
    public void detailShowsAndPunchesTheCard() throws Exception {
        savedCard(3, "Stretch");
        MyPersistDetailActivity screen = detail(3);
        assertEquals("Stretch", text(screen, R.id.tv_title));
        assertEquals(screen.getString(R.string.punch), text(screen, R.id.btn_punch));

        // On a fresh card one punch makes both the total count and the running streak 1, and the
        // button's label changes to the all-punched text.
        screen.findViewById(R.id.btn_punch).performClick();
        assertEquals("1", text(screen, R.id.tv_total_times));
        assertEquals("1", text(screen, R.id.tv_continue));
        assertEquals(screen.getString(R.string.str_all_punched), text(screen, R.id.btn_punch));
    }

    @Test
    public void sharedCardGoesToWeChatWithItsShareId() throws Exception {
        Screens.installWeChat();
        // Clears earlier requests so that the last request read below belongs to this share.
        StandInApi.clearSentRequests();
        UserTemplate card = savedCard(4, "Walk");
        MyPersistDetailActivity screen = detail(4);

        // the server gives the card its share id, then the share types are offered
        screen.findViewById(R.id.rl_share).performClick();
        // The share dialog appears only after the card has a share id; the test waits until sid is
        // above 99999 before looking for it.
        waitFor(() -> card.sid > 99999);
        settle(100);
        ShareTypeSelectDialog dialog = Screens.shown(screen, ShareTypeSelectDialog.class);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.tv_weixin_friend).performClick();

        // The most recent request sent through StandInApi is the one made by the friend click.
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests()
                .get(StandInApi.sentRequests().size() - 1);
        assertEquals(0, req.d); // a friend, not moments
        assertTrue(req.c.description.contains("Walk"));
        // The message carries the share id, which is what another user types in to join.
        assertTrue(req.c.description.contains(String.valueOf(card.sid)));
    }

    @Test
    public void anotherUserJoinsASharedCardById() throws Exception {
        // The card is saved under one user, and the join later happens under a second user id.
        AppModel.INSTANCE.getUserSession().setUserId(5101);
        UserTemplate card = savedCard(5, "Swim");
        detail(5).findViewById(R.id.rl_share).performClick();
        waitFor(() -> card.sid > 99999);

        AppModel.INSTANCE.getUserSession().setUserId(5102);
        JoinMultiPersistActivity join = Robolectric.buildActivity(JoinMultiPersistActivity.class).setup().get();
        ((DigitEditText) join.findViewById(R.id.dtv_join_id)).setText(String.valueOf(card.sid));
        waitFor(join::isFinishing);
        // After joining, the screen hands the joined card to UserTemplateActivity in the
        // "userTemplate" extra.
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(UserTemplateActivity.class.getName(), next.getComponent().getClassName());
        UserTemplate joined = (UserTemplate) next.getSerializableExtra("userTemplate");
        assertEquals("Swim", joined.name);
        assertEquals(card.sid, joined.sid);
        // The local card numbered 5 now carries the share id as well.
        assertEquals(card.sid, AppModel.INSTANCE.getTemplateModel().getTemplate(5).sid);

        // the joined card's detail lists both users of the share
        final ListView users = (ListView) detail(5).findViewById(R.id.lv_friend_persist);
        // Polls until the friends list of the shared card has two rows, one for each user id.
        waitFor(() -> users.getAdapter().getCount() == 2);
    }

    private static void addTime(Activity screen, int hour, int minute) {
        // The click shows a TimePickerDialog, and the helper takes it as the latest dialog; the
        // positive button confirms the picked time.
        screen.findViewById(R.id.tv_add_punch_card_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void punchTimesUnderTenMinutesApartAreRefused() throws Exception {
        // Built but not saved; the screen gets it through its extra.
        UserTemplate card = AppModel.INSTANCE.getTemplateModel().createUserTemplate(templateDueNow(8, "Tea"));
        // Gives the card one existing time, 08:00, to measure new times against.
        card.time = new java.util.ArrayList<>(Arrays.asList("08:00"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersistAddPunchCardTimeActivity.class);
        Activity screen = Robolectric.buildActivity(PersistAddPunchCardTimeActivity.class,
                intent.putExtra("userTemplate", card)).setup().get();
        ListView times = (ListView) screen.findViewById(R.id.lv_punch_card_time);
        // 08:09 is nine minutes after 08:00, so the screen shows the interval toast and the list
        // keeps one row.
        addTime(screen, 8, 9);
        assertEquals(screen.getString(R.string.punch_card_time_interval_tip), Screens.toastText());
        assertEquals(1, times.getAdapter().getCount());
        // 08:10 is exactly ten minutes after 08:00 and is accepted, so ten minutes is the smallest
        // gap allowed.
        addTime(screen, 8, 10);
        assertEquals(2, times.getAdapter().getCount());
    }

    /** The uid logs in on the device, as the app's login tells its models. */
    private static void loginAs(long uid) {
        // The uid is set before the models are told of the login, so whatever they load is for the
        // new user.
        AppModel.INSTANCE.getUserSession().setUserId(uid);
        // Calls onLoginSuccess on the observer object that NotificationCenter gives for
        // LoginListener.
        NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();
    }

    private static boolean hasPunch(int tid) {
        // Returns true on the first record that is a punch (status 1) of this card.
        for (PersistRecord record : AppModel.INSTANCE.getTemplateModel().getPersistRecords().values()) {
            if (record.tid == tid && record.status == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void punchReachesTheServerForItsUserAndTheNextUserSeesOnlyTheirCards() throws Exception {
        loginAs(5301);
        savedCard(7, "Jog");
        // The punch is made while 5301 is logged in.
        detail(7).findViewById(R.id.btn_punch).performClick();

        // another user logs in at once: the first user's card and record are gone, none of theirs is on the server
        loginAs(5302);
        // Logging in as 5302 leaves the template model with no cards from 5301.
        assertTrue(AppModel.INSTANCE.getTemplateModel().getUserTemplates().isEmpty());
        AppModel.INSTANCE.getTemplateModel().syncPunchRecords();
        // A record that never arrives cannot be waited for, so the test waits a fixed 500 ms
        // before it checks for absence.
        settle(500);
        assertFalse(hasPunch(7));

        // the punch is on the server for the user who punched
        loginAs(5301);
        // Syncing as 5301 again fetches that user's punch back from the server.
        AppModel.INSTANCE.getTemplateModel().syncPunchRecords();
        waitFor(() -> hasPunch(7));
    }

    @Test
    public void listPageShowsTheUsersCards() throws Exception {
        AppModel.INSTANCE.getUserSession().setUserId(5201);
        savedCard(6, "Cook");
        MyPersistentFragment page = new MyPersistentFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is added to the host's content view; executePendingTransactions runs the
        // commit at once, so page.getView() is not null below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        host.getSupportFragmentManager().executePendingTransactions();

        ListView list = (ListView) page.getView().findViewById(R.id.slv_persist);
        // The list fills after the page loads, so the test polls until it has exactly the one
        // saved card.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Builds the first row view through the adapter to read the name it shows.
        assertEquals("Cook", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_persist_name)).getText().toString());
    }
}
