/*
 * A focus task bound to a multi-player room. It forwards the base task's tick, success, failure
 * and give-up hooks to one optional PlantingListener, and each hook does nothing when no listener
 * is set. It also records the room id and whether this device owns the room.
 */
package com.yy.pomodoro.appmodel;

import android.content.Context;

public final class PlantingTask extends AppFocusTask {

    private final String roomId;
    private final boolean owner;
    private PlantingListener listener;

    public PlantingTask() {
        // Placeholder task: no context, empty name, zero minutes, plant type 1, empty room id, not
        // owner.
        this(null, "", 0, 1, "", false);
    }

    public PlantingTask(Context context, String focusName, int totalSeconds,
                        int plantType, String roomId, boolean owner) {
        // Seconds become whole minutes by integer division: 300 gives 5, and 90 gives 1.
        super(context, focusName, totalSeconds / 60, plantType);
        this.roomId = roomId;
        this.owner = owner;
    }

    @Override
    protected final void onTaskTick(long remainingMillis) {
        if (listener != null) {
            listener.onProgress(remainingMillis);
        }
    }

    @Override
    protected final void onTaskSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    protected final void onTaskFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    protected final void onTaskGiveUp() {
        if (listener != null) {
            listener.onGiveUp();
        }
    }

    /**
     * Delegates to the base task's succeed, so the listener receives onSuccess like a normal
     * completion.
     */
    public final void endAsSuccess() {
        succeed();
    }

    public final void setListener(PlantingListener listener) {
        this.listener = listener;
    }

    public final boolean isOwner() {
        return owner;
    }

    public final String getRoomId() {
        return roomId;
    }

    public static interface PlantingListener {
        void onProgress(long remainingTime);

        void onSuccess();

        void onFailure();

        void onGiveUp();
    }
}
