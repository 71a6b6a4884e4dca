/*
 * Shows one page of up to ten badge slots, each an image with its own delete icon, and turns taps,
 * long presses and delete taps into calls on one BadgeSelectPageListener. The owner fills the page
 * through setBadges, which shows badges in slot order and hides the unused slots. Selection lives
 * only in slot backgrounds: refreshBadges clears them, and selectBadge clears them, highlights one
 * slot and broadcasts its badge. Delete icons stay hidden until showDeleteIcons, and a delete tap
 * removes the badge's file before the listener hears of it.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.callback.ScheduleCallbacks;
import com.yy.pomodoro.badge.BadgeItem;
import com.yy.pomodoro.badge.BadgeUtils;

import java.util.ArrayList;
import java.util.List;

public class BadgeSelectPageView extends LinearLayout {

    /**
     * Slot i of both arrays holds the layout's i-th badge and delete image; ten is the page size
     * the click handlers loop over.
     */
    private ImageView[] badgeViews = new ImageView[10];
    private ImageView[] deleteViews = new ImageView[10];
    /**
     * The page's own copy of its badges in slot order; it may hold fewer than ten.
     */
    private List<BadgeItem> badges = new ArrayList<BadgeItem>();
    private BadgeSelectPageListener listener;

    public BadgeSelectPageView(Context context) {
        this(context, null);
    }

    public BadgeSelectPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // The layout must be inflated into this view before the lookups below can find the slot
        // views.
        inflate(context, R.layout.layout_badge_select_page, this);

        badgeViews[0] = (ImageView) findViewById( R.id.iv_badge_1);
        badgeViews[1] = (ImageView) findViewById(R.id.iv_badge_2);
        badgeViews[2] = (ImageView) findViewById(R.id.iv_badge_3);
        badgeViews[3] = (ImageView) findViewById(R.id.iv_badge_4);
        badgeViews[4] = (ImageView) findViewById(R.id.iv_badge_5);
        badgeViews[5] = (ImageView) findViewById(R.id.iv_badge_6);
        badgeViews[6] = (ImageView) findViewById(R.id.iv_badge_7);
        badgeViews[7] = (ImageView) findViewById(R.id.iv_badge_8);
        badgeViews[8] = (ImageView) findViewById(R.id.iv_badge_9);
        badgeViews[9] = (ImageView) findViewById(R.id.iv_badge_10);

        deleteViews[0] = (ImageView) findViewById(R.id.iv_del_1);
        deleteViews[1] = (ImageView) findViewById(R.id.iv_del_2);
        deleteViews[2] = (ImageView) findViewById(R.id.iv_del_3);
        deleteViews[3] = (ImageView) findViewById(R.id.iv_del_4);
        deleteViews[4] = (ImageView) findViewById(R.id.iv_del_5);
        deleteViews[5] = (ImageView) findViewById(R.id.iv_del_6);
        deleteViews[6] = (ImageView) findViewById(R.id.iv_del_7);
        deleteViews[7] = (ImageView) findViewById(R.id.iv_del_8);
        deleteViews[8] = (ImageView) findViewById(R.id.iv_del_9);
        deleteViews[9] = (ImageView) findViewById(R.id.iv_del_10);

        bindClickListeners();
        // The badge list is still empty here, so this hides all ten slots until setBadges is
        // called.
        updateImages();
    }

    public final void setListener(BadgeSelectPageListener listener) {
        this.listener = listener;
    }

    /**
     * badgeIndex is relative to this page; a value outside 0 to 9 still clears the highlights but
     * selects and broadcasts nothing.
     */
    public final void selectBadge(int badgeIndex) {
        refreshBadges();
        if (badgeIndex >= 0 && badgeIndex < badgeViews.length) {
            badgeViews[badgeIndex].setBackgroundResource(R.drawable.bg_badge_select);
            // Every BadgeCallback observer is told, so selecting from code reaches them just as a
            // user tap would.
            NotificationCenter.INSTANCE.getObserver(ScheduleCallbacks.BadgeCallback.class).onBadgeSelect(badges.get(badgeIndex));
        }
    }

    /**
     * Only filled slots are touched: badges get the unselected background and the add button gets
     * none. Slots past the list keep whatever they had, since updateImages keeps them hidden.
     */
    public final void refreshBadges() {
        for (int i = 0; i < badgeViews.length; ++i) {
            ImageView badgeView = badgeViews[i];
            if (i < badges.size()) {
                if (!badges.get(i).isAddButton()) {
                    badgeView.setBackgroundResource(R.drawable.bg_badge_not_select);
                } else {
                    badgeView.setBackgroundResource(0);
                }
            }
        }
    }

    public final void setBadges(List<BadgeItem> badges) {
        this.badges.clear();
        // The items are copied into this page's own list, so a subList view passed by the caller
        // is not kept.
        this.badges.addAll(badges);
        updateImages();
    }

    private void updateImages() {
        // Hiding every slot first makes slots left from a longer earlier list disappear before the
        // first min(size, 10) are shown.
        for (ImageView view : badgeViews) {
            view.setVisibility(GONE);
        }
        for (int i = 0; i < badges.size() && i < badgeViews.length; ++i) {
            BadgeItem badge = badges.get(i);
            badgeViews[i].setImageDrawable(badge.getDrawable());
            badgeViews[i].setVisibility(VISIBLE);
        }
    }

    private void bindClickListeners() {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                int index = 0;
                BadgeItem badgeItem = null;
                // Every badge view carries this listener, so the loop finds v and maps it to its
                // slot and badge.
                for (int i = 0; i < 10; ++i) {
                    if (v == badgeViews[i]) {
                        index = i;
                        badgeItem = badges.get(i);
                        break;
                    }
                }

                if (listener != null) {
                    listener.onBadgeSelect(badgeViews[index], badgeItem, index);
                }
            }
        };
        for (int i = 0; i < 10; ++i) {
            badgeViews[i].setOnClickListener(clickListener);
        }

        OnClickListener deleteClickListener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                int index = 0;
                for (int i = 0; i < 10; ++i) {
                    if (v == deleteViews[i]) {
                        index = i;
                        break;
                    }
                }

                // The file is deleted before the listener runs, so a listener that reloads badges
                // no longer finds this one.
                BadgeUtils.deleteFile(badges.get(index).getPath());

                if (listener != null) {
                    listener.onBadgeDel(BadgeSelectPageView.this, index);
                }
            }
        };
        for (ImageView view : deleteViews) {
            view.setOnClickListener(deleteClickListener);
        }

        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onBadgelongClick();
                }
                // Returning true consumes the long press, so the slot's click listener does not
                // also fire.
                return true;
            }
        };

        for (ImageView view : badgeViews) {
            view.setOnLongClickListener(longClickListener);
        }
    }

    public final void hideDeleteIcons() {
        for (ImageView view : deleteViews) {
            view.setVisibility(GONE);
        }
    }

    /**
     * Only user badges get a delete icon. With seven badges where slot 0 is a system badge and
     * slot 6 the add button, icons show on slots 1 to 5 only.
     */
    public final void showDeleteIcons() {
        for (int i =0; i < deleteViews.length; i++) {
            if (i >= badges.size()) {
                deleteViews[i].setVisibility(View.GONE);
            } else {
                if (badges.get(i).isSystem() || badges.get(i).isAddButton()) {
                    deleteViews[i].setVisibility(View.GONE);
                } else {
                    deleteViews[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface BadgeSelectPageListener{
        void onBadgeSelect(ImageView view, BadgeItem item, int index);
        void onBadgeDel(BadgeSelectPageView pageView, int index);
        void onBadgelongClick();
    }


}
