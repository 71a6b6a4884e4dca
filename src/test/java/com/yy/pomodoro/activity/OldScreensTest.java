/*
 * Opens the older screens one at a time with an explicit intent, as the system would open a
 * declared activity, and checks what they show and start. The tests cover the settings login
 * entry, the seed grid and the titled web screens. They cover the ranking and report fragments
 * hosted on another screen, and the web page's address, script callback and link routing. They
 * also cover the test share screen, the farm's weekly counts and tree images, and the running
 * task's countdown and giving up. Tests that need records log in their own user and plant through
 * Plantings; those with animations pause the Choreographer's frames.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.Plantings;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.FarmElement;
import com.yy.pomodoro.appmodel.jsonresult.Rank;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The older-generation screens, each opened as the system opens a declared activity. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends BackendTest {
    /**
     * Builds the activity from an intent naming its own class and takes it through setup to a
     * created, started, resumed and visible state.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void settingsSendsALoggedOutUserToLoginAndShowsTheQueriedNick() {
        SettingsActivity settings = open(SettingsActivity.class);
        SettingItemView login = (SettingItemView) settings.findViewById(R.id.si_login);
        // No user is logged in, so the entry shows the login prompt instead of a nick.
        assertEquals(settings.getString(R.string.setting_login), login.getValue());
        login.performClick();
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The failed result comes first, and the assertion checks only that the successful
        // result's nick ends up shown.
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
        // LoginVerifyActivity is only checked to open without throwing.
        open(LoginVerifyActivity.class);
    }

    @Test
    public void rankingFragmentPadsToTenAndShowsMyStatus() {
        ChooseSeedActivity host = open(ChooseSeedActivity.class);
        RankingFragment ranking = new RankingFragment();
        // The fragment is added to a running screen, and pending transactions are executed at once
        // so that its view exists before onRanking is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranking).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ArrayList<Rank> ranks = new ArrayList<Rank>();
        Rank first = new Rank();
        first.nick = "Ann";
        first.score = 42;
        ranks.add(first);
        // One rank goes in, and onRanking fills that same list in place up to ten; the status
        // shows rank 3 with the score given as text.
        ranking.onRanking(true, ranks, 3, 25);
        assertEquals(10, ranks.size());
        assertEquals(host.getString(R.string.my_status, 3, "25"),
                ((TextView) ranking.getView().findViewById(R.id.tv_my_status)).getText().toString());
        // With an empty list and a zero score, the status shows the "none" string where the score
        // would be.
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
        // No assertion follows: the test passes if the fragment accepts a first-record time and a
        // week of seven zero counts without throwing.
        report.onWeekSuccessStatistics(new com.yy.pomodoro.util.DateUtils2.WeekRange(0), new int[7]);
    }

    @Test
    public void webPageLoadsItsAddressAndAnswersItsScript() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://act.example/page.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://act.example/page.html", shadowOf(page.webView).getLastLoadedUrl());
        // the page asks whether the user is logged in (no one is) and is called back with 0
        AppModel.INSTANCE.getUserSession().setLoggedIn(false);
        ((WebViewActivity.JsOperation) shadowOf(page.webView).getJavascriptInterface("pomodoro")).checkLoginState("onState");
        // The main looper is idled so that the callback queued by checkLoginState runs before the
        // last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onState('0')", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void webPageHandsAPhoneLinkToThePhoneApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://act.example/call.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // A tel: link is handed to another app with ACTION_VIEW and is not loaded into the page,
        // as the unchanged last URL shows.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "tel:10086");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals("http://act.example/call.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void webPageOpensAnotherSitesLinkInTheBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://act.example/page.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://elsewhere.example/page.html");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/page.html", browser.getDataString());
        assertEquals("http://act.example/page.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void testShareHandsEachButtonsPlatformItsShare() throws Exception {
        // install replaces the platform for this test; restore in the finally block puts it back
        // even when an assertion fails, so later tests see the usual platform.
        TestPlatform weixin = TestPlatform.install(5);
        try {
            TestShareActivity screen = open(TestShareActivity.class);
            screen.findViewById(R.id.rl_weixin).performClick();
            assertEquals(1, weixin.shared.size());
            // The recorded share carries the type passed to install, and the screen itself is
            // recorded as the activity it was shared from.
            assertEquals(5, weixin.shared.get(0).type);
            assertEquals(screen, weixin.sharedFrom.get(0));
        } finally {
            weixin.restore();
        }
    }

    @Test
    public void myFarmShowsTheWeeksCountsAndTrees() throws Exception {
        ShadowChoreographer.setPaused(true);
        Plantings.login(9501);
        // Both plantings are placed on this week's Monday, so they fall inside the week's totals
        // whatever day the test runs.
        long monday = new DateUtils2.WeekRange(System.currentTimeMillis()).getWeekStart();
        Plantings.plant(monday + 8 * Plantings.HOUR, "Study", 1, 2, 0, 50);
        Plantings.plant(monday + 9 * Plantings.HOUR, "Work", 2, 0, 1, 10);
        final MyFarmActivity farm = open(MyFarmActivity.class);
        final TextView success = (TextView) farm.findViewById(R.id.tv_week_success);
        // The counts appear later, so the success count is awaited before the failure count is
        // read.
        Screens.waitFor(() -> success.getText().toString().equals("2"));
        assertEquals("1", ((TextView) farm.findViewById(R.id.tv_week_failure)).getText().toString());
        // The farm view's elements list is read reflectively from the scroll view's first child;
        // only PLANT elements are kept, in list order.
        List<FarmElement> elements = Plantings.field(((ScrollView) farm.findViewById(R.id.scrollview)).getChildAt(0), "elements");
        List<Integer> trees = new ArrayList<Integer>();
        for (FarmElement e : elements) {
            if (e.type == FarmElement.Type.PLANT) {
                trees.add(e.resId);
            }
        }
        // The week's two successes and one failure appear as two success images followed by one
        // failed image.
        assertEquals(Arrays.asList(R.drawable.plant_tomato_success, R.drawable.plant_tomato_success,
                R.drawable.plant_apple_failed), trees);
        farm.findViewById(R.id.btn_report_and_ranking).performClick();
        assertEquals(ReportAndRankingActivity.class.getName(),
                shadowOf(farm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taskScreenCountsDownTheRunningFocusAndGivesUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The task is created before the screen opens, so the screen finds it already running.
        AppModel.INSTANCE.getTaskManager().createTask("Study", 50, 1);
        TaskActivity task = open(TaskActivity.class);
        assertEquals(2, ((ViewGroup) task.findViewById(R.id.view_seed_progress_bar)).getChildCount());
        // After the looper is driven 30 minutes ahead the timer reads 20:00, an expectation tied
        // to the 50 passed to createTask.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("20:00", ((TextView) task.findViewById(R.id.tv_timer)).getText().toString());

        task.findViewById(R.id.btn_give_up).performClick();
        // settle runs after each click so that the confirm dialog is shown, and later the failure
        // state is applied, before either is checked.
        PlantFocusTest.settle(task);
        ConfirmDialog confirm = Screens.shown(task, ConfirmDialog.class);
        confirm.getView().findViewById(R.id.tv_positive).performClick();
        PlantFocusTest.settle(task);
        assertEquals(AppFocusTask.TaskState.FAILURE, AppModel.INSTANCE.getTaskManager().getState());
        assertEquals(task.getString(R.string.failure_message),
                ((TextView) task.findViewById(R.id.tv_result)).getText().toString());
        // Once the user has given up, the give-up button is hidden and the back button finishes
        // the screen.
        assertEquals(View.GONE, task.findViewById(R.id.btn_give_up).getVisibility());
        task.findViewById(R.id.btn_back).performClick();
        assertTrue(task.isFinishing());
    }
}
