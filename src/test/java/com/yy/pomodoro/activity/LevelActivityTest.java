/*
 * Logs in a test user, records plantings, waits until the backend reports them as uploaded, and
 * only then opens the level and farm-level screens to check the figures they show. Each test uses
 * its own user id, so the backend's counts for one test stay apart from the other's.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.Plantings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's level comes from the score the backend counts from the uploaded plants; the farm's rewards from the trees. */
@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest extends BackendTest {
    /**
     * Returns a TextView's text as a plain String so it can be compared with equals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void levelAndScoreComeFromTheBackend() throws Exception {
        Plantings.login(9301);
        Plantings.plant(System.currentTimeMillis() - 3600000L, "Work", 1, 5, 0, 125);
        // The screen is opened only once the backend counts five successes for this user, because
        // the figures it shows come from the backend and not from the local records.
        Plantings.uploaded(() -> backend.api.successCounts(9301).getOrDefault(1, 0) == 5);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class);
        final Activity level = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        // Five trees are 5 points: level 1 (20 * i * (i + 4) above the score), 95 points to level 2.
        Screens.waitFor(() -> text(level, R.id.tv_score_now).equals("5.0"));
        // With i = 1 the formula gives 20 * 1 * 5 = 100 points for level 2; 100 minus the 5 held
        // leaves 95.
        assertEquals("95.0", text(level, R.id.tv_score_need));
        assertEquals("1", text(level, R.id.tv_level));
        // The level picture is identified by the drawable resource it was created from.
        assertEquals(R.drawable.level1,
                shadowOf(((ImageView) level.findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void farmRewardsCountTheTrees() throws Exception {
        Plantings.login(9302);
        Plantings.plant(System.currentTimeMillis() - 3600000L, "Work", 1, 40, 0, 1000);
        Plantings.uploaded(() -> backend.api.successCounts(9302).getOrDefault(1, 0) == 40);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FarmLevelActivity.class);
        Activity farmLevel = Robolectric.buildActivity(FarmLevelActivity.class, intent).setup().get();
        // These figures are checked straight after setup with no wait, once the upload of the 40
        // trees for user 9302 has been confirmed.
        assertEquals(farmLevel.getString(R.string.reward_remain_times, 60), text(farmLevel, R.id.tv_farm_level1));
        assertEquals(farmLevel.getString(R.string.reward_remain_times, 960), text(farmLevel, R.id.tv_farm_level2));
        assertEquals(farmLevel.getString(R.string.farm_upgrade_prompt3, 6000), text(farmLevel, R.id.tv_farm_level3_tip));
    }
}
