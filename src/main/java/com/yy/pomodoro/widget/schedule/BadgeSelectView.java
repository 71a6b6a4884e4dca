/*
 * Lets the user pick a badge from all stored badges, split into pages of ten in a ViewPager with a
 * circle indicator. loadBadges rebuilds every page from BadgeUtils.loadBadges and resets the
 * adapter; selectBadge highlights one slot and stores its page and slot in the calendar schedule
 * manager, which the delete handler reads back. One shared page listener handles taps, long
 * presses that toggle an edit mode with delete icons, and deletions, after which it moves the
 * stored selection so it keeps pointing at the same badge. Cancel and confirm only notify
 * ScheduleStateCallback observers.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.viewpagerindicator.CirclePageIndicator;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.schedule.EditBadgeActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.ScheduleCallbacks;
import com.yy.pomodoro.badge.BadgeItem;
import com.yy.pomodoro.badge.BadgeUtils;

import java.util.ArrayList;
import java.util.List;

public class BadgeSelectView extends LinearLayout {

    public BadgeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root returns this view, so the empty listener below covers
        // the whole widget.
        View contentView = inflate(context, R.layout.layout_badge_dialog, this);
        // Consumes clicks so they do not reach the views behind
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        pages = new ArrayList<BadgeSelectPageView>();

        viewPager = (ViewPager) findViewById(R.id.vp_badge);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NotificationCenter.INSTANCE.getObserver(ScheduleCallbacks.ScheduleStateCallback.class).onScheduleCancel();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NotificationCenter.INSTANCE.getObserver(ScheduleCallbacks.ScheduleStateCallback.class).onScheduleAccomplish();
            }
        });


        // pageListener and pagerAdapter are field initializers, which run before this constructor
        // body, so both are set by the time loadBadges uses them. Selecting page 0, slot 0 also
        // writes 0, 0 into the schedule manager.
        loadBadges(0);
        selectBadge(0, 0);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        // The indicator is attached only after loadBadges has given the pager its adapter.
        pageIndicator.setViewPager(viewPager);
    }

    private ViewPager viewPager;
    private List<BadgeSelectPageView> pages;
    /**
     * True while delete icons are shown; the next badge tap only leaves this mode.
     */
    private boolean editMode = false;

    private BadgeSelectPageView.BadgeSelectPageListener pageListener = new BadgeSelectPageView.BadgeSelectPageListener() {
        @Override
        public void onBadgeDel(BadgeSelectPageView pageView, int index) {

            // Finds which page sent the delete; index counts slots within that page only.
            int page = 0;
            for (int i = 0; i < pages.size(); ++i) {
                if (pageView == pages.get(i)) {
                    page = i;
                    break;
                }
            }

            for (BadgeSelectPageView eachPage : pages) {
                eachPage.hideDeleteIcons();
            }

            // Rebuilds the pages from storage, staying on the page the delete came from, then
            // reapplies the stored selection before it is shifted below.
            loadBadges(page);
            selectBadge(AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage(), AppModel.INSTANCE.getCalendarScheduleManager().getBadgeIndex());

            if (page == AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage()
                    && index == AppModel.INSTANCE.getCalendarScheduleManager().getBadgeIndex()) { //选择的删掉了

                // The deleted badge was the selected one, so selection moves to the slot before
                // it: page 2 slot 0 becomes page 1 slot 9, page 0 slot 0 becomes page 0 slot 9,
                // and page 1 slot 4 becomes page 1 slot 3.
                if (index == 0) {
                    if (page != 0) {
                        page--;
                    }
                    index = 9;
                } else {
                    index =index - 1;
                }

                // Clears the highlight set by the reselect above before the new slot is
                // highlighted.
                refreshPages();
                selectBadge(page, index);

            } else if (page < AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage()
                    || (page == AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage() && index < AppModel.INSTANCE.getCalendarScheduleManager().getBadgeIndex())) {

                // A badge before the selected one was removed, so every later badge moved back one
                // place and the stored position follows it: page 1 slot 0 becomes page 0 slot 9.
                // Deleting a badge after the selection needs no change.
                int selectpage;

                if (AppModel.INSTANCE.getCalendarScheduleManager().getBadgeIndex() == 0) {
                    selectpage = AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage() - 1;
                    index = 9;
                } else {
                    selectpage = AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage();
                    index = AppModel.INSTANCE.getCalendarScheduleManager().getBadgeIndex() - 1;
                }

                refreshPages();
                selectBadge(selectpage, index);
            }
        }

        @Override
        public void onBadgeSelect(final ImageView view, BadgeItem item, int index) {
            if (editMode) {
                editMode = false;
                for (BadgeSelectPageView pageView : pages) {
                    pageView.hideDeleteIcons();
                }
            } else {
                // The add-button slot opens EditBadgeActivity instead of selecting anything.
                if (item.isAddButton()) {
                    Intent intent = new Intent(getContext(), EditBadgeActivity.class);
                    getContext().startActivity(intent);
                } else {
                    refreshPages();
                    view.setBackgroundResource(R.drawable.bg_badge_select);
                    // The page comes from the pager's current item, because a tap can only come
                    // from the page on screen.
                    AppModel.INSTANCE.getCalendarScheduleManager().setBadge(viewPager.getCurrentItem(), index);
                    NotificationCenter.INSTANCE.getObserver(ScheduleCallbacks.BadgeCallback.class).onBadgeSelect(item);
                }
            }

        }

        @Override
        public void onBadgelongClick() {
            if (editMode) {
                for (BadgeSelectPageView eachPage : pages) {
                    eachPage.hideDeleteIcons();
                }
                editMode = false;
            } else {
                for (BadgeSelectPageView eachPage : pages) {
                    eachPage.showDeleteIcons();
                }
                editMode = true;
            }
        }
    };

    public final void loadBadges(int pageIndex) {

        pages.clear();

        List<BadgeItem> badges = BadgeUtils.loadBadges(getContext());

        // Ceiling division by the page size: 23 badges give 3 pages holding 10, 10 and 3; 20
        // badges give exactly 2.
        int pageCount = badges.size() % 10 == 0 ? badges.size() / 10 : (badges.size() / 10 + 1);
        for (int i = 0; i < pageCount; ++i) {
            BadgeSelectPageView pageView = new BadgeSelectPageView(getContext());
            pageView.setListener(pageListener);
            int start = i * 10;
            int end = start + 10;
            if (end > badges.size()) {
                end = badges.size();
            }
            // The last page's end is clamped to the list size, so its subList may hold fewer than
            // ten.
            List<BadgeItem> pageBadges = badges.subList(start, end);
            pageView.setBadges(pageBadges);
            pages.add(pageView);
        }

        // Setting the adapter again makes the pager discard its old page views and show the new
        // list.
        viewPager.setAdapter(pagerAdapter);

        int index = pageIndex;
        // A negative pageIndex means the last page, counted from the pager's child views.
        if (pageIndex < 0) {
            index = viewPager.getChildCount() - 1;
        }

        viewPager.setCurrentItem(index);
        // Clears every highlight, so callers select a badge after loading.
        refreshPages();
    }

    public final void selectBadge(final int pageIndex, int badgeIndex) {
        // An out-of-range page is ignored and the stored selection is left unchanged.
        if (pages == null || pages.size() <= pageIndex) return;
        BadgeSelectPageView pageView = pages.get(pageIndex);
        pageView.selectBadge(badgeIndex);

        // Stored after the page has broadcast its badge; onBadgeDel reads these two numbers back.
        AppModel.INSTANCE.getCalendarScheduleManager().setBadge(pageIndex, badgeIndex);
    }

    /**
     * Each page object is its own view, so isViewFromObject is an identity test and
     * instantiateItem just adds the stored page.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }
    };

    public final void showLastPage() {
        // Jumps straight to the last page without a scroll animation.
        viewPager.setCurrentItem(pages.size() - 1, false);
    }

    /**
     * Removes the highlight from every slot on every page.
     */
    private void refreshPages() {
        for (BadgeSelectPageView view: pages) {
            view.refreshBadges();
        }
    }
}
