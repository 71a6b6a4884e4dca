/*
 * Shows the user's persistence tasks for the day picked in a DayNavigator, as a swipeable list
 * with one row per task and a strip of punch states for each row. refresh() builds the rows from
 * AppModel's template model. For today it builds them from the user templates that run on this
 * weekday, and for any other day it builds them from the stored punch records of each system
 * template. Swiping a row to the right tries to punch it, the row's side buttons delete or edit
 * it, and tapping a row opens its detail screen. The fragment re-runs refresh() on resume, on day
 * changes, after punches and deletions, and when either model acknowledgement arrives.
 */
package com.yy.pomodoro.activity.persistent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.util.log.Logger;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.androidlib.widget.dialog.ButtonCallbacks.ButtonListener;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.PersistRecord;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.appmodel.listener.PersistCallbacks;
import com.yy.pomodoro.activity.main.SlidingContentFragment;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.DateUtils2.DayRange;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.DayNavigator;
import com.yy.pomodoro.widget.PersistIconView;
import com.yy.pomodoro.widget.PunchStateView;
import com.yy.pomodoro.widget.SwipeListener;
import com.yy.pomodoro.widget.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 我的坚持任务列表Fragment
 */
public class MyPersistentFragment extends SlidingContentFragment implements PersistCallbacks.PersistTemplateListener, PersistCallbacks.PunchTimeListener {

    /**
     * Grace period after a reminder time during which punching is still allowed: 10 * 60 * 1000 =
     * 600,000 ms, which is ten minutes.
     */
    private static final long PUNCH_BUF = 10 * 60 * 1000;

    /** 任务项 */
    static final class PersistItem {
        /**
         * Key into userTemplates. Editing, punching and the detail screen use it to find the
         * template behind a row.
         */
        public int templateId;
        public String name;
        public String color;
        public boolean finished;
        /**
         * For today's rows this is the next reminder time while unfinished, or the last one once
         * finished. Rows built for other days leave it null, which is only safe because those rows
         * are marked finished and so are never parsed.
         */
        public String punchTime;
        public boolean hasGroup;
        /**
         * One entry per reminder time or record: 1 means punched, -1 means failed, and 0 means not
         * yet decided.
         */
        public List<Integer> punchStatuses;
    }

    private View rootView;
    SwipeListView listView;
    private DayNavigator dayNavigator;

    /**
     * Rows currently handed to the adapter. refresh() replaces the list as a whole rather than
     * editing it.
     */
    private List<PersistItem> persistItems = new ArrayList<PersistItem>();
    private View emptyView;

    /**
     * User templates keyed by template id, reloaded from the model at the start of each refresh().
     * The row buttons, the swipe handler and buildListForDay all read it.
     */
    private HashMap<Integer, UserTemplate> userTemplates = new HashMap<Integer, UserTemplate>();

    // 任务项列表适配器
    private BaseListAdapter<PersistItem> adapter = new BaseListAdapter<PersistItem>() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every child view is set again on each call, and both branches
            // of each condition must be present or stale values from another item would show.
            final PersistItem item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my_persist_item, null);
            }
            ImageView iv_multi = (ImageView) convertView.findViewById(R.id.iv_multi);
            PersistIconView piv_persist = (PersistIconView) convertView.findViewById(R.id.piv_persist);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_persist_name);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_punch_card_time);
            PunchStateView psv_persist = (PunchStateView) convertView.findViewById(R.id.psv_persist);
            convertView.findViewById(R.id.rl_punch).setBackgroundColor(Color.parseColor(item.color));
            psv_persist.setColorHex(item.color).setStates(
                    item.punchStatuses).refresh();
            // The icon's state depends on both the finished flag and whether every reminder slot
            // has a status of 1.
            piv_persist.setState(item.color, item.finished, isAllPunched(item));
            tv_name.setText(item.name);
            tv_time.setText(item.punchTime);
            // The time is highlighted only for an unfinished task whose reminder lies inside the
            // punch window (status 1). Otherwise it is drawn in the neutral grey.
            if (item.finished == false) {
                int timeStatus = getTimeStatus(DateUtils.parseTimeOfDay(item.punchTime));
                if (timeStatus == 1) {
                    tv_time.setTextColor(Color.parseColor("#ff804e"));
                } else {
                    tv_time.setTextColor(Color.parseColor("#bfc0c1"));
                }
            } else {
                tv_time.setTextColor(Color.parseColor("#bfc0c1"));
            }

            if (item.hasGroup == true) {
                iv_multi.setVisibility(View.VISIBLE);
            } else {
                iv_multi.setVisibility(View.GONE);
            }
            View rl_del = convertView.findViewById(R.id.rl_del);
            rl_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 判断是否选中的是今天
                    if (!dayNavigator.getSelectedDay().equals(new DayRange(System.currentTimeMillis()))) {
                        return;
                    }
                    ConfirmDialog.ConfirmParams builder = new ConfirmDialog.ConfirmParams();
                    builder.setTitle(getString(R.string.del_template_dialog_title));
                    builder.setMessage(getString(R.string.del_template_dialog_message));
                    builder.setPositiveResId(R.string.confirm).setNegativeResId(R.string.cancel).setCallback(new ButtonListener() {
                        @Override
                        public void onPositiveButtonClicked(int whichButton) {
                            // 删除任务 关闭
                            AppModel.INSTANCE.getTemplateModel().deleteUserTemplate(item.templateId);
                            refresh();
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            listView.closeAnimate(position);
                            listView.resetSwipeItems();
                            listView.dismiss(position);
                        }

                        @Override
                        public void onNegativeButtonClicked(int whichButton) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }
                    });
                    builder.setDialogStyle(1);
                    ConfirmDialog dlg = builder.create();
                    dlg.showIfNotPaused(getActivity());
                }
            });
            rl_del.setBackgroundColor(Color.parseColor("#ff804e"));
            View rl_modify = convertView.findViewById(R.id.rl_modify);
            rl_modify.setBackgroundColor(Color.parseColor("#ff804e"));
            rl_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断是否选中的是今天
                    if (!dayNavigator.getSelectedDay().equals(new DayRange(System.currentTimeMillis()))) {
                        return;
                    }
                    // 跳转到用户修改任务page
                    Intent intent = new Intent(getActivity(), UserTemplateActivity.class);
                    // Passes the whole template to the edit screen, looked up by the clicked row's
                    // id. The same today-only guard as delete applies.
                    intent.putExtra("userTemplate", (Serializable) userTemplates.get(getItem(position).templateId));
                    intent.putExtra("ModeType", 1);
                    startActivity(intent);
                    listView.closeAnimate(position);
                }
            });
            return convertView;
        }

    };

    // 滑动处理listener
    private SwipeListener swipeListener = new SwipeListener() {

        @Override
        public void onOpened(final int position, boolean toRight) {
            super.onOpened(position, toRight);
            // A right swipe means an attempt to punch. A finished task only shows a toast, and the
            // row is closed afterwards in every case.
            if (toRight == true) {
                final PersistItem item = adapter.getItem(position);
                if (item.finished) {
                    ToastUtils.showToastById(getActivity(), R.string.punch_complete);
                } else {
                    int timeStatus = getTimeStatus(DateUtils.parseTimeOfDay(item.punchTime));
                    // Punching is allowed only inside the window from the reminder time up to
                    // PUNCH_BUF after it. Before the window the "going to punch" toast shows, and
                    // after it the "over time" toast shows.
                    if (timeStatus == 1) {
                        UserTemplate userTemplate = userTemplates.get(item.templateId);
                        // The list is rebuilt only when the template reports that the punch
                        // succeeded.
                        if (userTemplate.punch()) {
                            refresh();
                        }
                    } else {
                        if (timeStatus == -1) {
                            ToastUtils.showToastById(getActivity(), R.string.over_punch_time);
                        } else {
                            ToastUtils.showToastById(getActivity(), R.string.is_going_to_punch);
                        }
                    }
                }
                listView.closeAnimate(position);
            }
        }

        @Override
        public void onClickFrontView(final int position) {
            super.onClickFrontView(position);
            if (adapter.getItem(position) != null) {
                Intent intent = new Intent(getActivity(), MyPersistDetailActivity.class);
                // The detail screen receives only the template id under the "my_persist" key.
                intent.putExtra("my_persist", adapter.getItem(position).templateId);
                startActivity(intent);
            } else {
                Logger.e(this, "persisttask is null, posistion:%d", position);
            }
        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            super.onStartOpen(position, action, right);
            // Each new swipe resets the swipe state of the other rows first.
            listView.resetSwipeItems();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_my_persistent, null);
        rootView.findViewById(R.id.tv_add_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddPersistActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.tv_add_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JoinMultiPersistActivity.class);
                startActivity(intent);
            }
        });
        emptyView = rootView.findViewById(R.id.rl_empty);
        dayNavigator = (DayNavigator) rootView.findViewById(R.id.dng_persist);
        // Moving to another day reruns refresh(), which switches between the template-based list
        // and the record-based list.
        dayNavigator.setOnDayChangedListener(new DayNavigator.DayChangeListener() {
            @Override
            public void onDayChanged() {
                refresh();
            }
        });
        listView = (SwipeListView) rootView.findViewById(R.id.slv_persist);
        listView.setAdapter(adapter);
        listView.setSwipeListener(swipeListener);
        // The offsets leave room for two action buttons on the left swipe and one on the right.
        // For example, a 1080 px screen with a 150 px dimension gives 780 and 930, and row offsets
        // of 300 and 150.
        listView.setOffsetLeft(ScreenUtils.getScreenWidth(getActivity())
                - getResources().getDimension(R.dimen.swipe_my_persist_width) * 2);
        listView.setOffsetRight(ScreenUtils.getScreenWidth(getActivity())
                - getResources().getDimension(R.dimen.swipe_my_persist_width));
        listView.setRowOffsets((int) getResources().getDimension(R.dimen.swipe_my_persist_width) * 2, (int) getResources().getDimension(R.dimen.swipe_my_persist_width));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyPersistDetailActivity.class);
                intent.putExtra("my_persist", adapter.getItem(position).templateId);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.ll_bottom).setBackgroundColor(Color.parseColor("#3cc7db"));
        // International builds hide the join-group entry and its divider.
        if (AppModel.INSTANCE.isInternational()) {
            rootView.findViewById(R.id.middle_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_add_group).setVisibility(View.GONE);
        }
        return rootView;
    }

    public final void onContentSelected() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The navigator's "today" is anchored to the latest punch record's time if there is one,
        // and to the current clock otherwise.
        PersistRecord latestPunchRecord = AppModel.INSTANCE.getTemplateModel().getLastPunchRecord();
        if (latestPunchRecord != null) {
            dayNavigator.setToday(latestPunchRecord.time);
        } else {
            dayNavigator.setToday(System.currentTimeMillis());
        }

        // The model is asked to reload templates and sync records before the local rebuild. The
        // acknowledgement callbacks at the bottom of the class refresh again when they arrive.
        AppModel.INSTANCE.getTemplateModel().refreshPersistData();
        AppModel.INSTANCE.getTemplateModel().syncPunchRecords();

        refresh();
    }

    /**
     * 刷新整个页面的数据显示.
     */
    public final void refresh() {
        // userTemplates must be reloaded before either branch below, because buildListForDay also
        // reads it for the group flag.
        userTemplates = AppModel.INSTANCE.getTemplateModel().getUserTemplates();
        DayRange dayRange = dayNavigator.getSelectedDay();
        DayRange todayRange = new DayRange(System.currentTimeMillis());
        List<PersistItem> items;
        // Today's list is built from live templates, and any other day's list is built from stored
        // records in buildListForDay.
        if (dayRange.equals(todayRange)) {
            items = new ArrayList<PersistItem>();
            PersistRecord pendingRecord = AppModel.INSTANCE.getTemplateModel().getPendingRecord();
            if (userTemplates != null) {
                HashMap<Pair<Integer, Long>, PersistRecord> punchRecordMap = AppModel.INSTANCE.getTemplateModel().getPersistRecords();
                for (UserTemplate userTemplate : userTemplates.values()) {
                	// Skips templates not scheduled on today's weekday, and templates whose state
                	// is -1.
                	if(!userTemplate.week.contains(DateUtils.getDayOfWeek(todayRange.getDayStart())) || userTemplate.state == -1){
                		continue;
                	}
                    PersistItem item = new PersistItem();
                    item.name = userTemplate.name;
                    item.templateId = userTemplate.tid;
                    // An empty template color falls back to "#ff0000" so that Color.parseColor in
                    // getView has a value to parse.
                    item.color = EmptyCheck.isEmpty(userTemplate.color) ? "#ff0000" : userTemplate.color;
                    item.hasGroup = (userTemplate.sid != 0);
                    item.finished = userTemplate.todayFinished();
                    if (!item.finished) {
                        item.punchTime = userTemplate.nextPunchTime();
                    } else {
                        item.punchTime = userTemplate.lastPunchTime();
                    }
                    getTimeStatus(DateUtils.parseTimeOfDay(item.punchTime));
                    // This call can also write failure records into the model for reminder times
                    // that have passed (see buildPunchStatuses).
                    item.punchStatuses = buildPunchStatuses(pendingRecord, userTemplate, punchRecordMap);
                    items.add(item);
                }

                // 未完成的排在前面，再根据打卡时间排序
                Collections.sort(items, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        PersistItem lhsItem = (PersistItem) lhs;
                        PersistItem rhsItem = (PersistItem) rhs;

                        // Unfinished rows come first, sorted by ascending punch-time string.
                        // Finished rows come after them, sorted by descending time. For example,
                        // unfinished "09:00" and "07:30" plus finished "08:00" and "12:00" end up
                        // as 07:30, 09:00, 12:00, 08:00.
                        if (lhsItem.finished && !rhsItem.finished) {
                            return 1;
                        }
                        if (!lhsItem.finished && rhsItem.finished) {
                            return -1;
                        }
                        if (!lhsItem.finished && !rhsItem.finished) {
                            return lhsItem.punchTime.compareTo(rhsItem.punchTime);
                        }
                        return rhsItem.punchTime.compareTo(lhsItem.punchTime);
                    }
                });

            }
            persistItems = items;
            // Swipe mode 1 is set only for today's list, and mode 0 is set for any other day.
            listView.setSwipeMode(1);
        } else {
            listView.setSwipeMode(0);

            items = buildListForDay(dayRange);
            persistItems = items;
        }
        // With no rows, the empty view replaces the list and the adapter keeps its previous items,
        // hidden.
        if (EmptyCheck.isEmpty(persistItems)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setItems(persistItems);
        }
    }

    /**
     * 构造指定天的任务列表项.
     */
    private List<PersistItem> buildListForDay(DayRange day) {
        // Builds one finished, read-only row per system template that has punch records on the
        // given day. Templates with no records that day are skipped.
        List<PersistItem> items = new ArrayList<PersistItem>();
        List<SysTemplate> sysTemplates = AppModel.INSTANCE.getTemplateModel().getSysTemplates();
        for (SysTemplate sysTemplate : sysTemplates) {
            List<PersistRecord> records = AppModel.INSTANCE.getTemplateModel().getPunchRecords(sysTemplate.id, day);
            if (EmptyCheck.isEmpty(records)) {
                continue;
            }

            PersistItem item = new PersistItem();
            item.templateId = sysTemplate.id;
            // The group flag comes from the user template with the same id, or is false when the
            // user has none.
            if(userTemplates.get(sysTemplate.id) != null){
            	item.hasGroup = (userTemplates.get(sysTemplate.id).sid != 0);
            }
            else{
            	item.hasGroup = false;
            }
            item.color = sysTemplate.color;
            item.name = sysTemplate.name;
            // Rows for past days are always finished, so getView never parses their null
            // punchTime.
            item.finished = true;
            item.punchStatuses = new ArrayList<Integer>();
            // Keeps only the latest eight records. For example, 10 records become subList(2, 10).
            if (!EmptyCheck.isEmpty(records) && records.size() > 8) {
                records = records.subList(records.size() - 8, records.size());
            }
            // Status 1 maps to 1 and status 0 maps to -1. Records with any other status add
            // nothing, so the strip can be shorter than the record count.
            for (PersistRecord r : records) {
                // status:0打卡失败,1打卡成功
                if (r.status == 1) {
                    item.punchStatuses.add(1);
                } else if (r.status == 0) {
                    item.punchStatuses.add(-1);
                }
            }

            items.add(item);
        }

        return items;
    }

    /**
     * 生成当前任务的所有提醒节点的状态.
     * 
     * @param userTemplate - 用户任务
     * @param punchRecordMap - <(templateId, time), record>
     */
    private static List<Integer> buildPunchStatuses(PersistRecord pendingRecord, UserTemplate userTemplate, HashMap<Pair<Integer, Long>, PersistRecord> punchRecordMap) {
        // Produces one status per reminder time of the template, in the order of
        // userTemplate.time. Each time is looked up by the pair (tid, parsed time) in the record
        // map.
        List<Integer> statuses = new ArrayList<Integer>();
        for (String timeStr : userTemplate.time) {
            long time = DateUtils.parseTimeOfDay(timeStr);
            Pair<Integer, Long> key = new Pair<Integer, Long>(userTemplate.tid, time);
            // An existing record decides the slot: 1 stays 1, 0 becomes -1, and anything else
            // becomes 0.
            if (punchRecordMap.containsKey(key)) {
                PersistRecord rec = punchRecordMap.get(key);

                // 打卡成功:1, 打卡失败:-1, 其他:0
                statuses.add(rec.status == 1 ? 1 : (rec.status == 0 ? -1 : 0));
            } else {
                // 打卡时间已过且没有记录时，保存一条打卡失败的记录
                if (getTimeStatus(time) == -1) {
                    // A time that is past its window but earlier than the pending record's time
                    // stays undecided (0) instead of being marked failed.
                    if (pendingRecord != null && pendingRecord.time > time) {
                        statuses.add(0);
                    } else {
                        // Otherwise a failed record (status 0) is stored in the model and the slot
                        // shows -1. This is how refresh() records missed punches.
                        PersistRecord newRecord = new PersistRecord(time, userTemplate.tid, 0);
                        AppModel.INSTANCE.getTemplateModel().addPersistRecord(newRecord);
                        statuses.add(-1);
                    }
                } else {
                    // Reminder times that have not yet passed the grace window show as undecided.
                    statuses.add(0);
                }
            }
        }
        return statuses;
    }

    /**
     * 判断任务项的所有打卡节点是否都已打卡成功.
     */
    public static boolean isAllPunched(PersistItem item) {
        // Any status other than 1, including 0 and -1, makes the result false. An empty status
        // list returns true.
        for (Integer status : item.punchStatuses) {
            if (status != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据指定时间点判断当前状态：时间还未到:0, 可打卡:1, 时间已过去:-1
     */
    private static int getTimeStatus(long timeClock) {
        // The compare treats timeClock as epoch milliseconds, so DateUtils.parseTimeOfDay must
        // return a value on the same scale as System.currentTimeMillis.
        long now = System.currentTimeMillis();
        // For a reminder at 9:00, a check at 8:59 gives 0, a check at 9:05 gives 1, and a check at
        // 9:11 gives -1, because 9:00 plus ten minutes is earlier than 9:11.
        if (timeClock + PUNCH_BUF < now) {
            return -1;
        } else if (timeClock > now) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onMyPersistTemplateAck() {
        // Template data arrived from the model, so the rows are rebuilt.
        refresh();
    }

    @Override
    public void onPunchTimeAck() {
        // Punch-time data arrived from the model, so the rows and their punch states are rebuilt.
        refresh();
    }

}
