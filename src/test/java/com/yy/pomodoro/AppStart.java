/*
 * Each round builds the activity named by the current intent and runs the main looper for a fixed
 * wait. It then prints and draws the decor view and takes the next intent the app started. When
 * nothing was started, it pages through a ViewPager, taps a view inside it, and follows whatever
 * that starts. The walk ends when no intent follows or after start.screens rounds.
 */
package com.yy.pomodoro;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (see README): starts the replacement servers, lets Robolectric create App from the manifest, then
 * starts the launcher activity, or the one named by -Dstart.activity with the extras of -Dstart.extras
 * ("name=value;name:int=1;name:long=2;name:bool=true"), as the system would. It follows the activities each screen
 * starts, prints each screen's class and visible text, and writes a PNG of each into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends BackendTest {
    @Test
    public void start() throws Exception {
        // The planting pages animate their clouds for ever: frames are paused so that idling the clock returns.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // With no activity named, the package's launcher intent is used; if that is null, the
            // loop below never runs.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // The name must be a full class name, because Class.forName resolves it below.
            intent = new Intent().setClassName(app, name);
        }
        addExtras(intent, System.getProperty("start.extras", ""));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Integer.getInteger and Long.getLong read system properties, with defaults of 6 rounds
        // and 2000 ms of looper time per screen.
        int screens = Integer.getInteger("start.screens", 6);
        long waitMs = Long.getLong("start.wait", 2000L);
        for (int i = 1; intent != null && i <= screens; i++) {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // idleFor advances the looper clock by waitMs and runs what falls due in that span, so
            // delayed posts such as timers can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + i + ": " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            printText(root);
            File png = new File(dir, i + "-" + type.getSimpleName() + ".png");
            writePng(root, png);
            System.out.println("   picture: " + png.getPath());
            // getNextStartedActivity removes and returns the oldest started intent. Each round
            // follows one intent, and any others come out in later rounds.
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                intent = pageThrough(app, root, dir, i, waitMs);
            }
        }
    }

    /**
     * A screen that started nothing by itself and shows pages (the guide) is paged through as a user swipes, a PNG
     * of each page, and its last page is tapped; returns what that starts.
     */
    private static Intent pageThrough(Application app, View root, File dir, int screen, long waitMs) throws Exception {
        // Without a pager, or with a pager that has no adapter, the screen leads nowhere and the
        // walk ends.
        ViewPager pager = findPager(root);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        int count = pager.getAdapter().getCount();
        // Paging starts after the current page; a pager already on its last page is not moved.
        for (int page = pager.getCurrentItem() + 1; page < count; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
            // Page pictures are numbered from one, so screen 1 at page index 2 writes 1-page3.png.
            writePng(root, new File(dir, screen + "-page" + (page + 1) + ".png"));
            System.out.println("   page " + (page + 1) + " of " + count);
        }
        // Only the children the pager currently holds are searched, and the walk stops after the
        // first click.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View clickable = findClickable(pager.getChildAt(i));
            if (clickable != null) {
                clickable.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
                break;
            }
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Searches depth-first in child order and returns the first ViewPager found, or null.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findClickable(View view) {
        // Tests for an attached listener, not the clickable flag, and checks the view itself
        // before its children.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pairs are split on ';' and on their first '=', so a value may itself contain '='. A pair
     * with no '=', or starting with one, is skipped, which covers the empty spec. The key is
     * trimmed, the value is not. "n:int=1" puts int 1 under "n", and a malformed number throws.
     */
    private static void addExtras(Intent intent, String spec) {
        for (String pair : spec.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private static void printText(View view) {
        // isShown needs this view and every ancestor to be visible, so a hidden subtree prints
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // A view that was never laid out has width or height 0, and Math.max keeps the bitmap at
        // least 1×1.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first gives transparent parts of the window a solid background in the
        // picture.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
