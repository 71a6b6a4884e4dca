package com.yy.pomodoro.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yy.pomodoro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void titleAndItsColourComeFromTheLayoutAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barTitle, "My farm")
                .addAttribute(R.attr.barTitleColor, "#ff0000")
                .build();
        TitleBar bar = new TitleBar(activity, attrs);
        TextView title = (TextView) bar.findViewById(R.id.tv_title);
        assertEquals("My farm", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(Color.RED, title.getCurrentTextColor());

        bar.setTitle("");
        assertEquals(View.GONE, title.getVisibility());
    }
}
