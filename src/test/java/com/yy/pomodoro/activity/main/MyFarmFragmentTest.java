/*
 * Logs in a user through Plantings, saves plants dated in the current week and the week before,
 * and waits until the server holds them. It then shows MyFarmFragment in a RankingTest host and
 * reads the week counters and, by reflection, the tree drawings its farm view keeps. The first
 * test steps back one week with btn_previous, then checks that the reward and report buttons start
 * FarmLevelActivity and ReportAndRankingActivity. The second test checks that a user with no
 * records sees zero counts and no trees.
 */
package com.yy.pomodoro.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.yy.pomodoro.activity.main.Plantings.DAY;
import static com.yy.pomodoro.activity.main.Plantings.HOUR;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.FarmLevelActivity;
import com.yy.pomodoro.activity.ReportAndRankingActivity;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.appmodel.domain.FarmElement;
import com.yy.pomodoro.util.DateUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The farm page: the selected week's counts and trees, week by week back to the first record's week. */
@RunWith(RobolectricTestRunner.class)
public class MyFarmFragmentTest extends BackendTest {
    /**
     * Needs the fragment's view to exist, so call it only after the fragment is shown.
     */
    private static String text(MyFarmFragment farm, int id) {
        return ((TextView) farm.getView().findViewById(id)).getText().toString();
    }

    /** The drawing of each tree the farm shows, in planting order. */
    private static List<Integer> trees(MyFarmFragment farm) throws Exception {
        // The farm drawing is the scroll view's first child; its private elements list is read
        // because the view does not expose what it draws.
        View farmView = ((ScrollView) farm.getView().findViewById(R.id.scrollview)).getChildAt(0);
        List<FarmElement> elements = Plantings.field(farmView, "elements");
        List<Integer> trees = new ArrayList<>();
        for (FarmElement e : elements) {
            // Only PLANT elements are kept, so any other element types in the list never reach the
            // result.
            if (e.type == FarmElement.Type.PLANT) {
                trees.add(e.resId);
            }
        }
        return trees;
    }

    @Test
    public void showsTheWeeksCountsAndTreesWeekByWeek() throws Exception {
        // Each test logs in with its own user id (9401, 9402), so their records stay apart on the
        // server.
        Plantings.login(9401);
        // The plants are placed relative to the start of the current week, so the test does not
        // depend on today's date.
        long monday = new DateUtils2.WeekRange(System.currentTimeMillis()).getWeekStart();
        // Trace: Study's 2 successes and Work's 1 failure fall in this week, giving counts 2 and 1
        // and three trees (two tomato successes, one failed apple); Rest's single success falls in
        // the previous week.
        Plantings.plant(monday + 8 * HOUR, "Study", 1, 2, 0, 50);
        Plantings.plant(monday + 9 * HOUR, "Work", 2, 0, 1, 10);
        Plantings.plant(monday - 2 * DAY, "Rest", 3, 1, 0, 25); // the Saturday before
        // Polls until the server holds a success count for plant type 3, the Rest record.
        Plantings.uploaded(() -> backend.api.successCounts(9401).containsKey(3));

        final MyFarmFragment farm = new MyFarmFragment();
        FragmentActivity host = RankingTest.show(farm).get();
        // Counts arrive asynchronously, so the success count is polled before the other values are
        // asserted.
        Screens.waitFor(() -> text(farm, R.id.tv_week_success).equals("2"));
        assertEquals("1", text(farm, R.id.tv_week_failure));
        assertEquals(Arrays.asList(R.drawable.plant_tomato_success, R.drawable.plant_tomato_success,
                R.drawable.plant_apple_failed), trees(farm));

        final View previous = farm.getView().findViewById(R.id.btn_previous);
        // The button is waited on until visible so the click is not made on a hidden view.
        Screens.waitFor(() -> previous.getVisibility() == View.VISIBLE);
        previous.performClick();
        Screens.waitFor(() -> text(farm, R.id.tv_week_success).equals("1"));
        assertEquals("0", text(farm, R.id.tv_week_failure));
        // The week before holds only Rest: one success of type 3, drawn as a single grape tree,
        // and no failures.
        assertEquals(Collections.singletonList(R.drawable.plant_grape_success), trees(farm));

        farm.getView().findViewById(R.id.iv_farm_reward).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees the report
        // screen's intent and not this one.
        assertEquals(FarmLevelActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        farm.getView().findViewById(R.id.btn_plant_report).performClick();
        assertEquals(ReportAndRankingActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        RankingTest.close(host);
    }

    @Test
    public void emptyWeekShowsNoTrees() throws Exception {
        Plantings.login(9402);
        final MyFarmFragment farm = new MyFarmFragment();
        FragmentActivity host = RankingTest.show(farm).get();
        // With no records there is no value to wait for, so a fixed pause lets loading finish
        // before the zeros are checked.
        Screens.settle(1000);
        assertEquals("0", text(farm, R.id.tv_week_success));
        assertEquals("0", text(farm, R.id.tv_week_failure));
        assertEquals(Collections.emptyList(), trees(farm));
        RankingTest.close(host);
    }
}
