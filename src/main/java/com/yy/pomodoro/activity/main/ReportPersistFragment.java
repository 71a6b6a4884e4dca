/*
 * Shows persist figures (a total count, a success rate and a second count) in three thin-font text
 * views under a black-themed week navigator. Whenever the navigator reports a week change, the
 * figures are recomputed from the habit manager's getTotalPunches. onFirstRecordTime sets the
 * navigator's base week from the first record's time.
 */
package com.yy.pomodoro.activity.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.widget.WeekNavigator;
import com.yy.pomodoro.widget.WeekNavigator.OnWeekChangedListener;
import com.yy.pomodoro.widget.WeekNavigator.WeekNavigatorTheme;

public class ReportPersistFragment extends BaseFragment implements AppCallbacks.FirstRecordCallback {
    private WeekNavigator weekNavigator;
    
    private View rootView;

    private TextView tvTotalTimes;
    private TextView tvSuccessRate;
    private TextView tvDrainPunch;

    public ReportPersistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_persist_report, container, false);
        
        tvTotalTimes = (TextView) rootView.findViewById(R.id.tv_total_times);
        tvSuccessRate = (TextView) rootView.findViewById(R.id.tv_success_rate);
        tvDrainPunch = (TextView) rootView.findViewById(R.id.tv_drain_punch);
        
        weekNavigator = (WeekNavigator) rootView.findViewById(R.id.wn_week);
        weekNavigator.setTheme(WeekNavigatorTheme.BLACK);
        weekNavigator.setOnWeekChangedListener(new OnWeekChangedListener() {
            @Override
            public void onWeekChanged() {
            	// 计算成功率: 成功次数/(成功次数+失败次数)*100%
            	int harvest_num = AppModel.INSTANCE.getHabitManager().getTotalPunches();
            	int un_harvest_num = AppModel.INSTANCE.getHabitManager().getTotalPunches();
            	// Stays 0 when harvest_num is 0, so the division only runs with a non-zero
            	// numerator and never with both counts at zero.
            	float successRate = 0;
            	if( harvest_num != 0 ){
            		successRate = ((float)harvest_num / (float)(harvest_num + un_harvest_num)) * 100f;
            	}
            	
    			// One decimal plus a percent sign; a rate of 62.5 becomes "62.5%".
    			String successRateStr = String.format("%.1f", successRate)+"%";
    			
    			tvTotalTimes.setText(""+harvest_num);
    	    	tvSuccessRate.setText(successRateStr);
    	    	tvDrainPunch.setText(""+un_harvest_num);
            }
        });
        
        Typeface font = TypefaceCache.getTypeface(getActivity(), "fonts/Helvetica LT 35 Thin.ttf");
        tvTotalTimes.setTypeface(font);
        tvSuccessRate.setTypeface(font);
        tvDrainPunch.setTypeface(font);
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Anchors the navigator's base week at the time of the first record.
     */
    @Override
    public void onFirstRecordTime(long timeMillis) {
        weekNavigator.setBaseWeekMillis(timeMillis);
    }
}
