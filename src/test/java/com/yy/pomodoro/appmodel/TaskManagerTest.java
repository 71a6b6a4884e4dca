/*
 * Runs focus tasks through the app's TaskManager, using the paused main looper as the clock. A
 * finished task and a given-up task each leave one stored record. A helper polls the record
 * manager for those records, because they show up some time after the timer event. The last test
 * builds a multiplayer PlantingTask directly and checks its length.
 */
package com.yy.pomodoro.appmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.appmodel.domain.TaskRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Solo and multiplayer focus tasks as the timer runs them. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest extends BackendTest {

    /**
     * Reads every record, using the time range 0 to Long.MAX_VALUE, every 50 ms for up to 10
     * seconds. On timeout it returns whatever it has, so the size assertion reports the real
     * count.
     */
    private static List<TaskRecord> waitForRecords(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<TaskRecord> records = AppModel.INSTANCE.getRecordManager().getRecords(0, Long.MAX_VALUE);
        while (records.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            records = AppModel.INSTANCE.getRecordManager().getRecords(0, Long.MAX_VALUE);
        }
        return records;
    }

    @Test
    public void finishedFocusIsRecordedAsGrownSeeds() throws Exception {
        TaskManager timer = AppModel.INSTANCE.getTaskManager();
        timer.createTask("Focus", 50, 1);
        // A 50-minute task is counted as 2 seeds, and the record below must show the same 2 as
        // successes.
        assertEquals(2, timer.getSeedCount());
        // Moving the clock 51 minutes, one more than the task length, lets the timer reach its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(51));

        assertEquals(AppFocusTask.TaskState.SUCCESS, timer.getState());
        List<TaskRecord> records = waitForRecords(1);
        assertEquals(1, records.size());
        assertEquals(2, records.get(0).success);
        assertEquals(0, records.get(0).fail);
        assertEquals(50, records.get(0).minute);
    }

    @Test
    public void givenUpFocusIsRecordedAsAFailure() throws Exception {
        TaskManager timer = AppModel.INSTANCE.getTaskManager();
        timer.createTask("Focus", 25, 1);
        // The task is given up 10 minutes into 25, so it ends before success. Its one record
        // counts 0 successes and 1 failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        timer.giveUp();

        List<TaskRecord> records = waitForRecords(1);
        assertEquals(1, records.size());
        assertEquals(0, records.get(0).success);
        assertEquals(1, records.get(0).fail);
    }

    @Test
    public void multiplayerTaskLastsFiveMinutes() {
        // The 300 passed here is seconds: getTotalMillis gives 300 * 1000 = 5 * 60000 ms.
        PlantingTask task = new PlantingTask(AppModel.INSTANCE.getContext(), "Room", 300, 1, "100001", true);
        assertEquals(5 * 60000L, task.getTotalMillis());
    }
}
