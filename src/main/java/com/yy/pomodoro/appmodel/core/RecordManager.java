/*
 * Keeps a user's pomodoro records in a local store and syncs them with the server, and turns
 * per-plant success counts into unlock states for the farm. Saving a record updates the in-memory
 * counts, rebroadcasts unlock states and pushes pending records to the server, while query methods
 * pull history, first-record data and server counts back into the store and preferences. Login,
 * logout and initialize all funnel into reloadUserData, which reloads the per-uid cached state.
 * Most state changes happen inside runnables given to post, and results reach the UI through
 * NotificationCenter observers rather than return values.
 */
package com.yy.pomodoro.appmodel.core;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.UserSession;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.dao.TaskRecordStore;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.domain.TaskRecord;
import com.yy.pomodoro.appmodel.jsonresult.RecordData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.SuccessCount;
import com.yy.pomodoro.appmodel.jsonresult.SuccessCountData;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.DateUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 番茄记录管理
 */
public final class RecordManager extends AppCoreModule implements LoginCallbacks.LoginListener {

    /**
     * Its uid keys every preference read and write and every server request here; a uid of 0 means
     * nobody is logged in.
     */
    UserSession userSession;
    /**
     * Created by setConnectionSource, which has to be called before the runnable posted by
     * initialize runs, because reloadUserData reads the store straight away.
     */
    TaskRecordStore recordDao;
    private ApiRequester apiClient;

    /**
     * Sorted, non-overlapping time ranges already fetched from the server for the current uid,
     * kept merged by queryHistoryRecords and saved per uid in preferences.
     */
    List<Interval> queriedIntervals = new ArrayList<>();

    /**
     * Plant type to success count: local store counts plus the server counts from
     * updateSuccessCounts, with each new save added in saveTaskRecord.
     */
    private SparseIntArray plantSuccessCounts = new SparseIntArray();

    /**
     * Mirrors the per-uid HasQueriedFirstRecord preference, so loadFirstRecord asks the server for
     * the oldest record at most once per user.
     */
    boolean hasQueriedFirstRecord = false;

    /**
     * Set while an upload request is in flight, so overlapping calls to uploadRecords do not send
     * the same pending records twice.
     */
    boolean uploadInProgress = false;

    /**
     * Time range whose bounds are both inclusive, which is why the merge in queryHistoryRecords
     * treats [0, 9] and [10, 20] as touching.
     */
    public static final class Interval {
        public long start;
        public long end;

        /**
         * The no-arg constructor and public fields let the list be read back through the Jackson
         * TypeReference used in reloadUserData.
         */
        public Interval() {
            this(0, 0);
        }

        public Interval(long start, long end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return String.format("[%d, %d]", start, end);
        }
    }

    /**
     * Chains to the base module first, so the context and runner are in place before anything is
     * posted.
     */
    @Override
    public void initialize(Application app, Handler runner) {
        super.initialize(app, runner);

        // Registers for the login callbacks below, so a login or logout reloads the per-user
        // state.
        NotificationCenter.INSTANCE.addObserver(this);
        reloadUserData();
    }

    public void setConnectionSource(AndroidConnectionSource connectionSource) {
        recordDao = new TaskRecordStore(connectionSource);
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setApiClient(ApiRequester apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Builds the record on the caller's thread, then stores it and updates counts on the runner.
     * Example: success 1 for plant type 2 with a cached count of 4 makes the count 5 before unlock
     * states are sent.
     */
    public void saveTaskRecord(long time, String actionName, int plantType, int success, int fail,
            int minute) {
        final TaskRecord record = new TaskRecord();
        record.time = time;
        record.actionName = TaskRecord.zhActionName(actionName);
        record.plantType = plantType;
        record.success = success;
        record.fail = fail;
        record.minute = minute;
        LogUtil.info(this, "save task record: %s", record);
        post(new Runnable() {

            @Override
            public void run() {
                // The save comes before the upload, so getRecordsToUpload can include this record
                // in the same pass.
                recordDao.saveRecord(record);
                // Adds to the cached count instead of recounting the store; the full recount only
                // happens in updateSuccessCounts.
                int oldCount = plantSuccessCounts.get(record.plantType, 0);
                plantSuccessCounts.put(record.plantType, oldCount + record.success);
                notifyPlantUnlockStates();
                // If an upload is already running, this returns early and the new record waits for
                // the next save or uploadPendingRecords.
                uploadRecords();
            }
        });
    }

    /**
     * Public way to retry pending uploads, for example after a failed upload has cleared
     * uploadInProgress.
     */
    public void uploadPendingRecords() {
        post(new Runnable() {

            @Override
            public void run() {
                uploadRecords();
            }
        });
    }

    /**
     * Runs only on the runner. It does nothing while a request is pending or when no user is
     * logged in, and otherwise sends every pending record in one request.
     */
    private void uploadRecords() {
        if (!uploadInProgress && !isNotLoggedIn()) {
            // The list is captured here so the success path marks exactly the records that were
            // sent, not records saved while the request was in flight.
            final List<TaskRecord> list = recordDao.getRecordsToUpload();
            if (EmptyCheck.isEmpty(list)) {
                LogUtil.info(this, "no records need to be uploaded");
                return;
            }
            // Set only once there is something to send; an empty list returns before this, so the
            // flag cannot stay stuck on.
            uploadInProgress = true;
            LogUtil.info(
                    this,
                    "upload plant records, size: %d",
                    EmptyCheck.sizeOf(list));
            apiClient.request(
                    new ApiRequester.ResultCallback<SuccessCountData>() {

                        @Override
                        public void onResult(final Result<SuccessCountData> result) {
                            LogUtil.info(
                                    RecordManager.this,
                                    "on upload plant record result, isSuccess: %b, code: %d",
                                    result.isSuccess(),
                                    result.getData().getCode());
                            if (result.isSuccess()) {
                                final SuccessCountData data = result.getData();
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The flag is cleared after the records are marked, so the
                                        // next uploadRecords on the runner no longer sees them as
                                        // pending.
                                        recordDao.markRecordsUploaded(list);
                                        uploadInProgress = false;
                                        // The server's reply holds success counts, which are
                                        // cached per uid so reloadUserData can restore them
                                        // without the network.
                                        PreferenceStore.putValue(
                                                getContext(),
                                                userSession.getUid(),
                                                PreferenceStore.UidPreferenceKey.PLANT_SUCCESS_COUNT,
                                                data);
                                        // Recounts from the store and adds the fresh server
                                        // counts, which replaces the increments made in
                                        // saveTaskRecord.
                                        updateSuccessCounts(data);

                                        NotificationCenter.INSTANCE
                                                .getObserver(AppCallbacks.UploadCallback.class)
                                                .onUploadSuccess();
                                    }
                                });
                            } else {
                                // Cleared on the runner after both success and failure, so a
                                // later save or uploadPendingRecords can retry.
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        uploadInProgress = false;
                                    }
                                });
                            }
                        }
                    },
                    // typeof result
                    new TypeReference<Result<SuccessCountData>>() {
                    },
                    // request args
                    "reportPlantRecordV3",
                    "uid", userSession.getUid(),
                    "ticket", "",
                    "record", list);
        }
    }

    /**
     * Uid 0 counts as logged out; every server call in this class is skipped or not made in that
     * case.
     */
    private boolean isNotLoggedIn() {
        return userSession.getUid() == 0;
    }

    /**
     * Does not check login or coverage itself; ensureRecordsQueried is the guarded entry point. A
     * range is recorded as queried only on success, so a failed fetch is asked for again later.
     */
    public void queryHistoryRecords(final long startTime, final long endTime) {
        LogUtil.info(this, "query history records from web");
        apiClient.request(new ApiRequester.ResultCallback<RecordData>() {
            @Override
            public void onResult(Result<RecordData> result) {
                LogUtil.info(
                        this, "on query history records result: %b, code: %d",
                        result.isSuccess(), result.getData().getCode());
                if (result.isSuccess()) {
                    final RecordData data = result.getData();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // merge the new interval into the sorted list of queried intervals
                            long start = startTime, end = endTime;
                            int i = 0;
                            // Walks the sorted list and folds every interval that overlaps or
                            // touches [start, end] into it. Example: list [0,9],[20,29] and new
                            // [10,15]; [0,9] touches (9+1 >= 10), so it becomes [0,15] and is
                            // removed; then 20 > 16 inserts [0,15] before [20,29].
                            while (i < queriedIntervals.size()) {
                                Interval interval = queriedIntervals.get(i);
                                // The first interval lying wholly after the merged range sets the
                                // insert position; since the list is sorted, nothing later can
                                // overlap.
                                if (interval.start > end + 1) {
                                    queriedIntervals.add(i, new Interval(start, end));
                                    break;
                                }
                                // Only intervals that end at or after start-1 can touch the range,
                                // and the check above already ruled out those starting after
                                // end+1.
                                if (interval.end + 1 >= start) {
                                    start = Math.min(interval.start, start);
                                    end = Math.max(interval.end, end);
                                    queriedIntervals.remove(i);
                                    // Steps back after the remove so the increment below lands on
                                    // the element that slid into position i.
                                    i--;
                                }
                                i++;
                            }
                            // i reaches the size only when no break happened, which means the
                            // merged range belongs at the end. After a break the insert has grown
                            // the list, so this does not append twice.
                            if (i == queriedIntervals.size()) {
                                queriedIntervals.add(new Interval(start, end));

                            }
                            LogUtil.debug(RecordManager.this, "save queried intervals: %s",
                                    TextUtils.join(", ", queriedIntervals));
                            // Saved on every successful fetch, even when no records came back, so
                            // empty ranges are not asked for again.
                            PreferenceStore.putValue(getContext(), userSession.getUid(),
                                    PreferenceStore.UidPreferenceKey.QUERIED_INTERVALS,
                                    queriedIntervals);

                            List<TaskRecord> records = data.records;
                            LogUtil.info(
                                    RecordManager.this, "on query history records result, size: %d",
                                    EmptyCheck.sizeOf(records));
                            if (!EmptyCheck.isEmpty(records)) {
                                for (TaskRecord record : records) {
                                    // Records from the server are marked as uploaded before
                                    // saving, since they came from the server.
                                    record.markAsUploaded();
                                }
                                recordDao.saveRecords(records);
                                NotificationCenter.INSTANCE
                                        .getObserver(AppCallbacks.RecordUpdatedCallback.class)
                                        .onRecordUpdated();
                            }
                        }
                    });
                }
            }
        },
                // type of result
                new TypeReference<Result<RecordData>>() {
                }, "getRecordsV2", "uid", userSession.getUid(), "startTime", startTime, "endTime",
                endTime);
    }

    /**
     * Called from reloadUserData; the request is made from the calling thread and only the success
     * handling is posted to the runner.
     */
    public void queryPlantSuccessCounts() {
        if (isNotLoggedIn()) {
            return;
        }
        apiClient.request(
                // callback
                new ApiRequester.ResultCallback<SuccessCountData>() {
                    @Override
                    public void onResult(Result<SuccessCountData> result) {
                        LogUtil.debug(
                                RecordManager.this,
                                "on query plant success counts, isSuccess: %b, code: %d",
                                result.isSuccess(),
                                result.getData().getCode());
                        // On success the counts are cached before the recount, matching the order
                        // used after an upload.
                        if (result.isSuccess()) {
                            final SuccessCountData data = result.getData();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    PreferenceStore.putValue(
                                            getContext(),
                                            userSession.getUid(),
                                            PreferenceStore.UidPreferenceKey.PLANT_SUCCESS_COUNT,
                                            data);

                                    updateSuccessCounts(data);
                                }
                            });
                        }
                        else {
                            // Only failures are reported here; successes reach listeners as unlock
                            // states through updateSuccessCounts.
                            NotificationCenter.INSTANCE
                                    .getObserver(AppCallbacks.PlantUnlockCallback.class)
                                    .onQueryUnlockStateFailure(
                                            result.getData().getCode(),
                                            result.getData().getMessage());
                        }
                    }
                },
                // typeof result
                new TypeReference<Result<SuccessCountData>>() {
                },
                // request args
                "getSuccessCountV2", "uid",
                userSession.getUid());
    }

    /**
     * Rebuilds every count from scratch: a store count for each Plant, then the server count added
     * for each type in data. Example: 3 local and 5 from the server for one type gives 8. A null
     * data or null count list leaves the local counts alone.
     */
    private void updateSuccessCounts(SuccessCountData data) {
        LogUtil.debug(this, "update plant success counts");
        // Cleared first so types missing from both sources do not keep values from a previous
        // user.
        plantSuccessCounts.clear();
        for (Plant plant : Plant.values()) {
            int count = recordDao.countSuccessByPlantType(plant.getType());
            plantSuccessCounts.put(plant.getType(), count);
        }
        // A server type that is not in Plant is still added, starting from the SparseIntArray
        // default of 0.
        if (data != null && data.count != null) {
            for (SuccessCount count : data.count) {
                plantSuccessCounts.put(count.plantType,
                        plantSuccessCounts.get(count.plantType) + count.successCount);
            }
        }
        notifyPlantUnlockStates();
    }

    /**
     * Builds a state for every Plant from plantSuccessCounts and sends the whole map in one
     * callback.
     */
    private void notifyPlantUnlockStates() {
        final SparseBooleanArray states = new SparseBooleanArray();
        for (Plant plant : Plant.values()) {
            // A plant unlocks on the success count of the plant before it. Example: type 3
            // unlocks when type 2 has at least getPreviousSuccessCountToUnlock() successes, and
            // type 7 on the counts of type 5. The first plant is always unlocked.
            int previousPlantType = plant.ordinal() > 0 ? Plant.values()[plant.ordinal() - 1].getType() : 0;
            boolean unlocked = previousPlantType <= 0;
            if (!unlocked) {
                int successCount = plantSuccessCounts.get(previousPlantType, 0);
                LogUtil.info(this, "success count: %d, type: %d", successCount, previousPlantType);
                unlocked = successCount >= plant.getPreviousSuccessCountToUnlock();
            }
            states.put(plant.getType(), unlocked);
        }
        NotificationCenter.INSTANCE.getObserver(AppCallbacks.PlantUnlockCallback.class)
                .onPlantUnlockStates(states);
    }

    @Override
    public void onLoginVerify() {

    }

    /**
     * Login and logout both lead to a full reload, since every cached value here is keyed by uid.
     */
    @Override
    public void onLoginSuccess() {
        reloadUserData();
    }

    @Override
    public void onLoginFail(int code) {

    }

    @Override
    public void onLogout() {
        reloadUserData();
    }

    /**
     * Posted so the reload runs on the runner along with the other state changes. After the caches
     * are rebuilt it refreshes counts from the server, pushes any pending records, and tells
     * listeners the user changed.
     */
    private void reloadUserData() {
        post(new Runnable() {

            @Override
            public void run() {
                // Given the current uid before any other store call in this runnable.
                recordDao.selectUser(userSession.getUid());
                hasQueriedFirstRecord = PreferenceStore.getNativeBoolean(
                        getContext(),
                        userSession.getUid(),
                        PreferenceStore.UidPreferenceKey.HasQueriedFirstRecord);

                // The saved intervals replace the previous user's list outright; a missing
                // preference gives null, which becomes an empty list below.
                queriedIntervals = (List<Interval>)PreferenceStore.getValue(getContext(),
                        userSession.getUid(),
                        PreferenceStore.UidPreferenceKey.QUERIED_INTERVALS,
                        new TypeReference<List<Interval>>() {
                        });
                if (queriedIntervals == null) {
                    queriedIntervals = new ArrayList<>();
                }

                // Cached server counts may be null for a user with no saved data;
                // updateSuccessCounts then uses local counts only.
                SuccessCountData data = PreferenceStore.getValue(getContext(), userSession.getUid(),
                        PreferenceStore.UidPreferenceKey.PLANT_SUCCESS_COUNT, SuccessCountData.class);
                updateSuccessCounts(data);
                // Both server calls return early for a logged-out uid, so logging out only
                // rebuilds local state.
                queryPlantSuccessCounts();
                uploadRecords();
                NotificationCenter.INSTANCE.getObserver(AppCallbacks.UserChangedCallback.class)
                        .onUserChanged();
            }
        });
    }

    /**
     * Resends unlock states from the counts already held, with no store or server access.
     */
    public void refreshUnlockStates() {
        post(new Runnable() {
            @Override
            public void run() {
                notifyPlantUnlockStates();
            }
        });
    }

    /**
     * Always reports a first-record time from the local store straight away. For a logged-in user
     * not yet asked, it also fetches the server's record at offset 0, and once that arrives
     * listeners get onFirstRecordTime a second time.
     */
    public void loadFirstRecord() {
        post(new Runnable() {
            @Override
            public void run() {
                // The server request runs only once per uid, because the flag below is set and
                // persisted on success.
                if (!isNotLoggedIn() && !hasQueriedFirstRecord) {
                    apiClient.request(new ApiRequester.ResultCallback<RecordData>() {
                        @Override
                        public void onResult(Result<RecordData> result) {
                            LogUtil.info(
                                    this, "on query first records result: %b, code: %d",
                                    result.isSuccess(), result.getData().getCode());
                            if (result.isSuccess()) {
                                final RecordData data = result.getData();
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set only on success, so a failed request is tried again
                                        // on the next call.
                                        hasQueriedFirstRecord = true;
                                        PreferenceStore.setTrue(getContext(), userSession.getUid(),
                                                PreferenceStore.UidPreferenceKey.HasQueriedFirstRecord);

                                        List<TaskRecord> records = data.records;
                                        LogUtil.info(RecordManager.this,
                                                "on query history records result, size: %d",
                                                EmptyCheck.sizeOf(records));
                                        if (!EmptyCheck.isEmpty(records)) {
                                            for (TaskRecord record : records) {
                                                record.markAsUploaded();
                                            }
                                            recordDao.saveRecords(records);
                                            NotificationCenter.INSTANCE
                                                    .getObserver(AppCallbacks.RecordUpdatedCallback.class)
                                                    .onRecordUpdated();
                                        }

                                        // Read again after the server record has been saved, so
                                        // the oldest record can now come from the server.
                                        long firstRecordTime = recordDao.getFirstRecordTime();
                                        LogUtil.info(
                                                RecordManager.this, "get first record time: %d",
                                                firstRecordTime);
                                        if (firstRecordTime == 0) {
                                            firstRecordTime = System.currentTimeMillis();
                                        }
                                        NotificationCenter.INSTANCE
                                                .getObserver(AppCallbacks.FirstRecordCallback.class)
                                                .onFirstRecordTime(firstRecordTime);
                                    }
                                });
                            }
                        }
                    },
                            // typeof result
                            new TypeReference<Result<RecordData>>() {
                            },
                            // request args
                            "getRecordsByOffsetV2",
                            "uid", userSession.getUid(), "start", 0, "count", 1);
                }
                // Runs whether or not the request above was made, before any server reply.
                long first = recordDao.getFirstRecordTime();
                LogUtil.info(RecordManager.this, "get first record time: %d", first);
                // A result of 0 means no records, so the current time is used instead, letting the
                // oldest shown week be the current one.
                if (first == 0) {
                    first = System.currentTimeMillis();
                }
                NotificationCenter.INSTANCE.getObserver(AppCallbacks.FirstRecordCallback.class)
                        .onFirstRecordTime(first);
            }
        });
    }

    /**
     * Reads the store on the calling thread, unlike the posted methods.
     */
    public List<TaskRecord> getRecords(long startTs, long endTs) {
        return recordDao.queryRecords(startTs, endTs);
    }

    public int countSuccesses(long start, long end) {
        return recordDao.countSuccessBetween(start, end);
    }

    public int countAllSuccesses() {
        return recordDao.countTotalSuccess();
    }

    /**
     * Asks the server only when no single saved interval covers [start, end]. Because the saved
     * intervals are merged, a range that is covered falls inside one of them. Example: with [0,99]
     * saved, [10,50] is skipped and [90,120] is fetched.
     */
    public void ensureRecordsQueried(long start, long end) {
        if (!isNotLoggedIn()) {
            Iterator<Interval> it = queriedIntervals.iterator();
            boolean needQuery = true;
            while (it.hasNext()) {
                Interval interval = it.next();
                if (interval.start <= start && interval.end >= end) {
                    needQuery = false;
                    break;
                }
            }
            if (needQuery) {
                queryHistoryRecords(start, end);
            }
        }
    }

    /**
     * get success count of plant
     * 
     * @param type
     *            plant type
     * @return the success count
     */
    public int getPlantSuccessCount(int type) {
        // SparseIntArray.get returns 0 for a type with no entry.
        return plantSuccessCounts.get(type);
    }

    /**
     * get the highest unlocked plant type
     * 
     * @return the type
     */
    public int getUnlockedPlantType() {
        // check from highest plants
        for (int idx = Plant.values().length - 1; idx >= 0; idx--) {
            Plant plant = Plant.values()[idx];
            // Index 0 has no previous plant, so its lookup uses type 0.
            int previousPlantType = idx > 0 ? Plant.values()[idx - 1].getType() : 0;
            // Scans from the last plant down and returns the first one whose previous plant has
            // enough successes.
            boolean unlocked = plantSuccessCounts.get(previousPlantType, 0) >= plant
                    .getPreviousSuccessCountToUnlock();
            if (unlocked) {
                return plant.getType();
            }
        }
        // Reached only when no plant passes the check in the loop.
        return Plant.TOMATO.getType();
    }

    /** The week the farm shows; queryWeekRecords fetches its records. */
    private DateUtils2.WeekRange currentWeek;

    /**
     * Only stores the range; queryWeekRecords decides whether to fetch.
     */
    public void setCurrentWeek(DateUtils2.WeekRange week) {
        currentWeek = week;
    }

    /**
     * Fetches the current week's records from the server unless they were fetched before; new
     * records are told through RecordUpdatedCallback.
     */
    public void queryWeekRecords() {
        // Read on the caller's thread, so a later setCurrentWeek does not change the range this
        // post queries; a null week does nothing.
        final DateUtils2.WeekRange week = currentWeek;
        if (week != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ensureRecordsQueried(week.getWeekStart(), week.getWeekEnd());
                }
            });
        }
    }

    /** Today's successes from the store, told through AnalyzeCallback.onTodaySuccess. */
    public void queryTodayCount() {
        post(new Runnable() {
            @Override
            public void run() {
                DateUtils2.DayRange today = new DateUtils2.DayRange(System.currentTimeMillis());
                // The upper bound is one below getDayEnd(), so a record stamped exactly at
                // getDayEnd() is left out.
                int count = countSuccesses(today.getDayStart(), today.getDayEnd() - 1);
                NotificationCenter.INSTANCE.getObserver(AppCallbacks.AnalyzeCallback.class)
                        .onTodaySuccess(count);
            }
        });
    }

    /**
     * All successes in the store, told through AnalyzeCallback.onTotalSuccess, and the first
     * record's time (the oldest week there is), told by loadFirstRecord.
     */
    public void queryTotalRecords() {
        // Adds the first-record lookup and its callbacks; the total count below is read from the
        // store as it stands when that runnable runs.
        loadFirstRecord();
        post(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.INSTANCE.getObserver(AppCallbacks.AnalyzeCallback.class)
                        .onTotalSuccess(countAllSuccesses());
            }
        });
    }

    /**
     * Sums the successes and failures of the stored records in [start, end], told through
     * AnalyzeCallback.onAnaylzeResult with the same range.
     */
    public void analyze(final long start, final long end) {
        post(new Runnable() {
            @Override
            public void run() {
                // Example: records with success/fail of 2/1 and 3/0 give success 5 and failure 1.
                int success = 0;
                int failure = 0;
                for (TaskRecord record : getRecords(start, end)) {
                    success += record.success;
                    failure += record.fail;
                }
                NotificationCenter.INSTANCE.getObserver(AppCallbacks.AnalyzeCallback.class)
                        .onAnaylzeResult(start, end, success, failure);
            }
        });
    }
}
