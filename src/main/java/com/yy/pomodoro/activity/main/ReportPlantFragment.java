/*
 * Shows one week's planting statistics as a weekday bar chart and a pie chart of time per tag.
 * Statistics are requested from the task manager when the view is created. They are requested
 * again for the navigator's selected week when the week changes or records are updated. Both
 * result callbacks drop answers for any week other than the one selected, so a late reply for an
 * earlier week cannot overwrite the charts.
 */
package com.yy.pomodoro.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils2.WeekRange;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.widget.HistogramView;
import com.yy.pomodoro.widget.HistogramView.Bar;
import com.yy.pomodoro.widget.PieChart.Slice;
import com.yy.pomodoro.widget.PieChartBoard;
import com.yy.pomodoro.widget.WeekNavigator;
import com.yy.pomodoro.widget.WeekNavigator.OnWeekChangedListener;
import com.yy.pomodoro.widget.WeekNavigator.WeekNavigatorTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportPlantFragment extends BaseFragment 
implements AppCallbacks.FirstRecordCallback, 
AppCallbacks.StatisticsCallback, AppCallbacks.RecordUpdatedCallback {
    /**
     * Handed to the navigator at view creation: defaultWeek as the selected week and weekFilter as
     * the base week.
     */
    private WeekRange defaultWeek;
    private WeekRange weekFilter;
    private WeekNavigator weekNavigator;
    
    private View rootView;
    private HistogramView histogramView;
    private PieChartBoard pieChartBoard;

    public ReportPlantFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_plant_report, null);

        histogramView = (HistogramView) rootView.findViewById(R.id.hv_week_success);
        pieChartBoard = (PieChartBoard) rootView.findViewById(R.id.pcb_time_distribution);

        
        weekNavigator = (WeekNavigator) rootView.findViewById(R.id.wn_week);
        // Each week change requests statistics for the newly selected week; the callbacks below
        // accept only results whose week matches that selection.
        weekNavigator.setOnWeekChangedListener(new OnWeekChangedListener() {
            @Override
            public void onWeekChanged() {
                WeekRange selectedWeek = weekNavigator.getSelectedWeek();
                AppModel.INSTANCE.getTaskManager().queryWeekStatistics(selectedWeek);
            }
        });
        weekNavigator.setBaseWeek(weekFilter);
        weekNavigator.setSelectedWeek(defaultWeek);
        weekNavigator.setTheme(WeekNavigatorTheme.BLACK);
        
        // Requests the initial statistics once the navigator is configured.
        AppModel.INSTANCE.getTaskManager().queryStatistics();
        
        return rootView;
    }

    /**
     * Builds one bar per array entry, labelled by index: 0 is Monday through 6 Sunday, and
     * anything past that gets the unknown label. Example: seven counts give Monday-to-Sunday bars
     * in order; an eighth entry would be labelled unknown.
     */
    @Override
    public void onWeekSuccessStatistics(WeekRange week, int[] successCount) {
        // A result for a week that is no longer selected is ignored.
        if (! week.equals(weekNavigator.getSelectedWeek())) {
            return;
        }
        List<Bar> bars = new ArrayList<Bar>();
        for (int index = 0; index < successCount.length; index++) {
            int strId = 0;
            switch (index) {
                case 0 :
                    strId = R.string.monday_short;
                    break;
                case 1 :
                    strId = R.string.tuesday_short;
                    break;
                case 2 :
                    strId = R.string.wednesday_short;
                    break;
                case 3 :
                    strId = R.string.thursday_short;
                    break;
                case 4 :
                    strId = R.string.friday_short;
                    break;
                case 5 :
                    strId = R.string.saturday_short;
                    break;
                case 6 :
                    strId = R.string.sunday_short;
                    break;
                default :
                    strId = R.string.unknown_short;
                    break;
            }
            String weekday = getString(strId);
            Bar bar = new Bar(weekday, successCount[index]);
            bars.add(bar);
        }
        histogramView.setBars(bars);
    }

    /**
     * Turns a tag-to-count map into pie slices, each labelled with its count as text; slice order
     * follows the map's iteration order.
     */
    @Override
    public void onTimeDistributionStatistics(WeekRange week, Map<String, Integer> statistics) {
        if (! week.equals(weekNavigator.getSelectedWeek())) {
            return;
        }

        List<Slice> slices = new ArrayList<Slice>();
        for (Map.Entry<String, Integer> entry : statistics.entrySet()) {
            String tag = entry.getKey();
            int value = entry.getValue().intValue();
            // Tags with a zero or negative count get no slice, so an all-zero week yields an empty
            // slice list.
            if (value > 0) {
                slices.add(new Slice(tag, value, String.valueOf(value)));
            }
        }
        pieChartBoard.setData(slices);
    }
    
    /** Records fetched from the server arrived: the selected week is counted again. */
    @Override
    public void onRecordUpdated() {
        AppModel.INSTANCE.getTaskManager().queryWeekStatistics(weekNavigator.getSelectedWeek());
    }

    /**
     * Rebases the navigator at the time of the first record.
     */
    @Override
    public void onFirstRecordTime(long timeMillis) {
        weekNavigator.setBaseWeekMillis(timeMillis);
    }
}
