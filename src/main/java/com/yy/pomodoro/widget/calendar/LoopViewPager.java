/*
 * Turns a fixed list of views into a pager that scrolls in both directions without end. The
 * adapter reports Integer.MAX_VALUE pages and maps each page index onto the list by index modulo
 * list size, and setItems starts far from 0. Page-change callbacks are translated to those real
 * indexes before reaching the registered PageChangeListener. Direction limits from setBounds are
 * applied both in scrollTo and in onTouchEvent, and setSwipeEnabled turns off both touch handling
 * and scrolling. setItems must run before any view getter is used, since toRealPosition throws on
 * an empty list.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * a viewpager that support infinite scroll
 * <p/>
 * Rules using this list:
 * 1. use setBounds(boolean, boolean) to enable scroll in bound
 * 2. you should not get current page position using getCurrentItem
 * 3. you should get current view by using getCurrentView
 */
public class LoopViewPager<T extends View> extends android.support.v4.view.ViewPager {

    private PageAdapter adapter;

    /**
     * allowNext permits moving to the following page, and allowPrev permits moving to the
     * preceding one.
     */
    private boolean allowNext = true;
    private boolean allowPrev = true;
    /**
     * When true, the next scrollTo skips the direction check, so the scroll that follows a bounds
     * change is applied even if it runs against the new limits.
     */
    private boolean pendingBounds = false;

    private boolean swipeEnabled = true;

    private PageChangeListener pageListener;
    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null) {
                pageListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageListener != null) {
                pageListener.onPageSelected(toRealPosition(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        initAdapter();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    public final void setItems(List<T> items) {
        // After the views are stored, the jump to page size * 3000 (9000 for three items, and 9000
        // % 3 = 0) puts the first shown page on item 0 with thousands of pages on either side.
        adapter.setItems(items);

        //start far from position 0 so the pages can loop in both directions
        setCurrentItem(items.size() * 3000);

        // The internal listener is attached only after that jump, so the starting move is not
        // reported to pageListener.
        setOnPageChangeListener(internalPageListener);
    }

    public final T getItem(int pos) {
        // Takes a real index from 0 to size - 1, not a pager position.
        if (pos < 0 || pos >= adapter.items.size()) {
            throw new IllegalArgumentException("view out of view list's array");
        }

        return adapter.items.get(pos);
    }

    public final T getCurrentView() {
        // getCurrentItem is a position in the huge virtual range, so it is reduced to a list index
        // first.
        return getItem(toRealPosition(getCurrentItem()));
    }

    public final T getPreviousView() {
        return getItem(toRealPosition(getCurrentItem() - 1));
    }

    public final T getNextView() {
        return getItem(toRealPosition(getCurrentItem() + 1));
    }

    public final void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    private void initAdapter() {
        adapter = new PageAdapter();
        setAdapter(adapter);
    }

    private int toRealPosition(int position) {
        if (adapter.items.size() == 0) {
            throw new IllegalArgumentException("loop view list should not be empty");
        }

        // Maps a virtual page to a list index; for example, page 9001 with three items gives 1.
        return position % adapter.items.size();
    }

    public final void setBounds(boolean allowNext, boolean allowPrev) {
        this.allowNext = allowNext;
        this.allowPrev = allowPrev;

        //the next scrollTo is applied without the bound check
        pendingBounds = true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While swiping is disabled, every scroll request is dropped.
        if (swipeEnabled) {
            int origX = this.getScrollX();

            if (pendingBounds) {
                pendingBounds = false;
                super.scrollTo(x, y);
            } else {
                // A smaller x moves toward the previous page and a larger x toward the next page.
                // A blocked direction leaves the scroll position unchanged.
                if ((x < origX && !allowPrev) || (x > origX && !allowNext)) {
                    return;
                }

                super.scrollTo(x, y);
            }
        }
    }

    /**
     * X of the last touch point used to judge drag direction.
     */
    float lastTouchX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //record the first finger position
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                float curX = event.getX();
                // A finger moving right drags toward the previous page, and moving left drags
                // toward the next page. Allowed moves go straight to ViewPager without updating
                // lastTouchX, so later moves are still compared with the down point.
                if (lastTouchX < curX) {
                    if (allowPrev) {
                        return super.onTouchEvent(event);
                    }
                } else if (curX < lastTouchX) {
                    if (allowNext) {
                        return super.onTouchEvent(event);
                    }
                }

                // Blocked moves are consumed here and are not passed to ViewPager.
                lastTouchX = curX;
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    public final void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    private final class PageAdapter extends PagerAdapter {

        private List<T> items;

        private PageAdapter() {
            items = new ArrayList<T>();
        }

        public final void setItems(List<T> itemViews) {
            if (itemViews != null) {
                items.clear();
                items.addAll(itemViews);
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getCount() {
            // Any non-empty list reports Integer.MAX_VALUE pages, which makes the loop effectively
            // endless.
            return items == null || items.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Each real view backs many virtual positions, so it is detached from its current
            // parent before being added again.
            View view = items.get(toRealPosition(position));
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view);

            return view;
        }

        /**
         * Pages are left in the container when ViewPager drops them; instantiateItem moves a view
         * when that view is needed again.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

}
