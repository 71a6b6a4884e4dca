package com.yy.pomodoro.activity.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.CreateOrJoinMultiPlayerPlantingActivity;
import com.yy.pomodoro.activity.MultiPlayerPlantingActivity;
import com.yy.pomodoro.activity.PlantFocusTest;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.MultiPlayerManager;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.MultiPlayerData;
import com.yy.pomodoro.appmodel.jsonresult.Player;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.receiver.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Two users share a room on one replacement server: user A through the app's screens, user B as a second session whose
 * requests go through the app's backend client with B's uid and device (what B's app sends).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPlayerRoomTest extends BackendTest {
    private static final long A = 7001;
    private static final long B = 7002;
    private static final long C = 7003;
    private Application app;

    @Before
    public void loginAsA() {
        // the room screen's clouds animate for ever: frames only as the clock moves, and few of them
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("device-A");
        AppModel.INSTANCE.getUserSession().setUserId(A);
        AppModel.INSTANCE.getUserSession().setLoggedIn(true);
        NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlayerWhoGivesUpFailsForTheRoomAndTheOwnerSeesIt() throws Exception {
        String roomId = joinARoomOfC();
        MultiPlayerPlantingActivity screen = room.get();
        screen.findViewById(R.id.btn_give_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.getSupportFragmentManager().executePendingTransactions();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getWindow().getDecorView().findViewById(R.id.tv_positive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(AppModel.INSTANCE.getMultiPlayerManager().isOngoing());
        assertEquals(app.getString(R.string.multi_player_planting_given_up),
                ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
        waitForFailureSeenByC(roomId);
    }

    @Test
    public void aPlayerWhoLeavesTheAppFailsForTheRoom() throws Exception {
        String roomId = joinARoomOfC();
        // another app comes to the front: the room screen pauses and the next tick sees it (the old support library
        // re-delivers the fragment's resume here a moment later, so the room is told of the pause again after it)
        room.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppModel.INSTANCE.getMultiPlayerManager().startForegroundCheck();
        PlantFocusTest.frontApp("com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(AppModel.INSTANCE.getMultiPlayerManager().isOngoing());
        waitForFailureSeenByC(roomId);
    }

    private ActivityController<MultiPlayerPlantingActivity> room;

    /** C creates a room through the backend; A joins it by its id on the join screen and opens the room screen. */
    private String joinARoomOfC() throws Exception {
        MultiPlayerData.CreateRoomData created = ask(new TypeReference<Result<MultiPlayerData.CreateRoomData>>() {
        }, "createRoom", "uid", C, "devId", "device-C", "token", "", "plantType", 1);
        final MultiPlayerManager rooms = AppModel.INSTANCE.getMultiPlayerManager();
        CreateOrJoinMultiPlayerPlantingActivity entry = Robolectric.buildActivity(CreateOrJoinMultiPlayerPlantingActivity.class,
                new Intent(app, CreateOrJoinMultiPlayerPlantingActivity.class)).setup().get();
        ((EditText) entry.findViewById(R.id.det_join_id)).setText(MultiPlayerManager.padRoomId(created.roomId));
        waitLong(() -> rooms.isOngoing() && entry.isFinishing());
        assertFalse(rooms.isHost());
        assertEquals(app.getString(R.string.join_multi_player_planting_success), toast());
        room = Robolectric.buildActivity(MultiPlayerPlantingActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        return created.roomId;
    }

    /** A's failure reaches the server, and C (the owner) reads it from the room. */
    private static void waitForFailureSeenByC(String roomId) throws Exception {
        waitLong(() -> {
            for (Player p : ask(new TypeReference<Result<MultiPlayerData.RoomData>>() {
            }, "getRoomMessage", "uid", C, "roomId", roomId).room) {
                if (p.uid == A) {
                    return p.status == Player.Status.GIVEN_UP.ordinal();
                }
            }
            return false;
        });
    }

    @Test
    public void ownerCreatesBJoinsBothSeeEachOtherAndTheOwnerEndsTheRoom() throws Exception {
        final MultiPlayerManager rooms = AppModel.INSTANCE.getMultiPlayerManager();
        // from the planting page's title button on the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        View planting = main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
        planting.findViewById(R.id.tb_title).findViewById(R.id.ll_right).performClick();
        CreateOrJoinMultiPlayerPlantingActivity entry = Robolectric.buildActivity(CreateOrJoinMultiPlayerPlantingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        entry.findViewById(R.id.btn_create).performClick();
        waitLong(() -> rooms.isOngoing() && entry.isFinishing());
        assertTrue(rooms.isHost());
        String roomId = rooms.getRoomId().replaceFirst("^0+", "");
        int recordsBefore = backend.api.records(A).size();
        MultiPlayerPlantingActivity room = Robolectric.buildActivity(MultiPlayerPlantingActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();

        // B joins by the id; A's player list shows both, and so does B's view of the room.
        MultiPlayerData.JoinRoomData joined = ask(new TypeReference<Result<MultiPlayerData.JoinRoomData>>() {
        }, "enterRoom", "uid", B, "devId", "device-B", "token", "", "plantType", 1, "roomId", roomId, "force", false);
        assertEquals(0, joined.status);
        // the room push "a player entered", as the push service hands it to the app, makes A's app fetch the room
        new PushMessageReceiver().onPushMessageReceived(A, 1, ("{\"mtype\":0,\"seqId\":1,\"data\":{\"type\":0,\"room\":\""
                + roomId + "\",\"nick\":\"B\"}}").getBytes(), app);
        waitLong(() -> rooms.getPlayers().size() == 2);
        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class,
                new Intent(app, PlayerListActivity.class)).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_players)).getAdapter().getCount());
        assertEquals(2, ask(new TypeReference<Result<MultiPlayerData.RoomData>>() {
        }, "getRoomMessage", "uid", B, "roomId", roomId).room.size());

        // The shared focus counts down on A's screen.
        TextView timer = (TextView) room.findViewById(R.id.tv_timer);
        int before = seconds(timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(before - 30, seconds(timer), 1);

        // The owner ends it: A's plant succeeds and is recorded, and the room is over for B.
        room.findViewById(R.id.btn_give_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        room.getSupportFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_positive).performClick();
        waitLong(() -> !rooms.isOngoing());
        assertEquals(app.getString(R.string.multi_player_planting_ended),
                ((TextView) room.findViewById(R.id.tv_result)).getText().toString());
        waitLong(() -> backend.api.records(A).size() > recordsBefore);
        assertEquals(1, ask(new TypeReference<Result<MultiPlayerData.RoomSnapshot>>() {
        }, "getRoomSnapshot", "uid", B, "roomId", roomId).room.status);
    }

    @Test
    public void aWrongRoomIdShowsTheCodesMessage() throws Exception {
        CreateOrJoinMultiPlayerPlantingActivity entry = Robolectric.buildActivity(CreateOrJoinMultiPlayerPlantingActivity.class,
                new Intent(app, CreateOrJoinMultiPlayerPlantingActivity.class)).setup().get();
        ((EditText) entry.findViewById(R.id.det_join_id)).setText("999999");
        String expected = app.getString(R.string.room_not_exist);
        waitLong(() -> expected.equals(toast()));
        assertFalse(AppModel.INSTANCE.getMultiPlayerManager().hasRoom());
        assertFalse(entry.isFinishing());
    }

    /**
     * Waits longer than Screens.waitFor (the backend client tries its named hosts' DNS before the fixed IPs), moving
     * the clock a frame at a time.
     */
    private static void waitLong(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The seconds a "m:ss" timer shows. */
    private static int seconds(TextView timer) {
        String[] parts = timer.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** One request of user B's app, through the app's backend client; returns its answer's data. */
    private static <T extends Data> T ask(TypeReference<Result<T>> type, String method, Object... params) throws Exception {
        final List<Result<T>> answers = new ArrayList<>();
        new ApiRequester().request(new ApiRequester.ResultCallback<T>() {
            @Override
            public void onResult(Result<T> result) {
                answers.add(result);
            }
        }, type, method, params);
        waitLong(() -> !answers.isEmpty());
        assertTrue(method + " failed", answers.get(0).isSuccess());
        return answers.get(0).getData();
    }
}
