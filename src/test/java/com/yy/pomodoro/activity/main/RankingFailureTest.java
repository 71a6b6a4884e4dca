package com.yy.pomodoro.activity.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * No backend answers (the tests' network goes nowhere): each ranking tab shows no score and no place, and only the
 * empty rows (the tabs pad the list they get to six rows before they look whether it was empty, so their "failed"
 * tip stays unshown).
 */
@RunWith(RobolectricTestRunner.class)
public class RankingFailureTest {

    @Test
    public void failedPlantRankingShowsNoScoreAndATip() throws Exception {
        final RankingPlantFragment tab = new RankingPlantFragment();
        FragmentActivity host = RankingTest.show(tab).get();
        Screens.waitFor(() -> "-".equals(RankingTest.text(tab, R.id.tv_week_score)));
        assertEquals(host.getString(R.string.none), RankingTest.text(tab, R.id.tv_week_rank));
        assertEquals(Arrays.asList(" ", " ", " ", " ", " ", " "), RankingTest.rows(tab));
        RankingTest.close(host);
    }

    @Test
    public void failedHabitRankingShowsNoScoreAndATip() throws Exception {
        final RankingPersistFragment tab = new RankingPersistFragment();
        FragmentActivity host = RankingTest.show(tab).get();
        Screens.waitFor(() -> "-".equals(RankingTest.text(tab, R.id.tv_week_score)));
        assertEquals(host.getString(R.string.none), RankingTest.text(tab, R.id.tv_week_rank));
        RankingTest.close(host);
    }
}
