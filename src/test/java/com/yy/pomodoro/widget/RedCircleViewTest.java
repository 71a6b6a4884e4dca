/*
 * Checks that RedCircleView sets its own width from its text and always measures as a square.
 */
package com.yy.pomodoro.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedCircleViewTest {

    @Test
    public void widthFollowsTheTextAndTheBadgeStaysSquare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedCircleView badge = new RedCircleView(activity, Robolectric.buildAttributeSet().build());
        // The starting 10x10 size must be overwritten by setText.
        badge.setLayoutParams(new FrameLayout.LayoutParams(10, 10));

        // The text "12" sets the layout width to 45.
        badge.setText("12");
        assertEquals(45, badge.getLayoutParams().width);

        // Even with an exact height of 20, the view measures 45 by 45, so the width wins over the
        // height.
        badge.measure(View.MeasureSpec.makeMeasureSpec(45, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        assertEquals(45, badge.getMeasuredWidth());
        assertEquals(45, badge.getMeasuredHeight());
    }
}
