/*
 * Extends PageChangeListener with page-selected, scroll-progress and scroll-state callbacks whose
 * parameters mirror Android's ViewPager page-change callbacks.
 */
package com.yy.pomodoro.widget.calendar.listeners;

import com.yy.pomodoro.widget.calendar.PageChangeListener;

/********************************
 * 功能说明: 页面滑动事件
 *
 ********************************/
public interface PageScrollListener extends PageChangeListener {
    public void onPageSelected(int position);

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    public void onPageScrollStateChanged(int state);
}
