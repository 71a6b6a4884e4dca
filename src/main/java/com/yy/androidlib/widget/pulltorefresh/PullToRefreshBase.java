/*
 * The header is a fixed 48dp TextView above the refreshable view. The whole layout is scrolled by
 * headerHeight minus the pulled distance, so a scroll of headerHeight hides the header and a
 * scroll of 0 shows all of it. onInterceptTouchEvent takes the gesture once the finger moves down
 * past the touch slop while isReadyForPull holds. onTouchEvent turns the finger's travel, divided
 * by FRICTION, into header scroll and label, then on release either calls startRefresh or scrolls
 * back. While refreshing, both methods return false until onRefreshComplete.
 */
package com.yy.androidlib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * A vertical layout of a header and a refreshable view. Dragging down while the view is at its
 * top pulls the header into sight; releasing past the header's height starts a refresh and tells
 * the listener; onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh();
    }

    /**
     * Finger travel is divided by this, so a 200 px drag pulls the header 100 px.
     */
    private static final float FRICTION = 2.0f;

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    protected final T refreshableView;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48dp in pixels, 144 px at density 3; this is also the pull needed for a release to start
        // a refresh.
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.lib_pull_to_refresh);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts with the header scrolled fully out of sight.
        setHeaderScroll(0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at its top edge. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setText(R.string.lib_pull_to_refresh);
        setHeaderScroll(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The refreshable view fills the whole height; the header sits above it, scrolled out of sight.
        final LayoutParams lp = (LayoutParams) refreshableView.getLayoutParams();
        // The height check stops the update once it matches. The new params are set in a posted
        // runnable, so the change runs after the current layout pass instead of during it.
        if (h > 0 && lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    refreshableView.setLayoutParams(lp);
                }
            });
        }
    }

    /** Header shown by `pulled` pixels (0 = hidden). */
    private void setHeaderScroll(int pulled) {
        // The pull is clamped to 0 through 2×headerHeight, so scrollY runs from headerHeight
        // (hidden) down to -headerHeight. With a 144 px header, a pull of 400 clamps to 288 and
        // scrolls to -144, leaving a header's height of space above the header.
        scrollTo(0, headerHeight - Math.max(0, Math.min(pulled, headerHeight * 2)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, and only while the child is at its top, so upward
                // scrolls and drags in mid-list stay with the child.
                if (!dragging && event.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                break;
            default:
                // UP, CANCEL and any other action end a pending drag.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Reached only when no child took the down event; the rest of the gesture is kept
                // only if a pull could start.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (dragging || isReadyForPull()) {
                    dragging = true;
                    // downY is set by whichever method saw the down event, so pulled measures from
                    // where the finger went down; an upward drag gives a negative pull, which
                    // setHeaderScroll clamps to 0.
                    int pulled = (int) ((event.getY() - downY) / FRICTION);
                    setHeaderScroll(pulled);
                    // The label flips at the same threshold the release check uses, so it tells
                    // truly whether letting go refreshes.
                    header.setText(pulled >= headerHeight ? R.string.lib_release_to_refresh : R.string.lib_pull_to_refresh);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int pulled = (int) ((event.getY() - downY) / FRICTION);
                    // CANCEL never refreshes, even past the threshold; a cancelled gesture only
                    // hides the header.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderScroll(0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startRefresh() {
        refreshing = true;
        header.setText(R.string.lib_refreshing);
        // Keeps the header fully in sight while refreshing, during which touches are ignored until
        // onRefreshComplete.
        setHeaderScroll(headerHeight);
        if (listener != null) {
            listener.onPullDownToRefresh();
        }
    }
}
