/*
 * Keeps each gesture's state in fields: set on the down, grown on the moves, and cleared by
 * endGesture on the up or cancel. The opened, openedRight and checked sets outlive gestures and
 * are updated only when a slide animation ends, so during a slide they still hold the row's
 * earlier state. On the move the handler decides whether a drag becomes a swipe and clamps the
 * front view to one side. On the up it chooses open or closed from the fling speed or the distance
 * dragged. The scroll listener pauses swiping while the list is dragged and can close every open
 * row.
 */
package com.yy.pomodoro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Touch logic of SwipeListView: a row's front view follows a horizontal drag and, when released past
 * the action width (or flung), slides open to the right or the left to show the back view, or closes
 * again. Installed by SwipeListView as its touch and scroll listener; reports through the list's
 * notify methods.
 */
final class SwipeTouchHandler implements View.OnTouchListener {

    /** swipeMode values (attr swipeMode). */
    static final int SWIPE_MODE_NONE = 0;
    static final int SWIPE_MODE_BOTH = 1;
    static final int SWIPE_MODE_RIGHT = 2;
    static final int SWIPE_MODE_LEFT = 3;

    /** swipeActionLeft/Right values. */
    static final int SWIPE_ACTION_REVEAL = 0;
    static final int SWIPE_ACTION_DISMISS = 1;
    static final int SWIPE_ACTION_CHOICE = 2;
    static final int SWIPE_ACTION_NONE = 3;

    private final SwipeListView listView;
    private final int frontViewId;
    private final int backViewId;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private long animationTime;
    /**
     * The part of the row left showing when it is open to the left; openWidth subtracts it from
     * the row width.
     */
    private float leftOffset;
    private float rightOffset;
    /**
     * Drag distance needed to open a row; zero or less means half the row width in onUp.
     */
    private int leftActionWidth;
    private int rightActionWidth;
    private int leftBehavior = SWIPE_ACTION_REVEAL;
    private int rightBehavior = SWIPE_ACTION_REVEAL;
    /**
     * onDown ignores a down whose x is less than this.
     */
    private float leftEdgeWidth;
    private int swipeMode = SWIPE_MODE_BOTH;
    private boolean closeAllItemsWhenMoveList = true;
    private boolean openOnLongPress = true;
    private int drawableChecked;
    private int drawableUnchecked;

    /** Positions whose row is open, and which of them opened to the right. */
    private final Set<Integer> opened = new HashSet<Integer>();
    /**
     * Each position here is also in opened: it is added only together with opened, and every
     * removal from opened also removes it.
     */
    private final Set<Integer> openedRight = new HashSet<Integer>();
    /**
     * Positions marked by choice swipes; toggleChecked adds or removes one per released choice
     * swipe.
     */
    private final Set<Integer> checked = new HashSet<Integer>();

    /**
     * True while the list is touch-scrolling; onScroll reports reaching the first or last item
     * only then.
     */
    private boolean listMoving;
    /**
     * Set for the same scroll state; while true, onDown and onMove refuse to start a swipe.
     */
    private boolean paused;

    // the gesture in progress
    private int downPosition = ListView.INVALID_POSITION;
    private View frontView;
    private View backView;
    private float downX;
    private float startTranslation;
    private boolean swiping;
    private boolean swipingRight;
    /**
     * Behavior of the side being swiped: rightBehavior or leftBehavior.
     */
    private int currentAction;
    private VelocityTracker velocityTracker;
    /**
     * Pending long-press open, posted on the down and removed once a swipe starts or the gesture
     * ends.
     */
    private Runnable longPress;

    SwipeTouchHandler(SwipeListView listView, int frontViewId, int backViewId) {
        this.listView = listView;
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // Four times the system minimum, so only a clearly fast flick counts as a fling in onUp.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The system short animation time, until setAnimationTime replaces it.
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    void setOffsetLeft(float offsetLeft) {
        this.leftOffset = offsetLeft;
    }

    void setOffsetRight(float offsetRight) {
        this.rightOffset = offsetRight;
    }

    void setLeftBehavior(int behavior) {
        this.leftBehavior = behavior;
    }

    void setRightBehavior(int behavior) {
        this.rightBehavior = behavior;
    }

    void setLeftEdgeWidth(float width) {
        this.leftEdgeWidth = width;
    }

    void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    void setSwipeCloseAllItemsWhenMoveList(boolean close) {
        this.closeAllItemsWhenMoveList = close;
    }

    void setSwipeOpenOnLongPress(boolean open) {
        this.openOnLongPress = open;
    }

    void setSwipeDrawableChecked(int resId) {
        this.drawableChecked = resId;
    }

    void setSwipeDrawableUnchecked(int resId) {
        this.drawableUnchecked = resId;
    }

    /** How far a row must be dragged to the right, and to the left, to open on release. */
    void setRowOffsets(int rightWidth, int leftWidth) {
        this.rightActionWidth = rightWidth;
        this.leftActionWidth = leftWidth;
    }

    boolean isSwipeEnabled() {
        return swipeMode != SWIPE_MODE_NONE;
    }

    /** Forgets the open and checked rows (the adapter's positions changed). */
    void resetPositions() {
        opened.clear();
        openedRight.clear();
        checked.clear();
    }

    /** Closes every open row. */
    void resetItems() {
        // Iterates over a copy because closeAnimate removes positions from opened when their row
        // is off screen, which would break iteration over opened itself.
        for (Integer position : new HashSet<Integer>(opened)) {
            closeAnimate(position);
        }
    }

    /** Closes the row at the position with the slide animation, if it is open. */
    void closeAnimate(int position) {
        if (!opened.contains(position)) {
            return;
        }
        View row = rowAt(position);
        // The row has scrolled away, so there is no view to slide; its open state is just
        // forgotten.
        if (row == null) {
            opened.remove(position);
            openedRight.remove(position);
            return;
        }
        View front = row.findViewById(frontViewId);
        if (front != null) {
            // Slides back toward the side it opened to; animateTo with open false removes the
            // position and reports the close when it ends.
            animateTo(front, position, false, openedRight.contains(position));
        }
    }

    /** Slides the row at the position out, if it is shown. */
    void dismiss(int position) {
        View row = rowAt(position);
        View front = row == null ? null : row.findViewById(frontViewId);
        if (front != null) {
            dismissAnimate(front, position);
        }
    }

    AbsListView.OnScrollListener getScrollListener() {
        // Each call gives a new listener with its own atTop and atBottom.
        return new AbsListView.OnScrollListener() {
            private boolean atTop;
            private boolean atBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; a fling that follows does not.
                paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
                if (paused && closeAllItemsWhenMoveList) {
                    resetItems();
                }
                if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    listMoving = false;
                    listView.resetTouchState();
                } else {
                    listMoving = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean top = firstVisibleItem == 0;
                // An empty list never counts as at the bottom. Example: first 10, visible 5, total
                // 15 gives bottom.
                boolean bottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // Reports only when the top is newly reached during a touch scroll, so repeated
                // onScroll calls at the top report once.
                if (top && !atTop && listMoving) {
                    listView.notifyFirstListItem();
                }
                if (bottom && !atBottom && listMoving) {
                    listView.notifyLastListItem();
                }
                atTop = top;
                atBottom = bottom;
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With swipe mode NONE every touch is left to the list.
        if (!isSwipeEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
                return onUp(event);
            case MotionEvent.ACTION_CANCEL:
                // Slides the front view back to where the gesture began: open if the row was open,
                // else closed.
                cancelLongPress();
                if (swiping && frontView != null) {
                    animateTo(frontView, downPosition, opened.contains(downPosition), swipingRight);
                }
                endGesture();
                return false;
            default:
                return false;
        }
    }

    private boolean onDown(MotionEvent event) {
        // Clears anything left from a gesture that ended without an up or cancel.
        endGesture();
        if (paused || event.getX() < leftEdgeWidth) {
            return false;
        }
        int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
        View row = rowAt(position);
        // pointToPosition may give INVALID_POSITION, for which rowAt returns null; rows the
        // adapter disables are not swiped.
        if (row == null || !listView.getAdapter().isEnabled(position)) {
            return false;
        }
        downPosition = position;
        frontView = row.findViewById(frontViewId);
        backView = row.findViewById(backViewId);
        if (frontView == null) {
            downPosition = ListView.INVALID_POSITION;
            return false;
        }
        final int clickPosition = position;
        // Set again on each down so a click reports the position under this touch.
        frontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.notifyClickFrontView(clickPosition);
            }
        });
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.notifyClickBackView(clickPosition);
                }
            });
        }
        // Raw screen x, the same measure onMove subtracts from.
        downX = event.getRawX();
        startTranslation = frontView.getTranslationX();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        // Only a closed row opens on a long press.
        if (openOnLongPress && !opened.contains(position)) {
            longPress = new Runnable() {
                @Override
                public void run() {
                    // Runs only if no swipe started and the same gesture is still on this row.
                    if (!swiping && downPosition == clickPosition && frontView != null) {
                        int mode = listView.notifyChangeSwipeMode(clickPosition);
                        if (mode < 0) {
                            mode = swipeMode;
                        }
                        // Only RIGHT mode opens to the right; BOTH and LEFT open to the left.
                        boolean right = mode == SWIPE_MODE_RIGHT;
                        int action = right ? rightBehavior : leftBehavior;
                        if (mode == SWIPE_MODE_NONE || action == SWIPE_ACTION_NONE) {
                            return;
                        }
                        listView.notifyStartOpen(clickPosition, action, right);
                        animateTo(frontView, clickPosition, true, right);
                        frontView.setPressed(false);
                    }
                }
            };
            listView.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        }
        // Returns false so the down still reaches the list for clicks and scrolling.
        return false;
    }

    private boolean onMove(MotionEvent event) {
        if (velocityTracker == null || frontView == null || paused) {
            return false;
        }
        velocityTracker.addMovement(event);
        float deltaX = event.getRawX() - downX;
        if (!swiping) {
            // Movement within the touch slop is not yet a swipe: with slop 16, a drag of 10 px
            // returns false.
            if (Math.abs(deltaX) <= slop) {
                return false;
            }
            boolean right = deltaX > 0;
            // The listener may choose a mode per row; a negative result, as SwipeListener gives,
            // keeps swipeMode.
            int mode = listView.notifyChangeSwipeMode(downPosition);
            if (mode < 0) {
                mode = swipeMode;
            }
            boolean isOpen = opened.contains(downPosition);
            // an open row may always be dragged back towards closed
            boolean closing = isOpen && right != openedRight.contains(downPosition);
            // Allowed are closing an open row or opening a closed row in a direction the mode
            // permits; an open row dragged further open is refused. Example: mode LEFT, closed
            // row, drag right is refused.
            if (!closing && (mode == SWIPE_MODE_NONE || (mode == SWIPE_MODE_LEFT && right)
                    || (mode == SWIPE_MODE_RIGHT && !right) || isOpen)) {
                return false;
            }
            cancelLongPress();
            swiping = true;
            // An open row keeps the side it opened to, so the clamp below keeps it on that side.
            swipingRight = isOpen ? openedRight.contains(downPosition) : right;
            currentAction = swipingRight ? rightBehavior : leftBehavior;
            // A side with no action never starts a swipe.
            if (currentAction == SWIPE_ACTION_NONE) {
                swiping = false;
                return false;
            }
            if (!isOpen) {
                listView.notifyStartOpen(downPosition, currentAction, swipingRight);
            } else {
                listView.notifyStartClose(downPosition, swipingRight);
            }
            // Keeps parent views from taking the rest of the drag.
            listView.requestDisallowInterceptTouchEvent(true);
            frontView.setPressed(false);
            // A cancel to the front view ends its pressed state so no click fires after the swipe.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            frontView.onTouchEvent(cancel);
            cancel.recycle();
            // Hidden during a choice drag; toggleChecked or endGesture shows it again.
            if (currentAction == SWIPE_ACTION_CHOICE && backView != null) {
                backView.setVisibility(View.GONE);
            }
        }
        // Measured from where the view started, so an open row moves from its open place. Example:
        // open left at -400, drag right 100 gives -300.
        float x = startTranslation + deltaX;
        // the front view never crosses to the other side of its closed position
        if (swipingRight) {
            // Example: width 480, rightOffset 80 gives openWidth 400; x 450 becomes 400 and x -20
            // becomes 0.
            x = Math.max(0, Math.min(x, openWidth(true)));
        } else {
            x = Math.min(0, Math.max(x, -openWidth(false)));
        }
        if (currentAction == SWIPE_ACTION_DISMISS) {
            // A dismiss swipe fades with distance: 240 px on a 480 px row gives alpha 0.5.
            frontView.setAlpha(Math.max(0f, 1f - Math.abs(x) / rowWidth()));
        }
        frontView.setTranslationX(x);
        listView.notifyMove(downPosition, x);
        return true;
    }

    private boolean onUp(MotionEvent event) {
        cancelLongPress();
        if (!swiping || frontView == null) {
            endGesture();
            return false;
        }
        velocityTracker.addMovement(event);
        // Pixels per second, capped at the system maximum.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        float velocityX = velocityTracker.getXVelocity();
        float travelled = Math.abs(frontView.getTranslationX());
        boolean wasOpen = opened.contains(downPosition);
        // A fling counts only toward the new state: opening right or closing a left-open row needs
        // positive velocity, opening left or closing a right-open row negative.
        boolean fling = Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (swipingRight != wasOpen);
        int actionWidth = swipingRight ? rightActionWidth : leftActionWidth;
        if (actionWidth <= 0) {
            actionWidth = rowWidth() / 2;
        }
        boolean open;
        if (wasOpen) {
            // An open row closes on a fling or when dragged back more than half the action width.
            // Example: openWidth 400, actionWidth 200, travelled 250 means 150 back, over 100, so
            // it closes.
            open = !(fling || openWidth(swipingRight) - travelled > actionWidth / 2);
        } else {
            // Example: actionWidth 200, travelled 200 opens.
            open = fling || travelled >= actionWidth;
        }
        // Kept locally because endGesture clears frontView before the animation ends.
        int position = downPosition;
        View front = frontView;
        // A choice swipe never stays open; open only decides whether the check toggles.
        if (currentAction == SWIPE_ACTION_CHOICE) {
            if (open) {
                toggleChecked(position, front);
            }
            animateTo(front, position, false, swipingRight);
        } else if (currentAction == SWIPE_ACTION_DISMISS && open) {
            dismissAnimate(front, position);
        } else {
            animateTo(front, position, open, swipingRight);
        }
        // endGesture also resets the list's touch state, since this gesture was a swipe.
        endGesture();
        return true;
    }

    private void toggleChecked(int position, View front) {
        boolean wasEmpty = checked.isEmpty();
        // add returns false when the position was already checked, which turns this into an
        // uncheck.
        boolean nowChecked = checked.add(position);
        if (!nowChecked) {
            checked.remove(position);
        }
        // Choice starts with the first check and ends once the set is empty again.
        if (wasEmpty && nowChecked) {
            listView.notifyChoiceStarted();
        }
        int res = nowChecked ? drawableChecked : drawableUnchecked;
        // A resource of 0 is unset and leaves the background as it is.
        if (res != 0) {
            front.setBackgroundResource(res);
        }
        listView.notifyChoiceChanged(position, nowChecked);
        if (checked.isEmpty()) {
            listView.notifyChoiceEnded();
        }
        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
        }
    }

    private void dismissAnimate(final View front, final int position) {
        // Slides a full row width off the side of the last swipe while fading out.
        front.animate().translationX(swipingRight ? rowWidth() : -rowWidth()).alpha(0f).setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so later animations of this view don't run this
                        // again.
                        front.animate().setListener(null);
                        // Puts the view back in place and opaque before the dismiss is reported.
                        front.setTranslationX(0);
                        front.setAlpha(1f);
                        opened.remove(position);
                        openedRight.remove(position);
                        listView.notifyDismiss(new int[] {position});
                    }
                });
    }

    /** Slides the front view to its open (to the given side) or closed place, then reports it. */
    private void animateTo(final View front, final int position, final boolean open, final boolean right) {
        // Open targets openWidth on the given side; closed targets 0.
        float target = open ? (right ? openWidth(true) : -openWidth(false)) : 0;
        front.animate().translationX(target).alpha(1f).setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        front.animate().setListener(null);
                        // Open and closed state change only here, after the slide ends.
                        if (open) {
                            opened.add(position);
                            if (right) {
                                openedRight.add(position);
                            } else {
                                openedRight.remove(position);
                            }
                            listView.notifyOpened(position, right);
                        } else {
                            // A close is reported only if the row had been open; closing a row
                            // that never opened, as after a cancel or a choice swipe, reports
                            // nothing.
                            boolean wasOpen = opened.remove(position);
                            openedRight.remove(position);
                            if (wasOpen) {
                                listView.notifyClosed(position, right);
                            }
                        }
                    }
                });
    }

    /** How far the front view moves when open: the row width less the part left showing. */
    private float openWidth(boolean right) {
        // Example: width 480, rightOffset 80 gives 400; an offset wider than the row gives 0.
        return Math.max(0, rowWidth() - (right ? rightOffset : leftOffset));
    }

    private int rowWidth() {
        return listView.getWidth();
    }

    private View rowAt(int position) {
        if (position == ListView.INVALID_POSITION) {
            return null;
        }
        // Children are indexed from the first visible position; getChildAt gives null for a row
        // off screen.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private void cancelLongPress() {
        if (longPress != null) {
            listView.removeCallbacks(longPress);
            longPress = null;
        }
    }

    /**
     * Releases the tracker and clears the views; the list's touch state is reset only when a swipe
     * was in progress.
     */
    private void endGesture() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (swiping) {
            if (currentAction == SWIPE_ACTION_CHOICE && backView != null) {
                backView.setVisibility(View.VISIBLE);
            }
            listView.resetTouchState();
        }
        swiping = false;
        frontView = null;
        backView = null;
    }
}
