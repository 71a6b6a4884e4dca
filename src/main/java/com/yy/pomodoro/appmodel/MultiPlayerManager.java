/*
 * Runs one multi-player planting session at a time. It sends create, join, leave, room-query and
 * end requests through the ApiRequester and keeps the resulting PlantingTask in currentTask. The
 * task's progress and outcome are relayed to one UI listener, and room results go to TeamCallbacks
 * observers through NotificationCenter. Push events for a room arrive through RoomListener; when
 * they match the active room they end the task or refresh the shared player list. Network
 * reconnects resend a failed end report and check whether the room became invalid while offline.
 * The client, push manager, record manager, settings and stats reporter setters must run before
 * requests or task callbacks, because those paths use the fields without null checks.
 */
package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.network.NetworkMonitor;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.callback.TeamCallbacks;
import com.yy.pomodoro.appmodel.core.AppSettings;
import com.yy.pomodoro.appmodel.core.PushManager;
import com.yy.pomodoro.appmodel.core.RecordManager;
import com.yy.pomodoro.appmodel.core.StatsReporter;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.MultiPlayerData;
import com.yy.pomodoro.appmodel.jsonresult.Player;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public final class MultiPlayerManager extends AppModule implements NetworkMonitor.NetworkListener,
        PushManager.RoomListener,
        PlantingTask.PlantingListener {

    /**
     * Outcomes given to create and join observers. createRoom and joinRoom map server status codes
     * onto them, and a request that fails outright becomes NO_ANSWER.
     */
    public static enum MultiPlayerResult {
        UNKNOWN,
        OVER_THREE_TIMES,
        NO_ANSWER,
        SUCCESS,
        ROOM_NOT_EXIST,
        OTHER_PHONE_SAME_ROOM,
        OTHER_PHONE_OTHER_ROOM,
        SAME_PHONE_OTHER_ROOM,
    }

    private ApiRequester client;
    private PushManager pushManager;
    private RecordManager plantStats;
    private PlantingTask.PlantingListener listener;

    /**
     * Never null. It starts as a placeholder task with an empty room id, and resetTask restores
     * that placeholder, so hasRoom is false until a room is created or joined.
     */
    private PlantingTask currentTask = new PlantingTask();

    private StatsReporter statsReporter;

    /**
     * Set by a successful createRoom and cleared by consumeHostFlag, so the host flag is handed
     * out once per creation.
     */
    boolean roomCreated = false;

    private AppSettings plantConfig;
    /**
     * Filled in place by refreshRoom and cleared after a successful leave. getPlayers returns this
     * same list, so holders see later updates.
     */
    private List<Player> players = new ArrayList<Player>();

    /**
     * The last endMultiPlant report the server did not accept. onConnect resends it once. A newer
     * failure overwrites it, so only one retry is kept.
     */
    private PendingReport pendingReport;
    /**
     * When false, onSuccess and onFailure play a sound through alarm instead of posting a
     * notification, and a give-up from a non-alive player only wakes the screen.
     */
    private boolean showNotice = true;

    public final boolean isIdle() {
        return currentTask.getState() == AppFocusTask.TaskState.INITIAL;
    }

    public final void setStatsReporter(StatsReporter statsReporter) {
        this.statsReporter = statsReporter;
    }

    public final void setPlantConfig(AppSettings plantConfig) {
        this.plantConfig = plantConfig;
    }

    /**
     * Giving up happens only while ongoing, so the give-up path records and reports the failure.
     * leaveRoom must run before resetTask: it reads the room id from the task still held, and the
     * placeholder has no room, so no leave request would be sent.
     */
    public final void stop() {
        if (isOngoing()) {
            currentTask.giveUp();
        }
        leaveRoom();
        resetTask();
    }

    @Override
    public final void attach(Application app, Handler handler) {
        super.attach(app, handler);
        // Registers for connectivity events, which drive onConnect and onDisconnect.
        NetworkMonitor.register(app, this);
    }

    public final String getRoomId() {
        return padRoomId(currentTask.getRoomId());
    }

    /**
     * Left-pads with zeros to at least six characters; longer ids pass unchanged. For example
     * "123" becomes "000123", and the placeholder's "" becomes "000000". joinRoom strips these
     * zeros again.
     */
    public static String padRoomId(String roomId) {
        int len = roomId.length();
        for (int i = len; i < 6; ++i) {
            roomId = "0" + roomId;
        }

        return roomId;
    }

    /**
     * True at most once per successful createRoom, and only if the created task is the owner. Any
     * later call returns false until the next creation.
     */
    public final boolean consumeHostFlag() {
        boolean isHost = false;
        if (roomCreated) {
            roomCreated = false;
            isHost = currentTask.isOwner();
        }

        return isHost;
    }

    public final void setPlantStats(com.yy.pomodoro.appmodel.core.RecordManager plantStats) {
        this.plantStats = plantStats;
    }

    public final void setPushManager(PushManager pushManager) {
        this.pushManager = pushManager;
        // Push room events (dismiss, enter, quit, give up) are delivered to this manager from here
        // on.
        pushManager.setRoomListener(this);
    }

    @Override
    public final void onDismissRoom(String roomId) {
        LogUtil.info(this, "onDismissRoom, room: %s", roomId);
        // While ongoing, a dismissal ends the task as a success. An owner whose task already
        // failed gets onLeaveSuccess instead. Any other state ignores the event.
        if (isActiveRoom(roomId)) {
            if (isOngoing()) {
                currentTask.succeed();
            } else if (currentTask.isOwner()
                    && currentTask.getState() == AppFocusTask.TaskState.FAILURE) {
                NotificationCenter.INSTANCE.getObserver(TeamCallbacks.LeaveCallback.class).onLeaveSuccess();
            }
        }
    }

    /**
     * Needs both a matching room id and a task that has left INITIAL, so events for a stale room
     * or the placeholder are ignored.
     */
    private boolean isActiveRoom(String roomId) {
        return isCurrentRoom(roomId)
                && currentTask.getState() != AppFocusTask.TaskState.INITIAL;
    }

    @Override
    public final void onPlayerGivenUp(boolean alive, String roomId, String name) {
        LogUtil.info(this, "onPlayerGivenUp, room: %s, name: %s, isFirst: %b",
                roomId, name, alive);
        if (isActiveRoom(roomId)) {
            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.PlayerCallback.class)
                    .onPlayerGivenUp(alive, name, roomId);

            // When alive is true, the user gets an in-app prompt and the alarm sound plays.
            // Otherwise the screen is woken and, if notices are on, a notification is posted.
            if (alive) {
                IntentNavigator.showSystemPrompt(getString(R.string.multi_player_given_up_format, name));

                // Vibration is added only when the setting is on; the alarm sound below plays
                // either way in this branch.
                if (plantConfig.isVibrate()) {
                    NotificationHelper.vibrate(getContext());
                }
                getContext();
                NotificationHelper.playAlarmSound(plantConfig.getRingResId());
            } else {
                NotificationHelper.wakeScreen(getContext());
                if (showNotice) {
                    NotificationHelper.showGiveUpNotification(getContext(), name);
                }
            }

            // The player list is fetched again so observers see who gave up.
            refreshRoom();
        }
    }

    @Override
    public final void onPlayerEnterRoom(String roomId, String name) {
        LogUtil.info(this, "onPlayerEnter, room: %s, name: %s", roomId, name);
        if (isActiveRoom(roomId)) {
            refreshRoom();
        }
    }

    @Override
    public final void onPlayerQuitRoom(String roomId, String name) {
        LogUtil.info(this, "onPlayerQuitRoom, room: %s, name: %s", roomId, name);
        if (isActiveRoom(roomId)) {
            refreshRoom();
        }
    }

    /**
     * Compares the unpadded id stored in the task. The placeholder's "" matches only an empty id.
     */
    public final boolean isCurrentRoom(String roomId) {
        return currentTask.getRoomId().equals(roomId);
    }

    /**
     * Returns true when nothing is stored or true is stored, and writes false in the same call.
     * The tips show once until the preference is set to true again.
     */
    public final boolean shouldShowRuleTips() {
        final Boolean needShowRuleTips = PreferenceStore.getValue(getContext(),
                PreferenceStore.CommonPreferenceKey.NEED_SHOW_RULE_TIPS, Boolean.class);

        if (needShowRuleTips != null && !needShowRuleTips) {
            return false;
        } else {
            PreferenceStore.putValue(getContext(),
                    PreferenceStore.CommonPreferenceKey.NEED_SHOW_RULE_TIPS, false);
            return true;
        }
    }

    public final void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
    }

    /**
     * Captures uid and room id when the report fails, so a retry targets that room even after
     * currentTask has been replaced.
     */
    static final class PendingReport {
        long uid;
        String roomId;

        public PendingReport(long uid, String roomId) {
            this.uid = uid;
            this.roomId = roomId;
        }
    }

    @Override
    public final void onConnect() {
        LogUtil.info(this, "network onConnect");
        if (pendingReport != null) {
            // The retry runs before the snapshot query. If it fails again, its callback stores a
            // new PendingReport.
            reportFailure(pendingReport.uid, pendingReport.roomId);
            pendingReport = null;
        }

        // Only an ongoing task needs to learn whether its room was closed during the outage.
        if (isOngoing()) {
            TypeReference<Result<MultiPlayerData.RoomSnapshot>> typeRef =
                    new TypeReference<Result<MultiPlayerData.RoomSnapshot>>() {
                    };

            ApiRequester.ResultCallback<MultiPlayerData.RoomSnapshot> callback =
                    new ApiRequester.ResultCallback<MultiPlayerData.RoomSnapshot>() {
                @Override
                public void onResult(Result<MultiPlayerData.RoomSnapshot> snapshot) {
                    LogUtil.info(this, "query room snapshot result, code: %d", snapshot.getData().getCode());
                    if (snapshot.isSuccess()) {
                        final String roomId = snapshot.getData().room.roomId;
                        // Ignores a reply for a room other than the current one, for example after
                        // the task was replaced while the query was in flight.
                        if (isCurrentRoom(roomId)) {
                            int state = snapshot.getData().room.status;
                            LogUtil.info(this, "room state: %d", state);
                            // An invalid room is treated exactly like a dismissal push, so an
                            // ongoing task ends as a success.
                            if (state == MultiPlayerData.RoomSnapshot.Room.STATUS_INVALID) {
                                onDismissRoom(roomId);
                            }
                        }
                    }
                }
            };

            client.request(ApiRequester.onMainThread(callback), typeRef, "getRoomSnapshot", "roomId", currentTask.getRoomId());
        }
    }

    @Override
    public final void onDisconnect() {
        LogUtil.info(this, "network onDisconnect");
    }

    /**
     * Read from the AppModel singleton's user session on each call, so requests use whoever is
     * logged in at that moment.
     */
    private static long getUid() {
        return AppModel.INSTANCE.getUserSession().getUid();
    }

    public final void setClient(ApiRequester client) {
        this.client = client;
    }

    /**
     * Asks the server for a new room using the uid, device id, push token and unlocked plant type.
     * Status 0, 1 or 5 starts an owner task. Status 3 and 7 report another phone's room with the
     * returned id. Any other status reports UNKNOWN with an empty id.
     */
    public final void createRoom() {
        TypeReference<Result<MultiPlayerData.CreateRoomData>> typeRef =
                new TypeReference<Result<MultiPlayerData.CreateRoomData>>() {
                };

        ApiRequester.ResultCallback<MultiPlayerData.CreateRoomData> callback =
                new ApiRequester.ResultCallback<MultiPlayerData.CreateRoomData>() {
            @Override
            public void onResult(Result<MultiPlayerData.CreateRoomData> response) {
                LogUtil.info(this, "create multi plant result, code %d", response.getData().getCode());
                if (!response.isSuccess()) {
                    LogUtil.warn(MultiPlayerManager.this, "create multi-player planting failed, result: %s",
                            MultiPlayerResult.NO_ANSWER);
                    NotificationCenter.INSTANCE.getObserver(TeamCallbacks.CreateCallback.class)
                            .onCreatedFailure(MultiPlayerResult.NO_ANSWER, "");
                } else {
                    String roomId = response.getData().roomId;
                    switch (response.getData().status) {
                        case 0:
                        case 1:
                        case 5:
                            LogUtil.info(MultiPlayerManager.this, "create multi-player planting success, roomId: %s", roomId);
                            // The task and roomCreated are both set before onCreateSuccess fires,
                            // so an observer calling consumeHostFlag inside that callback gets
                            // true.
                            startTask(roomId, true);
                            roomCreated = true;
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.CreateCallback.class)
                                    .onCreateSuccess(roomId);
                            break;
                        case 3:
                            LogUtil.warn(MultiPlayerManager.this, "create multi-player planting failed, result: %s",
                                    MultiPlayerResult.OTHER_PHONE_SAME_ROOM);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.CreateCallback.class)
                                    .onCreatedFailure(MultiPlayerResult.OTHER_PHONE_SAME_ROOM, roomId);
                            break;
                        case 7:
                            LogUtil.warn(MultiPlayerManager.this, "create multi-player planting failed, result: %s",
                                    MultiPlayerResult.OTHER_PHONE_OTHER_ROOM);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.CreateCallback.class)
                                    .onCreatedFailure(MultiPlayerResult.OTHER_PHONE_OTHER_ROOM, roomId);
                            break;
                        default:
                            LogUtil.warn(MultiPlayerManager.this, "create multi-player planting failed, result: %s",
                                    MultiPlayerResult.UNKNOWN);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.CreateCallback.class)
                                    .onCreatedFailure(MultiPlayerResult.UNKNOWN, "");
                    }
                }
            }
        };

        client.request(ApiRequester.onMainThread(callback), typeRef,
                "createRoom",
                "uid", getUid(),
                "devId", pushManager.getDeviceId(),
                "token", pushManager.getPushToken(),
                "plantType", plantStats.getUnlockedPlantType());
    }

    /**
     * Leading zeros are stripped, reversing padRoomId: "000123" is sent as "123". An all-zero id
     * such as "000000" has no non-zero character, so the loop never breaks and the id is sent
     * unchanged.
     */
    public final void joinRoom(String roomId, boolean force) {
        for (int i = 0; i < roomId.length(); ++i) {
            if (roomId.charAt(i) != '0') {
                roomId = roomId.substring(i);
                break;
            }
        }

        // The stripped id the user asked for. It is passed to onJoinFailure next to the id the
        // server returned.
        final String rid = roomId;
        TypeReference<Result<MultiPlayerData.JoinRoomData>> typeRef =
                new TypeReference<Result<MultiPlayerData.JoinRoomData>>() {
                };

        // The server receives force as the integer 1 or 0.
        int forceFlag = force ? 1 : 0;
        ApiRequester.ResultCallback<MultiPlayerData.JoinRoomData> callback =
                new ApiRequester.ResultCallback<MultiPlayerData.JoinRoomData>() {
            @Override
            public void onResult(Result<MultiPlayerData.JoinRoomData> result) {
                LogUtil.info(this, "join multi plant result, code %d", result.getData().getCode());
                if (!result.isSuccess()) {
                    LogUtil.warn(MultiPlayerManager.this, "join multi-player failed, result: %s",
                            MultiPlayerResult.NO_ANSWER);
                    NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                            .onJoinFailure(MultiPlayerResult.NO_ANSWER, "", "");

                } else {
                    int status = result.getData().status;
                    boolean isHost = result.getData().owner;
                    String roomId = result.getData().roomId;
                    int enterCount = result.getData().enterCount;

                    // A null or empty room id from the server becomes "", so the observers and
                    // task below never receive null.
                    if (EmptyCheck.isEmpty(roomId)) {
                        roomId = "";
                    }

                    // Status 0 or 1 is success. Note that 5 means SAME_PHONE_OTHER_ROOM here,
                    // while createRoom treats 5 as success.
                    switch (status) {
                        case 0:
                        case 1:
                            LogUtil.info(MultiPlayerManager.this, "onJoinMultiPlayerPlantingSuccess, roomId: %s, isHost: %b, enterCount: %d",
                                    roomId, isHost, enterCount);

                            // When the server says this user owns the room, an owner task is
                            // created and given up at once. No listener is set on it, and
                            // PlantingTask forwards only to a listener, so no result is recorded
                            // and no endMultiPlant is sent. A non-owner starts a normal
                            // participant task.
                            if (isHost) {
                                currentTask.cancel();
                                currentTask = newPlantTask(roomId, true);
                                currentTask.giveUp();
                            } else {
                                startTask(roomId, false);
                            }

                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                                    .onJoinSuccess(isHost, enterCount);

                            // Loads the member list for the room just joined.
                            refreshRoom();
                            break;

                        case -1:
                            LogUtil.warn(MultiPlayerManager.this, "join multi-player failed, result: %s",
                                    MultiPlayerResult.ROOM_NOT_EXIST);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                                    .onJoinFailure(MultiPlayerResult.ROOM_NOT_EXIST, roomId, rid);
                            break;

                        case -2:
                            LogUtil.warn(MultiPlayerManager.this, "join multi-player failed, result: %s",
                                    MultiPlayerResult.OVER_THREE_TIMES);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                                    .onJoinFailure(MultiPlayerResult.OVER_THREE_TIMES, roomId, rid);
                            break;

                        case 3:
                            LogUtil.warn(MultiPlayerManager.this, "join multi-player failed, result: %s",
                                    MultiPlayerResult.OTHER_PHONE_SAME_ROOM);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                                    .onJoinFailure(MultiPlayerResult.OTHER_PHONE_SAME_ROOM, roomId, rid);
                            break;

                        case 5:
                            LogUtil.warn(MultiPlayerManager.this, "join multi-player failed, result: %s",
                                    MultiPlayerResult.SAME_PHONE_OTHER_ROOM);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                                    .onJoinFailure(MultiPlayerResult.SAME_PHONE_OTHER_ROOM, roomId, rid);
                            break;

                        case 7:
                            LogUtil.warn(MultiPlayerManager.this, "join multi-player failed, result: %s",
                                    MultiPlayerResult.OTHER_PHONE_OTHER_ROOM);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                                    .onJoinFailure(MultiPlayerResult.OTHER_PHONE_OTHER_ROOM, roomId, rid);
                            break;

                        default:
                            LogUtil.warn(MultiPlayerManager.this, "join multi-player failed, result: %s",
                                    MultiPlayerResult.UNKNOWN);
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.JoinCallback.class)
                                    .onJoinFailure(MultiPlayerResult.UNKNOWN, "", "");
                    }
                }
            }
        };

        client.request(ApiRequester.onMainThread(callback), typeRef,
                "enterRoom",
                "uid", getUid(),
                "devId", pushManager.getDeviceId(),
                "token", pushManager.getPushToken(),
                "plantType", plantStats.getUnlockedPlantType(),
                "roomId", roomId,
                "force", forceFlag);
    }

    /**
     * 300 seconds becomes a 5-minute task, because PlantingTask divides by 60.
     */
    private PlantingTask newPlantTask(String roomId, boolean isHost) {
        return new PlantingTask(
                getContext(),
                getString(R.string.multi_player_planting),
                300,
                plantStats.getUnlockedPlantType(),
                roomId, isHost);
    }

    final void startTask(String roomId, boolean isOwner) {
        // The previous task is cancelled before being replaced.
        currentTask.cancel();
        currentTask = newPlantTask(roomId, isOwner);
        // The listener is set before start so the new task's first callback reaches this manager.
        currentTask.setListener(this);
        currentTask.start();
        LogUtil.info(this, "start multi player task, plantType: %d",
                Plant.APPLE.getType());

        statsReporter.startMultiFocus();
    }

    @Override
    public final void onProgress(long remainingMillis) {
        if (listener != null) {
            listener.onProgress(remainingMillis);
        }
    }

    /**
     * The owner leaves the room only when a UI listener is attached. Recording, waking the screen
     * and the success notice or sound happen in every case.
     */
    @Override
    public final void onSuccess() {
        if (listener != null) {
            listener.onSuccess();

            if (currentTask.isOwner()) {
                leaveRoom();
            }
        }

        reportResult();
        NotificationHelper.wakeScreen(getContext());
        if (showNotice) {
            NotificationHelper.showMultiPlayerPlantSuccess(getContext(), plantConfig.getRingResId(), plantConfig.isVibrate());
        } else {
            alarm(plantConfig.getRingResId());
        }
    }

    /**
     * Same flow as onSuccess, plus an endMultiPlant report for the current uid and room.
     */
    @Override
    public final void onFailure() {
        if (listener != null) {
            listener.onFailure();
        }

        reportResult();
        NotificationHelper.wakeScreen(getContext());
        if (showNotice) {
            NotificationHelper.showMultiPlayerPlantFailed(getContext(), plantConfig.isVibrate());
        } else {
            alarm(R.raw.plant_failed);
        }
        reportFailure(getUid(), currentTask.getRoomId());
    }

    /**
     * Unlike onFailure, this neither wakes the screen nor posts a notice. It plays the failure
     * sound through alarm whatever showNotice is.
     */
    @Override
    public final void onGiveUp() {
        if (listener != null) {
            listener.onGiveUp();
        }

        reportResult();
        alarm(R.raw.plant_failed);
        reportFailure(getUid(), currentTask.getRoomId());
    }

    /**
     * Sends endMultiPlant. On a server rejection the report is kept in pendingReport for the next
     * onConnect, and observers get onEndFailure.
     */
    private void reportFailure(final long uid, final String roomId) {
        LogUtil.debug(this, "report failure, uid: %d, roomId: %s", uid, roomId);

        ApiRequester.ResultCallback<Data> rb = new ApiRequester.ResultCallback<Data>() {
            @Override
            public void onResult(Result<Data> result) {
                if (result.isSuccess()) {
                    NotificationCenter.INSTANCE.getObserver(TeamCallbacks.EndCallback.class)
                            .onEndSuccess();
                } else {
                    pendingReport = new PendingReport(uid, roomId);
                    NotificationCenter.INSTANCE.getObserver(TeamCallbacks.EndCallback.class)
                            .onEndFailure("");
                }
            }
        };

        TypeReference<Result<Data>> typeRef =
                new TypeReference<Result<Data>>() {
                };

        client.request(ApiRequester.onMainThread(rb), typeRef, "endMultiPlant",
                "uid", uid,
                "roomId", roomId);
    }

    /**
     * Saves the local record, then sends duration and outcome to the stats reporter. The int cast
     * applies before the division, so the millis are narrowed first; 150000 ms is stored as 2
     * minutes.
     */
    private void reportResult() {
        plantStats.saveTaskRecord(currentTask.getStartTime(), currentTask.getName(),
                currentTask.getType(), currentTask.getProgressStep(),
                0,
                (int) currentTask.getElapsedMillis() / 60000);

        long duration = currentTask.getElapsedMillis();
        LogUtil.info(this, "duration: %d", duration);

        statsReporter.reportMultiFocusTime(DateUtils2.toMinutes(duration));
        statsReporter.reportMultiFocusResult(currentTask.isSucceeded());
    }

    /**
     * The current state is replayed to the new listener: remaining time if ongoing, onSuccess or
     * onFailure if finished, and nothing in other states. The listener must be non-null whenever
     * one of those states is replayed.
     */
    public final void setListener(PlantingTask.PlantingListener listener) {
        this.listener = listener;

        AppFocusTask.TaskState state = currentTask.getState();
        if (state == AppFocusTask.TaskState.ONGOING) {
            listener.onProgress(currentTask.getRemainingMillis());
        } else if (state == AppFocusTask.TaskState.SUCCESS) {
            listener.onSuccess();
        } else if (state == AppFocusTask.TaskState.FAILURE) {
            listener.onFailure();
        }
    }

    /**
     * Clears only when the same instance is passed, so an older screen cannot detach a newer
     * listener.
     */
    public final void removeListener(PlantingTask.PlantingListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Resumes the current task; startForegroundCheck below pauses it.
     */
    public final void stopForegroundCheck() {
        currentTask.resume();
    }

    public final void startForegroundCheck() {
        currentTask.pause();
    }

    public final void giveUp() {
        currentTask.giveUp();
    }

    public final int getPlantType() {
        return currentTask.getType();
    }

    public final void resetTask() {
        currentTask.cancel();
        currentTask = new PlantingTask();
    }

    public final boolean isOngoing() {
        return currentTask.getState() == AppFocusTask.TaskState.ONGOING;
    }

    public final boolean hasRoom() {
        return !EmptyCheck.isEmpty(currentTask.getRoomId());
    }

    public final int getDoneCount() {
        return currentTask.getProgressStep();
    }

    /**
     * Derived from total minus remaining time rather than from the task's own getElapsedMillis,
     * which reportResult uses.
     */
    public final long getElapsedMillis() {
        return currentTask.getTotalMillis() - currentTask.getRemainingMillis();
    }

    public final boolean isHost() {
        return currentTask.isOwner();
    }

    /**
     * Both background and foreground transitions send a leave request when a room is held.
     */
    public final void onBackground() {
        leaveRoom();
    }

    public final void onForeground() {
        leaveRoom();
    }

    /**
     * Skipped when no room id is held. If the reply still names the current room, an owner with an
     * ongoing task ends as a success, observers get onLeaveSuccess, and the player list is
     * emptied. A reply for another room is ignored. A rejection gives onLeaveFailure with an empty
     * message.
     */
    private void leaveRoom() {
        if (currentTask != null && hasRoom()) {
            TypeReference<Result<MultiPlayerData.LeaveRoomData>> typeRef =
                    new TypeReference<Result<MultiPlayerData.LeaveRoomData>>() {
                    };

            ApiRequester.ResultCallback<MultiPlayerData.LeaveRoomData> callback =
                    new ApiRequester.ResultCallback<MultiPlayerData.LeaveRoomData>() {
                @Override
                public void onResult(Result<MultiPlayerData.LeaveRoomData> result) {
                    if (result.isSuccess()) {
                        String roomId = result.getData().roomId;
                        if (isCurrentRoom(roomId)) {
                            if (isHost() && isOngoing()) {
                                currentTask.endAsSuccess();
                            }
                            NotificationCenter.INSTANCE.getObserver(TeamCallbacks.LeaveCallback.class).onLeaveSuccess();
                            players.clear();
                        }
                    } else {
                        NotificationCenter.INSTANCE.getObserver(TeamCallbacks.LeaveCallback.class).onLeaveFailure("");
                    }
                }
            };

            client.request(ApiRequester.onMainThread(callback), typeRef, "leaveRoom",
                    "uid", getUid(),
                    "roomId", currentTask.getRoomId());
        }
    }

    public final List<Player> getPlayers() {
        return players;
    }

    /**
     * The query is sent with whatever room id the task holds, even the placeholder's empty one. On
     * success the list contents are replaced in place and observers get onUpdate. On failure the
     * old list stays.
     */
    public final void refreshRoom() {
        if (currentTask != null) {
            TypeReference<Result<MultiPlayerData.RoomData>> typeRef =
                    new TypeReference<Result<MultiPlayerData.RoomData>>() {
                    };

            ApiRequester.ResultCallback<MultiPlayerData.RoomData> callback =
                    new ApiRequester.ResultCallback<MultiPlayerData.RoomData>() {
                @Override
                public void onResult(Result<MultiPlayerData.RoomData> result) {
                    if (result.isSuccess()) {
                        players.clear();
                        players.addAll(result.getData().room);
                        NotificationCenter.INSTANCE.getObserver(TeamCallbacks.PlayerCallback.class).onUpdate();
                    }
                }
            };

            client.request(ApiRequester.onMainThread(callback), typeRef, "getRoomMessage", "roomId", currentTask.getRoomId());
        }
    }

    /**
     * Plays the given sound only when the configured ring id is non-zero, so a zero ring setting
     * also silences the failure sound and its vibration.
     */
    private void alarm(int resId) {
        if (plantConfig.getRingResId() != 0) {
            if (plantConfig.isVibrate()) {
                NotificationHelper.vibrate(getContext());
            }
            Alarm.playSound(resId);
        }
    }
}
