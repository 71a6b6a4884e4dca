/*
 * A plain ViewPager subclass: both constructors only pass their arguments through, so paging and
 * swiping behave as in the support library's ViewPager.
 */
package com.yy.androidlib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The view pager the photo viewer pages with. */
public class SwipeControllableViewPager extends ViewPager {

    public SwipeControllableViewPager(Context context) {
        super(context);
    }

    public SwipeControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
