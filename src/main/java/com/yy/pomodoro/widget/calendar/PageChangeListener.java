/*
 * Declares callbacks for a paging view: scroll state changes, scroll progress with position and
 * offset, and page selection.
 */
package com.yy.pomodoro.widget.calendar;

public interface PageChangeListener {
    public void onPageScrollStateChanged(int state);

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    public void onPageSelected(int position);
}
