/*
 * Checks SwipeListView's swipe logic with touch events built by hand on a 480x800 list of two
 * rows. A listener records each start, open and close as a string, in the order they happen. The
 * front view's translationX shows where the row came to rest. The drag helper sends a down event,
 * ten moves and an up event, then runs the main looper so the settle animation finishes before the
 * assertions.
 */
package com.yy.pomodoro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.yy.pomodoro.R;

/** The habit list's swipe rules: a drag past the action width opens the row to that side, a short one springs back. */
@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {
    /**
     * Each test builds a new list in setUp.
     */
    private SwipeListView list;
    /**
     * The listener calls, in order, as strings such as "start 0 right", so one assertion can
     * compare the whole sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeListView(activity, Robolectric.buildAttributeSet().build());
        // Each row is a FrameLayout 100 px tall, holding a back view and a front view with the ids
        // the list looks for. The drags at y=50 therefore land on the first row.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] {"a", "b"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout row = new FrameLayout(parent.getContext());
                View back = new View(parent.getContext());
                back.setId(R.id.swipelist_backview);
                View front = new View(parent.getContext());
                front.setId(R.id.swipelist_frontview);
                row.addView(back, new FrameLayout.LayoutParams(-1, 100));
                row.addView(front, new FrameLayout.LayoutParams(-1, 100));
                return row;
            }
        });
        // These offsets set where an opened row stops. Open to the right, it rests at 480 - 100 =
        // 380. Open to the left, it rests at -(480 - 200) = -280.
        list.setOffsetRight(100);
        list.setOffsetLeft(200);
        // These are the per-row widths. With them, drags of 260 to the right and 150 to the left
        // open the row, and a drag of 60 to the left does not.
        list.setRowOffsets(200, 100);
        list.setSwipeListener(new SwipeListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
                events.add("start " + position + " " + (right ? "right" : "left"));
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                events.add("opened " + position + " " + (toRight ? "right" : "left"));
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                events.add("closed " + position);
            }
        });
        // The list is measured and laid out at 480x800 by hand, so its rows exist as children and
        // the row width used in the open positions is 480.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A slow horizontal drag on the first row from x=40 by dx, then release. */
    private void drag(float dx) {
        // Every event gets its own time, 100 ms after the one before. Each move advances dx/10, so
        // a drag of 260 moves 26 px per step.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 50, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            t += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40 + dx * i / steps, 50, 0));
        }
        t += 100;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40 + dx, 50, 0));
        // One second of looper time lets the open or spring-back animation reach its end before
        // translationX is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View front() {
        // This is the first visible row's front view. Its translationX shows whether the row is
        // open and to which side.
        return list.getChildAt(0).findViewById(R.id.swipelist_frontview);
    }

    @Test
    public void dragPastTheActionWidthOpensToThatSide() {
        drag(260);
        // The drag reports the start and then the open, both to the right.
        assertEquals("[start 0 right, opened 0 right]", events.toString());
        // open to the right: the row's width less the right offset
        assertEquals(380f, front().getTranslationX(), 0.5f);

        // the row closes again when the list closes it (the list screen does after a punch)
        list.closeAnimate(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the close animation, the front view is back at 0 and the listener was told.
        assertEquals(0f, front().getTranslationX(), 0.5f);
        assertTrue(events.contains("closed 0"));
    }

    @Test
    public void shortDragSpringsBackWithoutOpening() {
        // A drag of 60 to the left still reports a start, but no open, and the row springs back to
        // 0.
        drag(-60);
        assertEquals("[start 0 left]", events.toString());
        assertEquals(0f, front().getTranslationX(), 0.5f);

        events.clear();
        // Clearing the events first means this assertion sees only the second drag.
        drag(-150);
        assertEquals("[start 0 left, opened 0 left]", events.toString());
        assertEquals(-280f, front().getTranslationX(), 0.5f);
    }
}
