/*
 * Plants trees for a user or sends records straight to the backend, then opens
 * ReportAndRankingActivity and reads the histogram's bar values and the pie chart's legend through
 * Plantings.field reflection. The seven bar values start at the Monday that DateUtils2.WeekRange
 * gives. Each slice becomes a "title label" string, and the strings are sorted. Three cases are
 * covered: a week with trees followed by stepping back to the week before, records that only the
 * server holds, and an empty week.
 */
package com.yy.pomodoro.activity.main;

import static org.junit.Assert.assertEquals;
import static com.yy.pomodoro.activity.main.Plantings.DAY;
import static com.yy.pomodoro.activity.main.Plantings.HOUR;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.ReportAndRankingActivity;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.widget.HistogramView;
import com.yy.pomodoro.widget.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The plant report (ReportAndRankingActivity, opened from the farm): trees per day and focus minutes per task. */
@RunWith(RobolectricTestRunner.class)
public class ReportPlantFragmentTest extends BackendTest {
    /**
     * setup() resumes the activity, so its loading has started by the time the test polls.
     */
    private static Activity openReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportAndRankingActivity.class);
        return Robolectric.buildActivity(ReportAndRankingActivity.class, intent).setup().get();
    }

    /**
     * Reads HistogramView's private "bars" list and each bar's "value", formatted like "[3, 0, 1,
     * 0, 0, 0, 0]" so waitFor can compare strings.
     */
    private static String bars(Activity report) throws Exception {
        List<Object> bars = Plantings.field(report.findViewById(R.id.hv_week_success), "bars");
        int[] values = new int[bars.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Plantings.<Integer>field(bars.get(i), "value");
        }
        return Arrays.toString(values);
    }

    private static List<String> slices(Activity report) throws Exception {
        ListAdapter legend = ((GridView) report.findViewById(R.id.gv_labels)).getAdapter();
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < legend.getCount(); i++) {
            PieChart.Slice slice = (PieChart.Slice) legend.getItem(i);
            slices.add(slice.getTitle() + " " + Plantings.field(slice, "label"));
        }
        // Sorted because the legend's order is not under test.
        Collections.sort(slices);
        return slices;
    }

    @Test
    public void showsTheWeeksTreesPerDayAndMinutesPerTaskWeekByWeek() throws Exception {
        Plantings.login(8101);
        // Plant times are offsets from this week's Monday, so the expected bars do not depend on
        // today's weekday.
        long monday = new DateUtils2.WeekRange(System.currentTimeMillis()).getWeekStart();
        Plantings.plant(monday + 10 * HOUR, "Study", 1, 2, 0, 50);
        Plantings.plant(monday + 14 * HOUR, "Work", 2, 1, 0, 25);
        Plantings.plant(monday + 2 * DAY + 9 * HOUR, "Study", 1, 1, 1, 35);
        Plantings.plant(monday - 3 * DAY + 9 * HOUR, "Rest", 1, 1, 0, 25); // the Friday before
        // Waits until the backend's success count under key 1 reaches 4, so the uploads are done
        // before the report asks.
        Plantings.uploaded(() -> backend.api.successCounts(8101).getOrDefault(1, 0) == 4);

        final Activity report = openReport();
        // Two plants on Monday and one two days later give index 0 and index 2. The Friday-before
        // plant stays out, and Study's minutes add up to 50 + 35 = 85.
        Screens.waitFor(() -> bars(report).equals("[3, 0, 1, 0, 0, 0, 0]"));
        assertEquals(Arrays.asList("Study 85", "Work 25"), slices(report));

        // The first record is in the week before, so the navigator goes back to it.
        final View previous = report.findViewById(R.id.btn_previous);
        // The previous button appears only once the report knows of an earlier record, so the test
        // waits for it before clicking.
        Screens.waitFor(() -> previous.getVisibility() == View.VISIBLE);
        previous.performClick();
        // In the week before, Friday is index 4, counting from Monday as 0. The button then goes
        // INVISIBLE because nothing is earlier.
        Screens.waitFor(() -> bars(report).equals("[0, 0, 0, 0, 1, 0, 0]"));
        assertEquals(Collections.singletonList("Rest 25"), slices(report));
        assertEquals(View.INVISIBLE, previous.getVisibility());
    }

    @Test
    public void recordsOnlyTheServerHasShowOnceFetchedOnAReportFillingItsScreen() throws Exception {
        long monday = new DateUtils2.WeekRange(System.currentTimeMillis()).getWeekStart();
        // Three records made for uid 8103 as if from another device: two on Monday and one on
        // Tuesday. After login the report must fetch them, which gives [2, 1, 0, 0, 0, 0, 0] and a
        // single "Work 75" slice.
        Plantings.send("reportPlantRecordV3", "uid", 8103L, "ticket", "", "record", Arrays.asList( // another device's
                Plantings.record(monday + 9 * HOUR, 1, 1), Plantings.record(monday + 10 * HOUR, 1, 1),
                Plantings.record(monday + DAY + 9 * HOUR, 1, 1)));
        Plantings.login(8103);
        final Activity report = openReport();
        Screens.waitFor(() -> bars(report).equals("[2, 1, 0, 0, 0, 0, 0]"));
        assertEquals(Collections.singletonList("Work 75"), slices(report));

        // The report page must fill rl_report, so its first child's width and height must equal
        // the container's.
        View screen = report.findViewById(R.id.rl_report);
        View page = ((ViewGroup) screen).getChildAt(0);
        assertEquals(screen.getWidth(), page.getWidth());
        assertEquals(screen.getHeight(), page.getHeight());
    }

    @Test
    public void emptyWeekShowsZeroBarsAndNoSlices() throws Exception {
        // A fresh uid with nothing planted: seven zero bars, no slices, and no earlier week, so
        // previous stays INVISIBLE.
        Plantings.login(8102);
        final Activity report = openReport();
        Screens.waitFor(() -> bars(report).equals("[0, 0, 0, 0, 0, 0, 0]"));
        assertEquals(Collections.emptyList(), slices(report));
        assertEquals(View.INVISIBLE, report.findViewById(R.id.btn_previous).getVisibility());
    }
}
