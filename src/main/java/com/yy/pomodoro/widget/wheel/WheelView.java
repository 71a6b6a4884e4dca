/*
 * Shows a picker whose item views come from a WheelViewAdapter and sit in an itemsLayout that is
 * never attached to the view tree, so this view measures, lays out and draws it by hand.
 * buildItems refills that layout with the items around currentItem. onMeasure takes the row height
 * from the tallest of them, and onDraw moves the whole column by scrollingOffset so the current
 * item sits in the middle band. Drags feed pixel deltas straight into doScroll, while a fling or
 * settle runs a Scroller that animationHandler steps every FRAME_DELAY ms. Both paths share
 * scrollingOffset, currentItem and the scrolling flag; a fling that runs out is followed by
 * settle, which ends in finishScrolling.
 */
package com.yy.pomodoro.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: shows the adapter's items around the current one, which sits in the
 * middle band. Dragging or flinging moves the items; when the wheel stops it settles on the item
 * nearest the middle. Items outside the adapter's range show the adapter's empty item.
 */
public class WheelView extends View {

    /**
     * Default number of rows the measured height holds, as itemHeight times this count.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Milliseconds the settle animation takes to bring the nearest item into the middle band.
     */
    private static final int SETTLE_DURATION = 300;
    /**
     * Message kinds for animationHandler: when the scroller runs out, MSG_SCROLL (a fling) goes on
     * to settle and MSG_SETTLE ends the scrolling.
     */
    private static final int MSG_SCROLL = 0;
    private static final int MSG_SETTLE = 1;
    /** Milliseconds between two steps of a fling or settle. */
    private static final int FRAME_DELAY = 10;
    /** Tag of the empty views that keep the place of items the adapter gave no view for. */
    private static final Object PLACEHOLDER = new Object();

    private WheelViewAdapter viewAdapter;
    /**
     * Index shown in the middle band; setCurrentItem rejects indices outside the adapter's range,
     * and refresh pulls it back to the last item when the count shrinks.
     */
    private int currentItem = 0;
    /**
     * Rows the height is sized for; it also sets how many item views buildItems makes,
     * visibleItems / 2 + 1 on each side of the current one.
     */
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Row height in pixels, taken from the tallest item view in onMeasure and kept when a later
     * measure yields 0; while it is 0 nothing is drawn and doScroll ignores moves.
     */
    private int itemHeight = 0;

    /** Pixels the items are moved down from their resting place (positive: earlier items come in). */
    private int scrollingOffset;
    /**
     * True from the first movement of a drag, fling or settle until finishScrolling, so the start
     * and end listeners are each told once per scroll.
     */
    private boolean scrolling;
    /**
     * The scroller's Y at the last animation step; reset to 0 before each fling and settle because
     * both start the scroller at 0, so each step applies only the difference.
     */
    private int lastScrollY;
    /**
     * Touch Y up to which moves have been applied; advanced by the whole-pixel delta only, so a
     * fraction of a pixel carries over to the next move.
     */
    private float lastTouchY;

    /**
     * Holds the item views in rows; created on the first buildItems and never added as a child, so
     * this view measures, lays out and draws it itself.
     */
    private LinearLayout itemsLayout;
    /**
     * Adapter index of itemsLayout's first child, negative when the window starts above item 0;
     * buildItems uses it to tell which old views showed real items.
     */
    private int firstShownItem;
    /**
     * Views of real items taken back from itemsLayout and handed to the adapter again as
     * convertView; cleared when the adapter is set or refresh clears caches.
     */
    private final List<View> cachedItems = new LinkedList<View>();
    /**
     * Views that getEmptyItem returned, kept apart so an empty view is never handed to getItem.
     */
    private final List<View> cachedEmptyItems = new LinkedList<View>();

    /**
     * Listeners are called on a copy of these lists, so a listener may add or remove listeners
     * while it is being told.
     */
    private final List<WheelChangeListener> changingListeners = new LinkedList<WheelChangeListener>();
    private final List<WheelScrollListener> scrollingListeners = new LinkedList<WheelScrollListener>();

    /**
     * Paints the two lines above and below the middle band.
     */
    private final Paint centerPaint = new Paint();
    private Scroller scroller;
    private GestureDetector gestureDetector;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        centerPaint.setColor(Color.parseColor("#3cbbd4"));
        centerPaint.setStrokeWidth(2);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Taking the down event lets the detector follow the gesture through to a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Flings from 0 with the finger's vertical speed and no bounds; doScroll, not the
                // scroller, stops the wheel at the first and last item.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                // The first step runs at once; animationHandler then reposts itself until the
                // fling ends and settles afterwards.
                animationHandler.sendEmptyMessage(MSG_SCROLL);
                return true;
            }
        });
    }

    public final WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /** Shows the adapter's items; setting the adapter again redraws them from the adapter. */
    public final void setViewAdapter(WheelViewAdapter adapter) {
        this.viewAdapter = adapter;
        // Clearing the caches keeps views made by an earlier adapter from being handed to this
        // one.
        refresh(true);
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners. An index outside the
     * adapter's items is ignored.
     */
    public final void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Only a real change resets the offset and tells the listeners; setting the same index
        // does nothing.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // The offset is relative to the current item, so it restarts at 0; doScroll saves and
            // restores it around this call.
            scrollingOffset = 0;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public final void setVisibleItems(int count) {
        // requestLayout makes onMeasure size the height again for the new count.
        visibleItems = count;
        requestLayout();
    }

    public final void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public final void removeChangingListener(WheelChangeListener listener) {
        changingListeners.remove(listener);
    }

    public final void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public final void removeScrollingListener(WheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /**
     * Redraws the items from the adapter, after its items have changed. With clearCaches the item
     * views are made anew. A current item beyond the new item count moves to the last item.
     */
    public final void refresh(boolean clearCaches) {
        if (clearCaches) {
            cachedItems.clear();
            cachedEmptyItems.clear();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollingOffset = 0;
        }
        // After the adapter shrinks, e.g. from 10 items to 4 with currentItem 7, the current item
        // becomes 3; with no items it is left as it is.
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0 && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = viewAdapter.getItemsCount() - 1;
        }
        // The next measure and layout rebuild the item views through buildItems.
        requestLayout();
        invalidate();
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (WheelChangeListener listener : new LinkedList<WheelChangeListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (WheelScrollListener listener : new LinkedList<WheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (WheelScrollListener listener : new LinkedList<WheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    // ---- items ----

    /** Fills itemsLayout with the views of the items shown around the current one. */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // return the old views to the caches
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View view = itemsLayout.getChildAt(i);
            // Views are cached by what they showed, using the old firstShownItem, before it is
            // recomputed below.
            int index = firstShownItem + i;
            if (view.getTag() == PLACEHOLDER) {
                // made here, not by the adapter: never handed back to it
                continue;
            } else if (isValidItemIndex(index)) {
                cachedItems.add(view);
            } else {
                cachedEmptyItems.add(view);
            }
        }
        // Each call rebuilds the window from scratch: every view comes from the adapter again,
        // given a cached view to reuse.
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // One row beyond the visible half on each side: with 5 visible items half is 3 and 7 views
        // are built, so a row is ready as soon as a scroll brings it in.
        int half = visibleItems / 2 + 1;
        // Whole rows held in scrollingOffset move the window; a positive offset shows earlier
        // items, hence the minus below.
        int shift = itemHeight > 0 ? scrollingOffset / itemHeight : 0;
        // With currentItem 0 and half 3 the window runs from -3 to 3, and rows -3 to -1 get empty
        // items.
        firstShownItem = currentItem - half - shift;
        int last = currentItem + half - shift;
        for (int index = firstShownItem; index <= last; index++) {
            View view;
            if (isValidItemIndex(index)) {
                view = viewAdapter.getItem(index, pop(cachedItems), itemsLayout);
            } else {
                view = viewAdapter.getEmptyItem(pop(cachedEmptyItems), itemsLayout);
            }
            if (view == null) {
                // an adapter without empty items: keep the place free
                view = new View(getContext());
                view.setTag(PLACEHOLDER);
            }
            // A view can have only one parent and addView throws if it still has one, so a view
            // still attached elsewhere is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Takes the oldest cached view, or null so the adapter makes a new one.
     */
    private static View pop(List<View> cache) {
        return cache.isEmpty() ? null : cache.remove(0);
    }

    private boolean isValidItemIndex(int index) {
        return viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount();
    }

    /**
     * Meaningful only after itemsLayout has been measured.
     */
    private int measureItemHeight() {
        int height = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            height = Math.max(height, itemsLayout.getChildAt(i).getMeasuredHeight());
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The items must exist before the row height can be taken from them.
        buildItems();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Items get at most the offered width and an unlimited height, so each reports its natural
        // height.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
        itemsLayout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredItemHeight = measureItemHeight();
        // A window of only placeholders measures 0; the last known height is kept instead.
        if (measuredItemHeight > 0) {
            itemHeight = measuredItemHeight;
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // E.g. rows of 40 px, 5 visible and 8 px padding top and bottom ask for 216 px.
        int wanted = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems(right - left);
    }

    private void layoutItems(int width) {
        // Rebuilt here too, since currentItem and scrollingOffset may have changed since the last
        // measure.
        buildItems();
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            // Each row is forced to exactly itemHeight, so row i starts at i * itemHeight as
            // onDraw assumes.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        itemsLayout.layout(0, 0, width, itemHeight * itemsLayout.getChildCount());
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).layout(0, i * itemHeight, width, (i + 1) * itemHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also avoids dividing by itemHeight before a measure has found it.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
            return;
        }
        // doScroll only invalidates, so the window is rebuilt around the current item on every
        // draw.
        layoutItems(getWidth());
        int center = getHeight() / 2;
        // the current item's top is half an item above the middle, moved by the scroll
        int shift = scrollingOffset / itemHeight;
        int currentTop = center - itemHeight / 2 + scrollingOffset - shift * itemHeight;
        int index = currentItem - shift;
        // With height 200, rows of 40, offset 15 and firstShownItem three rows above the current
        // item, currentTop is 100 - 20 + 15 = 95 and the column starts at 95 - 120 = -25, so the
        // current row sits 15 px below the band.
        int layoutTop = currentTop - (index - firstShownItem) * itemHeight;
        canvas.save();
        canvas.translate(0, layoutTop);
        itemsLayout.draw(canvas);
        canvas.restore();
        // the middle band
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, centerPaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, centerPaint);
    }

    // ---- scrolling ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed, so they do not reach views below while the wheel has nothing
        // to scroll.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling or settle so the finger takes over at the current
                // offset.
                scroller.forceFinished(true);
                animationHandler.removeMessages(MSG_SCROLL);
                animationHandler.removeMessages(MSG_SETTLE);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // E.g. moving from 100 to 102.7 gives a delta of 2 and lastTouchY 102, so the 0.7
                // counts on the next move.
                int delta = (int) (y - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    lastTouchY += delta;
                }
                break;
            default:
                break;
        }
        // On release with no fling the wheel settles now; after a fling the detector returns true
        // and animationHandler settles when the fling runs out, unless the scroller has already
        // finished.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            settle();
        } else if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /**
     * Moves the items by delta pixels (positive: down). Each whole item passed changes the current
     * item; at the first and last item the wheel goes no further.
     */
    final void doScroll(int delta) {
        // Guards the divisions below until a row height is known.
        if (itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int count = viewAdapter.getItemsCount();
        // Integer division counts whole rows passed, truncating toward zero: rows of 40 and an
        // offset of -95 pass -2, so pos is currentItem + 2.
        int itemsPassed = scrollingOffset / itemHeight;
        int pos = currentItem - itemsPassed;
        // At the ends only the rows up to the first or last item count: with currentItem 1 and
        // offset 95, pos -1 becomes 0 and one row is passed.
        if (pos < 0) {
            itemsPassed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            itemsPassed = currentItem - count + 1;
            pos = count - 1;
        }
        // setCurrentItem resets scrollingOffset, so the offset is saved here and the remainder is
        // computed from it.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        // Continuing the example, 95 - 40 = 55, which the check below caps at 20 for rows of 40.
        scrollingOffset = offset - itemsPassed * itemHeight;
        // no moving past the ends by more than half an item
        if (pos == 0 && scrollingOffset > itemHeight / 2) {
            scrollingOffset = itemHeight / 2;
        } else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
            scrollingOffset = -itemHeight / 2;
        }
    }

    /** Brings the nearest item to the middle, then tells the scrolling listeners the wheel stopped. */
    private void settle() {
        // An offset beyond half a row goes on to the neighbouring row: with rows of 40 an offset
        // of 25 becomes -15, the scroller moves 15 px down and doScroll passes one row to the
        // earlier item; an offset of 15 is simply scrolled back.
        int offset = scrollingOffset;
        if (Math.abs(offset) > itemHeight / 2) {
            offset += offset < 0 ? itemHeight : -itemHeight;
        }
        if (offset != 0 && itemHeight > 0) {
            lastScrollY = 0;
            // The scroller runs from 0 by -offset, so its steps add up to exactly the distance
            // needed.
            scroller.startScroll(0, 0, 0, -offset, SETTLE_DURATION);
            animationHandler.sendEmptyMessage(MSG_SETTLE);
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        // The wheel rests with the current item exactly in the band.
        scrollingOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            notifyScrollingListenersAboutEnd();
        }
    }

    /**
     * Runs on the main thread, where the view may be changed; each message advances the scroller,
     * applies the change since the previous step through doScroll and reposts the same kind after
     * FRAME_DELAY until the scroller is done.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                startScrolling();
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
            } else if (msg.what == MSG_SCROLL) {
                settle();
            } else {
                finishScrolling();
            }
        }
    };
}
