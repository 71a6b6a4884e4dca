/*
 * Seeds the test backend with nicknames, this week's plant records and habit check-ins for a few
 * uids, then shows each ranking tab in a bare FragmentActivity and reads the current user's place,
 * score and list rows. show() hosts a fragment and records its controller in the static hosts
 * list, and close() must later get the same activity so that controller is torn down. text() and
 * rows() read views from the fragment's layout, so they only work after show() has run. The test
 * waits on the rank text because it changes only once the server has answered.
 */
package com.yy.pomodoro.activity.main;

import static org.junit.Assert.assertEquals;
import static com.yy.pomodoro.activity.main.Plantings.DAY;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Both ranking tabs list the users the server ranks from all users' data, with the current user's score and place. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest extends BackendTest {
    /**
     * Controllers opened by show(), so that close() can map an activity back to its controller.
     * The list is static, so it is shared by every test in this class.
     */
    private static final List<ActivityController<FragmentActivity>> hosts = new ArrayList<>();

    /** The page in a plain host activity; close() ends it, so the page stops listening. */
    static ActivityController<FragmentActivity> show(Fragment tab) {
        // setup() takes the host through create, start and resume before the fragment is added.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        // Runs the commit now, so the tab's view exists when show() returns and text() or rows()
        // can read it at once.
        host.getSupportFragmentManager().executePendingTransactions();
        hosts.add(controller);
        return controller;
    }

    /**
     * Finds each registered controller whose activity is host and takes it through pause, stop and
     * destroy. An activity that never went through show() is left alone.
     */
    static void close(FragmentActivity host) {
        // Iterates over a copy because matches are removed from hosts inside the loop, and
        // removing from the list being iterated would throw ConcurrentModificationException.
        for (ActivityController<FragmentActivity> controller : new ArrayList<>(hosts)) {
            if (controller.get() == host) {
                controller.pause().stop().destroy();
                hosts.remove(controller);
            }
        }
    }

    /** "name score" of each row the list shows, placeholder rows included. */
    static List<String> rows(Fragment tab) {
        // The ListView sits inside the pull-to-refresh wrapper that is the LoadingAnimator's first
        // child, and getRefreshableView() unwraps it.
        ListView list = ((com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView) ((com.yy.androidlib.widget.util.LoadingAnimator)
                tab.getView().findViewById(R.id.la_ranking)).getChildAt(0)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh view at each position with no convertView, so every row
            // is read whether or not it is laid out. A padding row with empty name and score gives
            // " ".
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_score)).getText());
        }
        return rows;
    }

    static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    /**
     * Sends the nickname for uid to the backend, so that user's ranked row shows that name.
     */
    private static void nick(long uid, String nick) throws Exception {
        Plantings.send("reportUserNickV2", "uid", uid, "nick", nick);
    }

    @Test
    public void plantRankingOrdersThisWeeksTreesOfAllUsers() throws Exception {
        // Worked ranking: Bob's record one hour ago scores 3.0, and Cid's is eight days old, so it
        // falls outside this week. Ann, the logged-in user, plants once 30 minutes ago for 1.0, so
        // she is second: rank "2", and four blank rows pad the list to six.
        long now = System.currentTimeMillis();
        nick(9101, "Ann");
        nick(9102, "Bob");
        nick(9103, "Cid");
        Plantings.send("reportPlantRecordV3", "uid", 9102L, "ticket", "",
                "record", Arrays.asList(Plantings.record(now - 3600000L, 2, 3)));
        Plantings.send("reportPlantRecordV3", "uid", 9103L, "ticket", "",
                "record", Arrays.asList(Plantings.record(now - 8 * DAY, 1, 5))); // last week: not ranked
        Plantings.login(9101);
        Plantings.plant(now - 1800000L, "Study", 1, 1, 0, 25);
        // Waits until the backend has counted Ann's local plant, so the ranking request cannot
        // miss her.
        Screens.waitFor(() -> !backend.api.successCounts(9101).isEmpty());

        final RankingPlantFragment tab = new RankingPlantFragment();
        FragmentActivity host = show(tab).get();
        Screens.waitFor(() -> text(tab, R.id.tv_week_rank).equals("2"));
        assertEquals(String.format("%.1f", 1f), text(tab, R.id.tv_week_score));
        assertEquals(Arrays.asList("Bob " + String.format("%.1f", 3f), "Ann " + String.format("%.1f", 1f), " ", " ", " ", " "),
                rows(tab));
        close(host);
    }

    @Test
    public void habitRankingOrdersCheckInScoresOfAllUsers() throws Exception {
        long now = System.currentTimeMillis();
        nick(9201, "Dee");
        nick(9202, "Eve");
        // Each pair is {uid, check-in score}. By the assertions, 30 shows as 3.0 and 80 as 8.0, so
        // Eve is first and the logged-in Dee is second.
        long[][] users = {{9201, 30}, {9202, 80}};
        for (long[] user : users) {
            Map<String, Object> habit = new HashMap<>();
            habit.put("milli", 1L);
            habit.put("tid", 1);
            habit.put("name", "Read");
            Plantings.send("reportHabit", "uid", user[0], "habit", Collections.singletonList(habit));
            Map<String, Object> checkIn = new HashMap<>();
            checkIn.put("milli", 1L);
            checkIn.put("conti", 3);
            checkIn.put("total", 3);
            checkIn.put("score", (int) user[1]);
            checkIn.put("lastUpdate", now);
            Plantings.send("reportHabitCheckin", "uid", user[0], "checkin", Collections.singletonList(checkIn));
        }
        Plantings.login(9201);

        final RankingPersistFragment tab = new RankingPersistFragment();
        FragmentActivity host = show(tab).get();
        Screens.waitFor(() -> text(tab, R.id.tv_week_rank).equals("2"));
        assertEquals(String.format("%.1f", 3f), text(tab, R.id.tv_week_score));
        List<String> ranked = Arrays.asList("Eve " + String.format("%.1f", 8f), "Dee " + String.format("%.1f", 3f),
                " ", " ", " ", " ");
        assertEquals(ranked, rows(tab));
        close(host);

        // a user without habits (the app has asked for them) is not ranked
        nick(9203, "Fay");
        Plantings.login(9203);
        // Fay asks the server for her habits and has none, so her place is the "none" string and
        // her score is 0.0.
        Plantings.send("getHabit", "uid", 9203L);
        final RankingPersistFragment mine = new RankingPersistFragment();
        host = show(mine).get();
        final String none = host.getString(R.string.none);
        Screens.waitFor(() -> text(mine, R.id.tv_week_rank).equals(none));
        assertEquals(String.format("%.1f", 0f), text(mine, R.id.tv_week_score));
        // The same rows as Dee saw, since the list ranks all users and does not depend on who is
        // looking.
        assertEquals(ranked, rows(mine));
        close(host);
    }
}
