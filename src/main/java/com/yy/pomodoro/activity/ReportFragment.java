/*
 * Shows weekly statistics: a per-weekday histogram of completed pomodoros and a pie chart of how
 * time was spent. A WeekNavigator holds the selected week, and each change asks the task manager
 * for that week's statistics; onCreateView also asks once for the latest statistics. Both
 * statistics callbacks drop any reply whose week is not the one currently selected. startWeek and
 * endWeek must be set before onCreateView, which hands them to the navigator.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.widget.HistogramView;
import com.yy.pomodoro.widget.PieChart;
import com.yy.pomodoro.widget.PieChartBoard;
import com.yy.pomodoro.widget.WeekNavigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 报告页。
 */
public class ReportFragment extends BaseFragment implements AppCallbacks.StatisticsCallback,
        AppCallbacks.FirstRecordCallback {
    private DateUtils2.WeekRange startWeek;
    private DateUtils2.WeekRange endWeek;
    private WeekNavigator weekNavigator;
    private HistogramView histogramView;
    private PieChartBoard pieChartBoard;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_report, null);
        histogramView = (HistogramView) view.findViewById(R.id.hv_week_success);
        pieChartBoard = (PieChartBoard) view.findViewById(R.id.pcb_time_distribution);
        weekNavigator = (WeekNavigator) view.findViewById(R.id.wn_week);
        // Every week change queries the navigator's selected week, and the callbacks match each
        // reply against that same week.
        weekNavigator.setOnWeekChangedListener(new WeekNavigator.OnWeekChangedListener() {
            public final void onWeekChanged() {
                AppModel.INSTANCE.getTaskManager().queryWeekStatistics(weekNavigator.getSelectedWeek());
            }
        });
        // The listener is attached first, so any change notification these setters raise already
        // triggers a query. If the setters were never called, both fields are still null at this
        // point.
        weekNavigator.setSelectedWeek(endWeek);
        weekNavigator.setBaseWeek(startWeek);

        // 每次切换页面刷新最新统计
        AppModel.INSTANCE.getTaskManager().queryStatistics();

        return view;
    }

    @Override
    public void onWeekSuccessStatistics(DateUtils2.WeekRange week, int[] result) {
        // A reply for a week the user has since left is discarded, so a slow response cannot
        // overwrite the chart for the current week.
        if (!week.equals(weekNavigator.getSelectedWeek())) {
            return;
        }

        // 完成的周番茄数
        List<HistogramView.Bar> bars = new ArrayList<HistogramView.Bar>();
        // Index i maps to a weekday label from Monday at 0 to Sunday at 6, and any index past 6
        // gets the unknown label. Example: result {2, 0, 5} gives three bars: Mon 2, Tue 0, Wed 5.
        for (int i = 0; i < result.length; i++) {
            int weekDay;
            switch (i) {
                case 0:
                    weekDay = R.string.monday_short;
                    break;
                case 1:
                    weekDay = R.string.tuesday_short;
                    break;
                case 2:
                    weekDay = R.string.wednesday_short;
                    break;
                case 3:
                    weekDay = R.string.thursday_short;
                    break;
                case 4:
                    weekDay = R.string.friday_short;
                    break;
                case 5:
                    weekDay = R.string.saturday_short;
                    break;
                case 6:
                    weekDay = R.string.sunday_short;
                    break;
                default:
                    weekDay = R.string.unknown_short;
                    break;
            }

            bars.add(new HistogramView.Bar(getString(weekDay), result[i]));
        }

        histogramView.setBars(bars);
    }

    @Override
    public void onTimeDistributionStatistics(DateUtils2.WeekRange week,
            Map<String, Integer> distribution) {
        if (!week.equals(weekNavigator.getSelectedWeek())) {
            return;
        }

        // 时间分配统计
        List<PieChart.Slice> stats = new ArrayList<PieChart.Slice>();
        // Each map entry becomes one slice built from its key, its count and the count as text.
        // For example, an entry with count 3 gives a slice with value 3 and text "3".
        Iterator<Entry<String, Integer>> iter = distribution.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Integer> entry = iter.next();
            String key = entry.getKey();
            int val = entry.getValue().intValue();

            stats.add(new PieChart.Slice(key, val, String.valueOf(val)));
        }

        pieChartBoard.setData(stats);
    }

    @Override
    public void onFirstRecordTime(long timestamp) {
        // Passes the first record's time, in milliseconds, to the navigator as its base. Unlike
        // the statistics callbacks, this one is not filtered by the selected week.
        weekNavigator.setBaseWeekMillis(timestamp);
    }

    /**
     * 设置开始周。<br>
     * 调用者确保需要在{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}之前执行，
     * 这个值将会传递给{@link #weekNavigator}。
     *
     * @param startWeek 开始周
     */
    public final void setStartWeek(DateUtils2.WeekRange startWeek) {
        this.startWeek = startWeek;
    }

    /**
     * 设置结束周。<br>
     * 调用者确保需要在{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}之前执行，
     * 这个值将会传递给{@link #weekNavigator}。
     *
     * @param endWeek 结束周
     */
    public final void setEndWeek(DateUtils2.WeekRange endWeek) {
        this.endWeek = endWeek;
    }
}
