/*
 * Shows the user's habits in a swipeable list where each row carries delete and modify buttons,
 * opening a row to the right punches the habit, and tapping a row opens its detail screen. The
 * shared habits field is filled from the habit manager in onResume and replaced by query results.
 * refreshHabits pads times, sorts the list in place and hands it to the adapter, or shows the
 * empty view instead. onCreateView must run before any refresh, since it assigns swipeListView,
 * emptyView and habitAdapter, which refreshHabits uses.
 */
package com.yy.pomodoro.activity.habit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.widget.dialog.ButtonCallbacks.ButtonListener;
import com.yy.androidlib.widget.dialog.ConfirmDialog.ConfirmParams;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks.HabitPunchListener;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks.HabitsQueryListener;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.main.SlidingContentFragment;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.widget.HabitIconView;
import com.yy.pomodoro.widget.SwipeListView;
import com.yy.pomodoro.widget.SwipeListener;
import com.yy.pomodoro.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 习惯打卡
 */
public class MyHabitFragment extends SlidingContentFragment implements HabitPunchListener, HabitsQueryListener {

    private View rootView;
    SwipeListView swipeListView;
    private View emptyView;
    
    private HabitAdapter habitAdapter;
    /**
     * Starts empty and is reassigned in onResume and onQueryHabitsSuccess; refreshHabits sorts and
     * edits whatever list this refers to, and the add button's limit check reads its size.
     */
    private List<UserHabit> habits =new ArrayList<UserHabit>();



    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static final class ViewHolder {
        public TextView nameText;
        public TextView timeText;

        public ImageView deleteButton;
        public ImageView modifyButton;
        public View backLeftView;
        public HabitIconView iconView; 
        public View notRepeatView;
        public View multiView;
    }
    
    /**
     * Binds each UserHabit to an item_my_habit row, taking items from the list passed to setItems
     * in refreshHabits.
     */
    private final class HabitAdapter extends BaseListAdapter<UserHabit> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            
            ViewHolder holder;

            // A null convertView means a fresh row that needs its layout and holder; otherwise the
            // holder stored in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_habit, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_punch_time);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.modifyButton = (ImageView) convertView.findViewById(R.id.iv_modify);
                holder.backLeftView = convertView.findViewById(R.id.ll_back_left);
                holder.iconView = (HabitIconView) convertView.findViewById(R.id.hv_view);
                holder.notRepeatView = convertView.findViewById(R.id.view_not_repeat);
                holder.multiView = convertView.findViewById(R.id.iv_multi);

                convertView.setTag(holder);
                
                
            } else
                holder = (ViewHolder) convertView.getTag();

            final UserHabit habit = getItem(position);
            
            // Cleared on every bind, marking the habit as existing;
            // PersistentRepeatSettingActivity calls modifyHabit only when create is false.
            habit.create = false;

            holder.nameText.setText(habit.label());
            holder.timeText.setText(habit.time);
            holder.timeText.setTypeface(TypefaceCache.getTypeface(getActivity(), "fonts/Helvetica LT 35 Thin.ttf"));
            // Listeners are set again on every bind because a recycled row may now show another
            // habit; each closure captures this bind's habit and position.
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示对话框
                    ConfirmParams params = new ConfirmParams();
                    params.setTitle(getString(R.string.del_template_dialog_title));
                    params.setMessage(getString(R.string.del_template_dialog_message));
                    params.setPositiveResId(R.string.confirm)
                            .setNegativeResId(R.string.cancel)
                            .setCallback(new ButtonListener() {
                                @Override
                                public void onPositiveButtonClicked(int flag) {
                                    // Both flags are set on the habit before it is handed to
                                    // deleteHabit.
                                    habit.del = true;
                          
                                    habit.needUpload = true;
                                    AppModel.INSTANCE.getHabitManager().deleteHabit(habit) ;
                                    
                                    // Refresh runs on the current habits list, which is not
                                    // reloaded here.
                                    refreshHabits();
                                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                    
                                    // Closes the row that was swiped open at the captured position
                                    // and resets swipe state so no row stays open after the list
                                    // changes.
                                    swipeListView.closeAnimate(position);
                                    swipeListView.resetSwipeItems();
                                }

                                @Override
                                public void onNegativeButtonClicked(int flag) {
                                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                }
                            });
                    params.create().showIfNotPaused(getActivity());
                }

            });

            holder.modifyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared again before opening settings so that screen treats the habit as an
                    // existing one.
                    habit.create = false;
                    IntentNavigator.openHabitSetting(getActivity(), habit);
                }
            });
            
            
            holder.backLeftView.setBackgroundColor(habit.themeColor()) ;
            
            
            holder.iconView.setState(habit.color, habit.hasPunched()) ;
            
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether sid is
            // positive or not.
            if(habit.sid > 0)
                holder.multiView.setVisibility(View.VISIBLE) ;
            else 
                holder.multiView.setVisibility(View.INVISIBLE) ;
            // Orange time only for a reminded habit not yet punched; the todayRepeat check below
            // runs later, so its grey overrides this for habits not repeating today.
            if (habit.reminded() && habit.hasPunched() == false)
                holder.timeText.setTextColor(Color.parseColor("#ff804e"));
            else
                holder.timeText.setTextColor(Color.parseColor("#bfc0c1"));
            
            if(habit.todayRepeat() == false) {
                holder.timeText.setTextColor(Color.parseColor("#bfc0c1"));
                holder.notRepeatView.setVisibility(View.VISIBLE) ;
            }
            else
                holder.notRepeatView.setVisibility(View.GONE) ;
            
            // The time is shown only when remind equals 1, whatever colour it was given above.
            if(habit.remind != 1)
                holder.timeText.setVisibility(View.GONE) ;
            else
                holder.timeText.setVisibility(View.VISIBLE) ;

            return convertView;
        }
       
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_my_habit, container, false);
        
        swipeListView = (SwipeListView) rootView.findViewById(R.id.slv_to_punch) ;
        emptyView = rootView.findViewById(R.id.rl_empty) ;
        
        

        // 进入添加任务页面
        View addHabitView = rootView.findViewById(R.id.tv_add_habit) ;
        addHabitView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Adding is allowed only below 144 habits; at 144 or more, or if habits is null, a
                // toast is shown instead.
                if(habits != null && habits.size() <144) {
                    Activity context = getActivity() ;
                    context.startActivity(new Intent(context, AddHabitActivity.class));
                }
                else {
                    ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.str_max_habit_count) ;
                }
                
            }
        }) ;
        

        
        
        
        
        habitAdapter = new HabitAdapter() ;
        swipeListView.setAdapter(habitAdapter);
        
        swipeListView.closeAllItems();
        
        // Offsets come from screen width minus the swipe dimension; with a 1080 px screen and a
        // 200 px dimension the right offset is 1080 − 400 = 680 and the left is 1080 − 200 = 880.
        swipeListView.setOffsetRight(ScreenUtils.getScreenWidth(getActivity())
                - getResources().getDimension(R.dimen.swipe_my_habit_width) * 2);
        
        swipeListView.setOffsetLeft(ScreenUtils.getScreenWidth(getActivity())
                - getResources().getDimension(R.dimen.swipe_my_habit_width));
        
        // The cast applies to each getDimension result before doubling, so 200.6 becomes 200 and
        // then 400.
        swipeListView.setRowOffsets((int)getResources().getDimension(R.dimen.swipe_my_habit_width) * 2, (int)getResources().getDimension(R.dimen.swipe_my_habit_width));
        
        swipeListView.setSwipeListener(new SwipeListener(){
            @Override
            public void onStartOpen(int position, int action, boolean right) {
                // Any other open row is reset before this one opens, and a row opening to the
                // right is closed again right away.
                super.onStartOpen(position, action, right);
                swipeListView.resetSwipeItems();
                if(right) {
                    swipeListView.closeAnimate(position);
                }
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
                if(toRight) {
                    // 培养习惯: the row is closed before the refresh, which forgets the open rows
                    swipeListView.closeAnimate(position);
                    // The list is re-sorted only when punch() returns true.
                    if(habitAdapter.getItem(position).punch()){
                        refreshHabits();
                    }
                }
              
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                
                Activity context = getActivity() ;
                UserHabit habit = habitAdapter.getItem(position) ;
                Intent intent = new Intent(context, HabitDetailActivity.class) ;
                // UserHabit is passed whole as a Serializable extra under "my_persist".
                intent.putExtra("my_persist", habit) ;
                context.startActivity(intent) ;
            }
        });
        


        
        TitleBar habitBar = (TitleBar)rootView.findViewById(R.id.tb_title);

        habitBar.setLeftButton(0, R.drawable.navigator_pressed, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host activity is MainActivity.
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.toggleMenu();
            }
        });
        
        // Only starts the fetch; this method does not wait for or use its result.
        AppModel.INSTANCE.getHabitManager().fetchHabits() ;
        
        Boolean showDialog = PreferenceStore.getValue(AppModel.INSTANCE.getContext(), PreferenceStore.CommonPreferenceKey.
                NEW_HABTI_FIRST_USE, Boolean.class) ;
        
        // A null value means the key was never stored, so the intro dialog shows on first use; the
        // false written below keeps it from showing again.
        if(showDialog == null || showDialog) {
            ConfirmParams param = new ConfirmParams() ;
            param.setPositiveResId(R.string.confirm)
                .setMessageResId(R.string.new_habit) ;
            
            param.setCallback(new ButtonListener() {
                
                @Override
                public void onPositiveButtonClicked(int flag) {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog() ;
                }
                
                @Override
                public void onNegativeButtonClicked(int flag) {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog() ;
                }
            }) ;
            
            AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), param.create()) ;
        }
        
        PreferenceStore.putValue(AppModel.INSTANCE.getContext(), PreferenceStore.CommonPreferenceKey.
                NEW_HABTI_FIRST_USE, false) ;


        return rootView;
    }
    
    /**
     * Pads times, sorts habits in place and shows it, or switches to the empty view when habits is
     * empty; the adapter is not updated in the empty case.
     */
    final void refreshHabits() {
        if(EmptyCheck.isEmpty(habits)) {
            emptyView.setVisibility(View.VISIBLE);
            swipeListView.setVisibility(View.GONE);
        } else {
            
            for(UserHabit habit : habits) {
                // Adds one leading zero to times shorter than five characters, e.g. "7:30" becomes
                // "07:30", so the string compare in the sort follows clock order.
                if(habit.time !=null && habit.time.length() < 5)
                    habit.time = "0" + habit.time ;
            }
           
            // Order: habits repeating today first; within the same repeat group, unpunched before
            // punched; within the same punch state, remind == 1 first sorted by time string, then
            // the rest by name ignoring case. E.g. an unpunched "08:00" reminder precedes an
            // unpunched unreminded "Read", which precedes any punched habit.
            Collections.sort(habits, new Comparator<UserHabit>() {
                @Override
                public int compare(UserHabit o1, UserHabit o2) {
                    boolean punched1 = o1.hasPunched() ;
                    boolean punched2 = o2.hasPunched() ;
                    if(o1.todayRepeat() && o2.todayRepeat() == false)
                        return -1 ;
                    if(o1.todayRepeat() == false && o2.todayRepeat()) {
                        return 1 ;
                    }
                  
                    if((punched1 && punched2) || (!punched1 && !punched2)) 
                    {
                        if(o1.remind == 1 && o2.remind == 1)
                           return o1.time.compareTo(o2.time) ;
                        else if(o1.remind != 1 && o2.remind != 1) 
                            return o1.name.compareToIgnoreCase(o2.name) ;
                        else if(o1.remind == 1)
                            return -1 ;
                        else
                            return 1 ;
                    }
                    // Reached only when exactly one of the two is punched; the punched one sorts
                    // later.
                    if(punched1)
                       return 1 ;
                    return -1 ;
                }
                
            });
           
            habitAdapter.setItems(habits);
            emptyView.setVisibility(View.GONE);
            swipeListView.setVisibility(View.VISIBLE);
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Panel sliding is off while this fragment is resumed and is switched back on in onPause.
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setPanelSlidable(false);
        
        // The model's current list is shown at once; uploadPendingHabits and syncCheckIns run
        // after that.
        habits = AppModel.INSTANCE.getHabitManager().getHabits() ;
        
        refreshHabits() ;
        
        AppModel.INSTANCE.getHabitManager().uploadPendingHabits() ;
        AppModel.INSTANCE.getHabitManager().syncCheckIns() ;
        
       
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Clears open rows so the list returns with every row closed.
        swipeListView.resetSwipeItems();
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setPanelSlidable(true);
    }

  

    @Override
    public void onQueryHabitsSuccess(List<UserHabit> result) {
        // Replaces the list reference outright; the sort then runs on the result list itself.
        habits = result;
        refreshHabits();
        
    }

    @Override
    public void onQueryHabitsFailure(int errCode, String reason) {
        
        // A failed query is only logged; the list on screen stays unchanged.
        LogUtil.error(this, "query habits error,error code:%d,message:%s", errCode, reason);
    }

    @Override
    public void onHabitPunchAck() {
        // Re-sorts so punch state changes move rows within their group.
        refreshHabits();
    }
}
