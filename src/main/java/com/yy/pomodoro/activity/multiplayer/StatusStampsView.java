/*
 * A horizontal row of player status icons whose child views are created on demand and reused.
 * setStatuses shows the last totalCount children: all but the last as quit and the last by
 * lastStatus, with extra children left from earlier, larger calls made invisible.
 */
package com.yy.pomodoro.activity.multiplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.jsonresult.Player;

/**
 * A container of icons indicating player status.
 */
public class StatusStampsView extends LinearLayout {

    private int iconPadding;

    public StatusStampsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusStampsView);
        // Horizontal padding for each icon, read from the stampPadding attribute; defaults to 0.
        iconPadding = a.getDimensionPixelSize(R.styleable.StatusStampsView_stampPadding, 0);
        a.recycle();
    }

    /**
     * Set up icons.
     */
    public final void setStatuses(int totalCount, int lastStatus) {
        // add more icons when needed
        int childCount = getChildCount();
        // Children are only added, never removed, so the row keeps its largest size.
        for (int i = childCount; i < totalCount; i++) {
            ImageView iconIv = new ImageView(getContext());
            iconIv.setPadding(iconPadding, 0, iconPadding, 0);
            addView(iconIv);
        }

        // hide child views exceeding specified icon count
        childCount = getChildCount();
        // The extra children are at the front, so visible icons stay at the end; e.g. 5 children
        // and totalCount 3 hides children 0 and 1.
        for (int i = 0; i < childCount - totalCount; i++) {
            getChildAt(i).setVisibility(View.INVISIBLE);
        }

        // set quit state for middle icons
        for (int i = childCount - totalCount; i < childCount - 1; i++) {
            setStampState(getChildAt(i), Player.Status.QUIT.ordinal());
        }

        // set last icon
        setStampState(getChildAt(childCount - 1), lastStatus);
    }

    private static void setStampState(View iconView, int state) {
        // Only PLANTING shows the in-progress icon; every other state, including QUIT, shows the
        // given-up icon.
        int resId =
                (state == Player.Status.PLANTING.ordinal()) ?
                        R.drawable.ic_in_progress :
                        R.drawable.ic_given_up;
        iconView.setVisibility(View.VISIBLE);
        ((ImageView) iconView).setImageResource(resId);
    }
}
