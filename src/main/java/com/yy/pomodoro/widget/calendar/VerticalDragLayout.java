/*
 * A vertical layout that lets a bottom child be dragged up over a top child, with the top child
 * following it, and that reports taps on the bottom child as row indexes. The two child ids come
 * from required XML attributes and are turned into views in onFinishInflate. Touch events go to a
 * ViewDragHelper for dragging and to a GestureDetector for taps. On release, the bottom view snaps
 * either collapsed at bottomOffset, which disables scrolling in the top view, or expanded directly
 * below the full top view. The top child must be a LoopCalendarView, because the release handler
 * casts it.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.yy.pomodoro.R;

public class VerticalDragLayout extends LinearLayout {

    private ViewDragHelper dragHelper;

    private GestureDetector gestureDetector;

    /**
     * Both start true and are checked when a drag is captured.
     */
    private boolean topDraggable = true;
    private boolean bottomDraggable = true;

    private View topView;
    private View bottomView;

    /**
     * Lowest drag top for the top view. bottomOffset plays the same role for the bottom view and
     * is also the top edge of the collapsed position.
     */
    private int topOffset = 160;
    private int bottomOffset = 60;

    /**
     * Resource ids read from XML in the constructor. A missing attribute throws there.
     */
    private int topViewId, bottomViewId;

    private OnItemTapListener tapListener;

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private Context context;

        public GestureListener(Context context) {
            this.context = context;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Reports to the tap listener which row of the bottom view was tapped.
         *
         * @param e The down motion event.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector confirms a single tap only after the double-tap window has passed,
            // so a double tap does not report a row.
            if (tapListener != null) {
                tapListener.onClick(getEventPosition((int) e.getX(), (int) e.getY()));
            }
            return true;
        }

        /**
         * Notified when a double-tap occurs.
         *
         * @param e The down motion event of the first tap of the double-tap.
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
    }

    public VerticalDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // Both child ids are required, and a missing one fails construction with
        // IllegalArgumentException.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalDragLayout, defStyle,
                0);
        topViewId = typedArray.getResourceId(R.styleable.VerticalDragLayout_dragTopView, 0);
        if (topViewId == 0) {
            throw new IllegalArgumentException("no top view");
        }

        bottomViewId = typedArray.getResourceId(R.styleable.VerticalDragLayout_dragBottomView, 0);
        if (bottomViewId == 0) {
            throw new IllegalArgumentException("no bottom view");
        }

        // The TypedArray must be recycled after its values have been read.
        typedArray.recycle();
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        // Replaces the default 60 with one fifth of the calendar height. For example, a 300 px
        // calendar gives a collapsed top of 60 px.
        bottomOffset = (int) getResources().getDimension(R.dimen.calendar_height) / 5;

        gestureDetector = new GestureDetector(context, new GestureListener(context));
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation finishes, so the ids are resolved here rather
        // than in the constructor.
        topView = findViewById(topViewId);
        if (topView == null) {
            throw new IllegalArgumentException("top view is null");
        }
        bottomView = findViewById(bottomViewId);
        if (bottomView == null) {
            throw new IllegalArgumentException("bottom view is null");
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Either child can be captured when its flag is set. Any other child is never dragged.
            return view == topView && topDraggable || view == bottomView && bottomDraggable;
        }

        @Override
        public int clampViewPositionVertical(View view, int top, int dy) {
            // Clamps the dragged view's top between paddingTop plus its offset and the point where
            // its bottom meets the layout's bottom. For example, with no padding, bottomOffset 60,
            // a layout height of 800 and a view height of 500, top stays within 60 to 300.
            final int topBound = getPaddingTop() + (view == topView ? topOffset : bottomOffset);
            final int bottomBound = getHeight() - view.getHeight();
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == bottomView) {
                // Keeps the top view's bottom edge on the bottom view's top edge, so the two move
                // as one.
                topView.layout(0, top - topView.getHeight(), topView.getWidth(), top);
            }
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        /**
         * Called when a child view is no longer being dragged. This method
         * is called when a child being dragged has been released.
         *
         *
         * @param releasedChild The captured child view now being released
         * @param xvel horizontal release velocity
         * @param yvel vertical release velocity
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == bottomView) {
                // up
                if (yvel < 0.0f) {
                    // Collapsed: the bottom view sits at bottomOffset and the top view is laid out
                    // above it, mostly off the top edge.
                    int top = bottomOffset;
                    topView.layout(0, top - topView.getHeight(), topView.getWidth(), top);
                    bottomView.layout(0, top, bottomView.getWidth(),
                            top + bottomView.getHeight());
                    ((LoopCalendarView) topView).setScrollEnabled(false);
                } else {
                    // Expanded: the top view returns to 0, and the bottom view starts at the top
                    // view's height.
                    topView.layout(0, 0, topView.getWidth(), topView.getHeight());
                    bottomView.layout(0, topView.getHeight(), bottomView.getWidth(),
                            topView.getHeight() + bottomView.getHeight());
                    ((LoopCalendarView) topView).setScrollEnabled(true);
                }
            }
            super.onViewReleased(releasedChild, xvel, yvel);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return super.getViewVerticalDragRange(child);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feeds every event to the drag helper before the tap detector. Exceptions from the tap
        // detector are ignored.
        dragHelper.processTouchEvent(event);
        try {
            gestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            // not handle
        }
        // Returning true keeps this layout receiving the rest of each gesture.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        boolean handle = false;
        // On up or cancel, the current drag is dropped and the event is not intercepted, so
        // children receive the release. Otherwise the drag helper decides whether a drag has
        // started.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            handle = false;
        } else {
            handle = dragHelper.shouldInterceptTouchEvent(event);
        }
        return handle;
    }

    /**
     * Only the vertical coordinate is used. y is relative to this layout, so adding the layout's
     * screen top gives a screen y. Subtracting the bottom view's screen top gives the offset into
     * the bottom view, which is divided by the row height. For example, a layout at 100, a bottom
     * view at 400, a tap at y 350 and 40 px rows give (450 - 400) / 40 = 1.
     */
    private int getEventPosition(int x, int y) {
        if (bottomView == null) {
            return -1;
        }

        int[] location = new int[2];

        // get child(bottom view) position on screen
        bottomView.getLocationOnScreen(location);

        int[] pLocation = new int[2];

        // get bottom layout location on screen
        getLocationOnScreen(pLocation);

        int eventHeight = (int) getResources().getDimension(R.dimen.event_child_height);

        // get actual y coordinate
        y += pLocation[1];

        // Integer division truncates toward zero, so a tap less than one row above the bottom view
        // also yields 0.
        return (y - location[1]) / eventHeight;
    }

    public static interface OnItemTapListener {
        public void onClick(int position);
    }
}
