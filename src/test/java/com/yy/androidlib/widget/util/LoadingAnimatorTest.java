/*
 * Covers LoadingAnimator, which hosts a pull-to-refresh list and shows it only once its adapter
 * has rows. It also covers PullToRefreshListView's pull gesture. Touch events go straight to
 * onTouchEvent, with distances scaled by display density. A short pull must do nothing, while a
 * long pull must call the listener once and enter the refreshing state. Pulls are then ignored
 * until onRefreshComplete.
 */
package com.yy.androidlib.widget.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshBase;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoadingAnimatorTest {

    /**
     * A minimal adapter: one new TextView per item, with no view reuse.
     */
    static final class Rows extends BaseListAdapter<String> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            android.widget.TextView t = new android.widget.TextView(parent.getContext());
            t.setText(getItem(position));
            return t;
        }
    }

    @Test
    public void listShowsOnlyOnceRowsArriveAndEmptyStateGivesWayToThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingAnimator animator = new LoadingAnimator(activity);
        activity.setContentView(animator);
        Rows rows = new Rows();
        // attachAdapter returns the list it created for the adapter, and that list starts
        // invisible while the adapter is empty.
        PullToRefreshListView list = (PullToRefreshListView) animator.attachAdapter(rows);
        assertEquals(View.INVISIBLE, list.getVisibility());

        animator.showEmpty();
        // The empty state does not reveal the list either.
        assertEquals(View.INVISIBLE, list.getVisibility());

        // Setting items must reach the animator, which then shows the list; the inner ListView
        // should count the two rows.
        rows.setItems(new ArrayList<String>(Arrays.asList("first", "second")));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getRefreshableView().getCount());
    }

    @Test
    public void pullingDownFarEnoughAsksForARefreshOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        activity.setContentView(list);
        final int[] refreshes = {0};
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh() {
                refreshes[0]++;
            }
        });
        // Pull distances are given in dp and multiplied by density, so the pixel distances follow
        // the screen density.
        float density = activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 30 dp pull is expected to fall short of the refresh threshold.
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + 30 * density, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + 30 * density, 0));
        assertEquals(0, refreshes[0]);

        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 200 dp pull is expected to pass the threshold, which fires the listener once.
        list.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 10 + 200 * density, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10 + 200 * density, 0));
        assertEquals(1, refreshes[0]);
        assertEquals(true, list.isRefreshing());

        // while refreshing another pull is ignored, until the refresh completes
        list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // This pull has no MOVE between DOWN and UP.
        list.onTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 10, 10 + 200 * density, 0));
        assertEquals(1, refreshes[0]);
        // Completing the refresh clears the refreshing state.
        list.onRefreshComplete();
        assertEquals(false, list.isRefreshing());
    }
}
