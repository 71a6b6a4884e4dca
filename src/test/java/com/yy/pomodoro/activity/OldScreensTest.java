package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.yy.pomodoro.Backend;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.jsonresult.Rank;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older-generation screens, each opened as the system opens a declared activity. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private static Backend backend;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void settingsSendsALoggedOutUserToLoginAndShowsTheQueriedNick() {
        SettingsActivity settings = open(SettingsActivity.class);
        SettingItemView login = (SettingItemView) settings.findViewById(R.id.si_login);
        assertEquals(settings.getString(R.string.setting_login), login.getValue());
        login.performClick();
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.onQueryNickResult(false, "nobody");
        settings.onQueryNickResult(true, "Tom");
        assertEquals("Tom", login.getValue());
    }

    @Test
    public void chooseSeedAndTheWebPagesShowTheirScreens() {
        GridView seeds = (GridView) open(ChooseSeedActivity.class).findViewById(R.id.gv_seeds);
        assertEquals(3, seeds.getAdapter().getCount());
        UpdatePasswordActivity password = open(UpdatePasswordActivity.class);
        assertEquals(password.getString(R.string.find_passwrod),
                ((TextView) password.findViewById(R.id.tb_title).findViewById(R.id.tv_title)).getText().toString());
        PhoneRegisterActivity register = open(PhoneRegisterActivity.class);
        assertEquals(register.getString(R.string.register_account),
                ((TextView) register.findViewById(R.id.tb_title).findViewById(R.id.tv_title)).getText().toString());
        open(LoginVerifyActivity.class);
    }

    @Test
    public void rankingFragmentPadsToTenAndShowsMyStatus() {
        ChooseSeedActivity host = open(ChooseSeedActivity.class);
        RankingFragment ranking = new RankingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranking).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ArrayList<Rank> ranks = new ArrayList<Rank>();
        Rank first = new Rank();
        first.nick = "Ann";
        first.score = 42;
        ranks.add(first);
        ranking.onRanking(true, ranks, 3, 25);
        assertEquals(10, ranks.size());
        assertEquals(host.getString(R.string.my_status, 3, "25"),
                ((TextView) ranking.getView().findViewById(R.id.tv_my_status)).getText().toString());
        ranking.onRanking(true, new ArrayList<Rank>(), 0, 0);
        assertEquals(host.getString(R.string.my_status, 0, host.getString(R.string.none)),
                ((TextView) ranking.getView().findViewById(R.id.tv_my_status)).getText().toString());
    }

    @Test
    public void reportFragmentOpensOnItsWeek() {
        ChooseSeedActivity host = open(ChooseSeedActivity.class);
        ReportFragment report = new ReportFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        report.onFirstRecordTime(System.currentTimeMillis());
        report.onWeekSuccessStatistics(new com.yy.pomodoro.util.DateUtils2.WeekRange(0), new int[7]);
    }

    @Test
    public void testShareHandsEachButtonsPlatformItsShare() throws Exception {
        TestPlatform weixin = TestPlatform.install(5);
        try {
            TestShareActivity screen = open(TestShareActivity.class);
            screen.findViewById(R.id.rl_weixin).performClick();
            assertEquals(1, weixin.shared.size());
            assertEquals(5, weixin.shared.get(0).type);
            assertEquals(screen, weixin.sharedFrom.get(0));
        } finally {
            weixin.restore();
        }
    }
}
