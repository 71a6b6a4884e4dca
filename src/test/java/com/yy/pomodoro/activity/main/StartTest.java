/*
 * Drives the app's start from SplashActivity to GuideActivity to MainActivity, then the main
 * screen's sliding menu, back handling, banner picture and intent routing. It uses Robolectric
 * with native graphics. Choreographer frames are paused before each test, so animations move only
 * when frames() idles the main looper in 16 ms steps and draws the decor view. The menu's open and
 * closed checks rely on this. launch() runs the splash and returns the intent it started, taking
 * it off the shadow application's queue.
 */
package com.yy.pomodoro.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.GuideActivity;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.activity.SplashActivity;
import com.yy.pomodoro.activity.calendar.CalendarFragment;
import com.yy.pomodoro.activity.habit.MyHabitFragment;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.widget.SlidingPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The start: splash, the guide on the first run only, and the main screen with its side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BackendTest {
    /** Frames come as the test's clock moves (the clouds of the planting page animate for ever). */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The panel settles as the display draws it: a second of frames. */
    private static void frames(Activity activity) {
        // A 1×1 bitmap is enough, because only the draw pass matters. Sixty 16 ms steps come to
        // 960 ms of clock.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Pending transactions run first, so the fragment that a click or intent just switched in is
     * the one found in fl_content.
     */
    private static Fragment content(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static Intent launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Moves the main looper two seconds so the splash's delayed step runs. The splash must
        // then be finishing and must have started GuideActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        return guide;
    }

    @Test
    public void launcherPagesThroughTheGuideOnceAndLandsOnTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch(app)).setup().get();
        // Null means the guide on its first run started nothing and is showing its pages.
        assertNull(shadowOf(app).getNextStartedActivity());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Five pages. Stepping to pages 1 to 4, with frames after each, makes the pager build the
        // last page.
        assertEquals(5, pager.getAdapter().getCount());
        frames(guide);
        for (int i = 1; i < 5; i++) {
            pager.setCurrentItem(i);
            frames(guide);
        }
        // Picks the guide image that has a click listener. If none has one, last stays null and
        // the click throws.
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.iv_guide);
            if (image.hasOnClickListeners()) {
                last = image;
            }
        }
        last.performClick();
        assertTrue(guide.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The settings' home page is the calendar until the user picks another.
        assertTrue(content(mainActivity) instanceof CalendarFragment);

        // The second start goes straight on to the main screen.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launch(app)).setup().get();
        // The second launch's guide finishes at once and starts MainActivity, so the first run's
        // state was kept.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuSwitchesToEachPageAndBackGoesHomeThenLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SlidingPanelLayout panel = (SlidingPanelLayout) main.findViewById(R.id.spl_main);
        // A parallel array with pages: clicking items[i] must close the panel and show pages[i].
        int[] items = {R.id.ll_home, R.id.ll_persist, R.id.ll_my_farm, R.id.ll_ranking, R.id.ll_setting, R.id.ll_calendar};
        Class<?>[] pages = {MainFragment.class, MyHabitFragment.class, MyFarmFragment.class, RankingFragment.class,
                SettingsFragment.class, CalendarFragment.class};
        frames(main);
        for (int i = 0; i < items.length; i++) {
            main.toggleMenu();
            frames(main);
            assertTrue(panel.isOpen());
            main.findViewById(items[i]).performClick();
            frames(main);
            assertFalse(panel.isOpen());
            assertEquals(pages[i], content(main).getClass());
        }

        // Opens Settings, then reopens the menu. The first back only closes the panel, the second
        // goes to the Calendar home, and the third finishes the activity.
        main.toggleMenu();
        frames(main);
        main.findViewById(R.id.ll_setting).performClick();
        frames(main);
        main.toggleMenu();
        frames(main);
        main.onBackPressed();
        frames(main);
        assertFalse(panel.isOpen());
        assertTrue(content(main) instanceof SettingsFragment);
        main.onBackPressed();
        assertTrue(content(main) instanceof CalendarFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theOpenedMenuShowsTheBannerPictureTheEventServerNames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banners = (ViewPager) main.findViewById(R.id.banner_act_view_pager);
        frames(main);
        main.toggleMenu();
        // Each poll draws frames so the banner pager lays out and loads its image. The poll
        // succeeds once the first child has a drawable.
        Screens.waitFor(() -> {
            frames(main);
            return banners.getChildCount() > 0 && ((ImageView) banners.getChildAt(0)).getDrawable() != null;
        });
        View decor = main.getWindow().getDecorView();
        // Renders the whole window and samples the pixel at the banner's centre in window
        // coordinates.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        banners.getLocationInWindow(at);
        // stubs/data/act/img/focus_week.png, the picture banner.json names
        assertEquals(Color.rgb(0xF0, 0xA0, 0x30),
                screen.getPixel(at[0] + banners.getWidth() / 2, at[1] + banners.getHeight() / 2));
    }

    @Test
    public void pushAndNotificationsOpenTheirPage() {
        Application app = RuntimeEnvironment.getApplication();
        // A push intent with homeIndex 2 opens the habit page.
        Intent push = new Intent(app, MainActivity.class).putExtra("from", "mipush").putExtra("homeIndex", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        assertTrue(content(controller.get()) instanceof MyHabitFragment);

        EventInfo event = new EventInfo();
        event.time = 1400000000000L;
        // newIntent reaches the running activity. NotificationType 3 with an EventInfo switches to
        // the calendar and passes event.time as its "Time" argument.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("NotificationType", 3).putExtra("eventInfo", event));
        Fragment calendar = content(controller.get());
        assertTrue(calendar instanceof CalendarFragment);
        assertEquals(event.time, calendar.getArguments().getLong("Time"));

        // NotificationType 1 switches back to the habit page.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("NotificationType", 1));
        assertTrue(content(controller.get()) instanceof MyHabitFragment);
    }
}
