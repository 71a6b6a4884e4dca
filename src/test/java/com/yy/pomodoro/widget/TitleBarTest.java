/*
 * Checks the TitleBar widget in two ways. First, a bar is built from layout attributes: its title
 * text and colour come from barTitle and barTitleColor, and an empty title hides the TextView.
 * Second, a list of screen layouts is inflated, and for each one the bar's title must be drawn
 * with a visible colour that differs from the bar's colour. Last, the habit name screen is
 * launched, and its left and right bar texts must also differ from the bar's colour.
 */
package com.yy.pomodoro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.habit.HabitNameSettingActivity;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void titleAndItsColourComeFromTheLayoutAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the two title attributes are given, so every other setting stays at its default.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barTitle, "My farm")
                .addAttribute(R.attr.barTitleColor, "#ff0000")
                .build();
        // The constructor reads the attributes itself, so the title is already set with no further
        // call.
        TitleBar bar = new TitleBar(activity, attrs);
        TextView title = (TextView) bar.findViewById(R.id.tv_title);
        assertEquals("My farm", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // The colour "#ff0000" must come out exactly as Color.RED.
        assertEquals(Color.RED, title.getCurrentTextColor());

        // An empty title hides the TextView completely (GONE), instead of showing blank text.
        bar.setTitle("");
        assertEquals(View.GONE, title.getVisibility());
    }

    /** The habit, punch-card and planting screens' bars: the title stands out from the bar, and so do the side buttons. */
    @Test
    public void barTextsShowOnTheHabitAndPunchCardScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every layout here must hold a bar with id tb_title, and that bar must contain a
        // tv_title.
        int[] layouts = {R.layout.activity_add_habit, R.layout.activity_add_persist, R.layout.activity_event_list,
                R.layout.activity_habit_detail, R.layout.activity_habit_name_setting, R.layout.activity_habit_setting,
                R.layout.activity_join_habit, R.layout.activity_join_multi_persist, R.layout.activity_multi_player_list,
                R.layout.activity_persist_detail, R.layout.activity_persist_punch_card_time,
                R.layout.activity_persistent_repeat, R.layout.activity_persistent_ring, R.layout.activity_user_template,
                R.layout.fragment_main, R.layout.fragment_multi_player_task, R.layout.fragment_my_habit};
        for (int layout : layouts) {
            // Each layout is inflated without a parent, so only the bar's own colours count, not
            // anything around it.
            View bar = LayoutInflater.from(activity).inflate(layout, null).findViewById(R.id.tb_title);
            // The bar background must be a plain ColorDrawable; any other drawable fails the test
            // at this cast.
            int background = ((ColorDrawable) bar.getBackground()).getColor();
            int title = ((TextView) bar.findViewById(R.id.tv_title)).getCurrentTextColor();
            String name = activity.getResources().getResourceEntryName(layout);
            // The layout's resource name is the failure message, so a failure names the screen. An
            // alpha of 0 would make the title invisible.
            assertNotEquals(name, 0, Color.alpha(title));
            // The title colour must differ from the background colour, so the text can be seen on
            // the bar.
            assertNotEquals(name, background, title);
        }
        // the habit name screen's Cancel and Save (its only save control)
        Intent intent = new Intent().putExtra("UserHabit", new UserHabit());
        Activity name = Robolectric.buildActivity(HabitNameSettingActivity.class, intent).setup().get();
        // Here the bar is read from the live activity after setup, not from a freshly inflated
        // layout. Both side texts, tv_left and tv_right, are checked against its background.
        View bar = name.findViewById(R.id.tb_title);
        int background = ((ColorDrawable) bar.getBackground()).getColor();
        assertNotEquals(background, ((TextView) bar.findViewById(R.id.tv_left)).getCurrentTextColor());
        assertNotEquals(background, ((TextView) bar.findViewById(R.id.tv_right)).getCurrentTextColor());
    }
}
