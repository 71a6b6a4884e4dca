/*
 * Checks WheelView's current-item rules and touch scrolling over ten items, "00" to "09". setUp
 * lays the wheel out 200 wide at a height it picks itself. It records each change as "old>new" and
 * each scroll start and end, the end with the item the wheel stopped on. drag feeds slow touch
 * events and then idles the main looper, so the wheel finishes settling before the lists are
 * checked.
 */
package com.yy.pomodoro.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yy.pomodoro.widget.wheel.adapter.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private WheelView wheel;
    private ArrayWheelAdapter<String> adapter;
    /**
     * Filled by the listeners in order, so tests can compare whole sequences.
     */
    private final List<String> changes = new ArrayList<String>();
    private final List<String> scrolls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            items.add(String.format("%02d", i));
        }
        adapter = new ArrayWheelAdapter<String>(activity, items);
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                scrolls.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                scrolls.add("end@" + w.getCurrentItem());
            }
        });
        // The height is left unspecified so the wheel measures its own; the tests derive item
        // height from it.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
    }

    @Test
    public void setCurrentItemTellsListenersAndIgnoresIndexesOutsideTheItems() {
        wheel.setCurrentItem(3);
        // Setting the same item again adds no change, and 10 and -1 lie outside indexes 0 to 9, so
        // only "0>3" is recorded.
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(10);
        wheel.setCurrentItem(-1);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(Arrays.asList("0>3"), changes);
    }

    @Test
    public void draggingUpByTwoAndAHalfItemsSettlesTwoItemsOnAndStopsAtTheEnd() {
        // A fifth of the measured height is taken as one item.
        int itemHeight = wheel.getMeasuredHeight() / 5;
        // The drag is two items and a third upwards; with an item of 50 pixels that is -(100 + 16)
        // = -116, and the wheel settles on item 2 with one change per item passed.
        drag(wheel.getMeasuredHeight() / 2, -(itemHeight * 2 + itemHeight / 3));
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(Arrays.asList("0>1", "1>2"), changes);
        assertEquals(Arrays.asList("start", "end@2"), scrolls);

        // a long drag past the last item stops on it
        drag(wheel.getMeasuredHeight() / 2, -itemHeight * 30);
        assertEquals(9, wheel.getCurrentItem());
    }

    @Test
    public void refreshAfterTheItemsShrinkMovesTheCurrentItemOntoTheLastOne() {
        wheel.setCurrentItem(8);
        adapter.replaceItems(Arrays.asList("a", "b", "c"));
        // After the items shrink to three, refresh moves current item 8 onto index 2, the last
        // one.
        wheel.refresh(true);
        assertEquals(2, wheel.getCurrentItem());
    }

    /** Slow drag in small steps (no fling), then let the wheel settle. */
    private void drag(int startY, int dy) {
        long down = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, startY, 0));
        // Moves are about 5 pixels apart, so dy = -116 gives 23 steps; keeping at least one step
        // stops dy * i / steps from dividing by zero when |dy| is under 5.
        int steps = Math.max(1, Math.abs(dy) / 5);
        long t = down;
        for (int i = 1; i <= steps; i++) {
            t += 100;
            wheel.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, 100, startY + dy * i / steps, 0));
        }
        // Holding at the end for 500 ms before lifting keeps the release velocity near zero, so
        // the wheel does not fling.
        t += 500;
        wheel.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, 100, startY + dy, 0));
        wheel.onTouchEvent(MotionEvent.obtain(down, t + 100, MotionEvent.ACTION_UP, 100, startY + dy, 0));
        // Two seconds of looper time let the settling scroll finish and fire onScrollingFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
