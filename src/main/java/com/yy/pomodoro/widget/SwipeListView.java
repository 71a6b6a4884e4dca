package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yy.pomodoro.R;

/**
 * ListView subclass that provides the swipe functionality
 */
public class SwipeListView extends ListView {

    // Touch states
    private static final int TOUCH_STATE_REST = 0;
    /**
     * Set by checkInMoving once horizontal movement passes the slop. From then on every
     * intercepted event goes to touchHandler, and only resetTouchState() clears this state.
     */
    private static final int TOUCH_STATE_SCROLL_X = 1;
    /**
     * Set when vertical movement passes the slop. The list then intercepts the gesture so it can
     * scroll itself.
     */
    private static final int TOUCH_STATE_SCROLL_Y = 2;

    // Internal listener for common swipe events
    private SwipeListViewListener swipeListener;

    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;

    // Indicates the states of touch. View as an Enum
    private int touchState = TOUCH_STATE_REST;

    // Resources ids
    int frontViewId = 0;
    /**
     * Both ids are non-zero once initAttributes returns, because it throws otherwise.
     */
    int backViewId = 0;

    // Private variables for touch control
    private float downX;
    /**
     * Anchor point of the current gesture. It is moved to the latest point whenever checkInMoving
     * changes state.
     */
    private float downY;

    /**
     * Owns the swipe behaviour and is installed as both the touch and the scroll listener.
     * Replacing either listener from outside disconnects it.
     */
    private SwipeTouchHandler touchHandler;

    /**
     * @param context
     *            Context
     * @param attrs
     *            Attributes
     */
    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * @param context
     *            Context
     * @param attrs
     *            Attributes
     * @param defStyleAttr
     *            The attribute for defining styles
     */
    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Init ListView attributes
     *
     */
    private void initAttributes(AttributeSet attrs) {
        // These defaults apply when attrs is null or an attribute is absent.
        int swipeMode = SwipeTouchHandler.SWIPE_MODE_BOTH;
        boolean swipeOpenOnLongPress = true;
        boolean swipeCloseAllItemsWhenMoveList = true;
        long swipeAnimationTime = 0;
        float swipeOffsetRight = 0;
        float swipeOffsetLeft = 0;
        int swipeDrawableChecked = 0;
        int swipeDrawableUnchecked = 0;
        int swipeActionLeft = 0;
        int swipeActionRight = 0;
        float swipeLeftEdgeWidth = 0;
        if (attrs != null) {
            TypedArray styled = getContext().obtainStyledAttributes(attrs,
                    R.styleable.SwipeListView);
            swipeMode = styled.getInt(R.styleable.SwipeListView_swipeMode, SwipeTouchHandler.SWIPE_MODE_BOTH);
            swipeActionLeft = styled.getInt(R.styleable.SwipeListView_swipeActionLeft, 0);
            swipeActionRight = styled.getInt(R.styleable.SwipeListView_swipeActionRight, 0);
            swipeOffsetRight = styled.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
            swipeOffsetLeft = styled.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
            swipeLeftEdgeWidth = styled.getDimension(R.styleable.SwipeListView_swipeLeftEdgeWidth, 0);
            swipeOpenOnLongPress = styled.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
            swipeAnimationTime = styled
                    .getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
            swipeCloseAllItemsWhenMoveList = styled.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList,
                    true);
            swipeDrawableChecked = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableChecked, 0);
            swipeDrawableUnchecked = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableUnchecked, 0);
            frontViewId = styled.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
            backViewId = styled.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
            styled.recycle();
        }

        // Falls back to ids named swipelist_frontview and swipelist_backview. If either is still
        // unresolved, construction fails with a RuntimeException.
        if (frontViewId == 0 || backViewId == 0) {
            frontViewId = getContext().getResources().getIdentifier(
                    "swipelist_frontview", "id", getContext().getPackageName());
            backViewId = getContext().getResources().getIdentifier(
                    "swipelist_backview", "id", getContext().getPackageName());
            if (frontViewId == 0 || backViewId == 0) {
                throw new RuntimeException(String.format(
                        "You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers",
                        "swipelist_frontview", "swipelist_backview"));
            }
        }

        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        touchHandler = new SwipeTouchHandler(this, frontViewId, backViewId);

        // Only a positive duration is passed on, so zero or a missing attribute leaves the
        // handler's own duration in place.
        if (swipeAnimationTime > 0) {
            touchHandler.setAnimationTime(swipeAnimationTime);
        }
        touchHandler.setOffsetLeft(swipeOffsetLeft);
        touchHandler.setOffsetRight(swipeOffsetRight);
        touchHandler.setLeftBehavior(swipeActionLeft);
        touchHandler.setRightBehavior(swipeActionRight);
        touchHandler.setLeftEdgeWidth(swipeLeftEdgeWidth);
        touchHandler.setSwipeMode(swipeMode);
        touchHandler
                .setSwipeCloseAllItemsWhenMoveList(swipeCloseAllItemsWhenMoveList);
        touchHandler.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
        touchHandler.setSwipeDrawableChecked(swipeDrawableChecked);
        touchHandler.setSwipeDrawableUnchecked(swipeDrawableUnchecked);
        setOnTouchListener(touchHandler);
        setOnScrollListener(touchHandler.getScrollListener());
    }

    /**
     * Set offset on right for open mode
     * 
     * @param offsetRight
     *            offset
     */
    public final void setOffsetRight(float offsetRight) {
        touchHandler.setOffsetRight(offsetRight);
    }

    public final void closeAllItems() {
        touchHandler.resetItems();
    }

    public final void resetSwipeItems() {
        touchHandler.resetItems();
    }

    /**
     * Sets the swipe mode (0 none, 1 both sides, as the swipeMode attribute)
     */
    public final void setSwipeMode(int swipeMode) {
        touchHandler.setSwipeMode(swipeMode);
    }

    /**
     * Slides the row at the position out and reports it to onDismiss
     */
    public final void dismiss(int position) {
        touchHandler.dismiss(position);
    }

    /**
     * Set offset on left for open mode
     * 
     * @param offsetLeft
     *            offset
     */
    public final void setOffsetLeft(float offsetLeft) {
        touchHandler.setOffsetLeft(offsetLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final float x = ev.getX();
        final float y = ev.getY();

        boolean intercept = true;
        // When the list is disabled or swiping is off, ListView handles the event as usual.
        if (!isEnabled() || !touchHandler.isSwipeEnabled()) {
            intercept = super.onInterceptTouchEvent(ev);
        } else if (touchState == TOUCH_STATE_SCROLL_X) {
            intercept = touchHandler.onTouch(this, ev);
        } else {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // super still sees the down so ListView can track a later scroll. Returning false
                // lets the row's children receive the touch.
                super.onInterceptTouchEvent(ev);
                touchHandler.onTouch(this, ev);
                touchState = TOUCH_STATE_REST;
                downX = x;
                downY = y;
                intercept = false;
                break;
            case MotionEvent.ACTION_UP:
                touchHandler.onTouch(this, ev);
                // The release is intercepted only if the gesture had become a vertical scroll.
                intercept = touchState == TOUCH_STATE_SCROLL_Y;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                intercept = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkInMoving(x, y);
                // A horizontal swipe is not intercepted here. The following events take the
                // SCROLL_X branch instead.
                intercept = touchState == TOUCH_STATE_SCROLL_Y;
                break;
            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;
            }
        }

        return intercept;
    }

    /**
     * @param x
     *            Touch X
     * @param y
     *            Touch Y
     */
    private void checkInMoving(float x, float y) {
        // Differences are truncated to int before the compare. With a slop of 16, a move of 16.9
        // px does not count, but 17 px does.
        final int xDiff = (int) Math.abs(x - downX);
        final int yDiff = (int) Math.abs(y - downY);

        final int touchSlop = this.touchSlop;
        boolean xMoved = xDiff > touchSlop;
        boolean yMoved = yDiff > touchSlop;

        if (xMoved) {
            touchState = TOUCH_STATE_SCROLL_X;
            downX = x;
            downY = y;
        }

        // This is checked after x, so a diagonal move past the slop on both axes ends as SCROLL_Y.
        if (yMoved) {
            touchState = TOUCH_STATE_SCROLL_Y;
            downX = x;
            downY = y;
        }
    }

    /**
     * Set the row offset that needed for the actions
     * 
     * @param rightWidth
     *            how far a row must be dragged to the right to open
     * @param leftWidth
     *            how far a row must be dragged to the left to open
     */
    public final void setRowOffsets(int rightWidth, int leftWidth) {
        if (touchHandler != null) {
            touchHandler.setRowOffsets(rightWidth, leftWidth);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The handler's cached positions are cleared whenever the adapter or its data changes,
        // since old positions may refer to other rows.
        touchHandler.resetPositions();
        // adapter must be non-null here.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyListChanged();
                touchHandler.resetPositions();
            }
        });
    }

    /**
     * Closes the opened row at the position with its animation
     * 
     * @param position
     *            the position of the row (its callers pass the row's position)
     */
    public final void closeAnimate(int position) {
        touchHandler.closeAnimate(position);
    }

    /**
     * Notify the dismiss
     * 
     * @param dismissPositions
     *            The position to dismiss
     */
    protected final void notifyDismiss(final int[] dismissPositions) {
        if (swipeListener != null) {
            swipeListener.onDismiss(dismissPositions);
        }
    }

    /**
     * @param position
     *            The position of current item calculated
     * @param action
     *            Current action of the item on position
     * @param right
     *            Define if action if to right
     */
    protected final void notifyStartOpen(final int position, final int action,
            final boolean right) {
        // Callbacks are skipped when no listener is set or the position is
        // ListView.INVALID_POSITION.
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onStartOpen(position, action, right);
        }
    }

    /**
     * @param position
     *            Position
     * @param right
     *            Open to right
     */
    protected final void notifyStartClose(final int position,
            final boolean right) {
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onStartClose(position, right);
        }
    }

    /**
     * @param position
     *            The position of current item calculated
     */
    protected final void notifyClickFrontView(final int position) {
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onClickFrontView(position);
        }
    }

    /**
     * @param position
     *            The position of current item calculated
     */
    protected final void notifyClickBackView(final int position) {
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onClickBackView(position);
        }
    }

    /**
     * @param position
     *            Current position
     * @param toEnd
     *            If associate with toEnd
     */
    protected final void notifyOpened(final int position, final boolean toEnd) {
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onOpened(position, toEnd);
        }
    }

    /**
     * @param position
     *            Current position
     * @param fromRight
     *            If associate with fromRight
     */
    protected final void notifyClosed(final int position,
            final boolean fromRight) {
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onClosed(position, fromRight);
        }
    }

    /**
     * Notifies onChoiceChanged in {@link SwipeListViewListener}
     * 
     * @param position
     *            Position of the item
     * @param selected
     *            If item is selected or not
     */
    protected final void notifyChoiceChanged(final int position,
            final boolean selected) {
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onChoiceChanged(position, selected);
        }
    }

    /**
     * Start choice
     */
    protected final void notifyChoiceStarted() {
        if (swipeListener != null) {
            swipeListener.onChoiceStarted();
        }
    }

    /**
     * Finish choice
     */
    protected final void notifyChoiceEnded() {
        if (swipeListener != null) {
            swipeListener.onChoiceEnded();
        }
    }

    /**
     * First item
     */
    protected final void notifyFirstListItem() {
        if (swipeListener != null) {
            swipeListener.onFirstListItem();
        }
    }

    /**
     * Last item
     */
    protected final void notifyLastListItem() {
        if (swipeListener != null) {
            swipeListener.onLastListItem();
        }
    }

    /**
     * list changed
     */
    protected final void notifyListChanged() {
        if (swipeListener != null) {
            swipeListener.onListChanged();
        }
    }

    /**
     * Notifies listener onMove
     * 
     * @param position
     *            Current position
     * @param x
     *            Current moving x
     */
    protected final void notifyMove(final int position, final float x) {
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeListener.onMove(position, x);
        }
    }

    /**
     * Notifies listener changeSwipeMode
     * 
     * @param position
     *            Position
     * @return int Swipe mode
     */
    protected final int notifyChangeSwipeMode(final int position) {
        // Returns -1 when no listener is set or the position is invalid.
        int swipeMode = -1;
        if (swipeListener != null && position != ListView.INVALID_POSITION) {
            swipeMode = swipeListener.onChangeSwipeMode(position);
        }
        return swipeMode;
    }

    /**
     * Sets the swipe listener
     * 
     * @param swipeListener
     *            SwipeListViewListener
     */
    public final void setSwipeListener(
            final SwipeListViewListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Resets scrolling
     */
    public final void resetTouchState() {
        touchState = TOUCH_STATE_REST;
    }

}
