/*
 * Checks that SystemPromptActivity, started with a msg extra, shows that text in its tv_message
 * view.
 */
package com.yy.pomodoro.activity.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.TextView;

import com.yy.pomodoro.R;

@RunWith(RobolectricTestRunner.class)
public class SystemPromptActivityTest {

    @Test
    public void showsTheMessageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemPromptActivity.class).putExtra("msg", "Hello");
        SystemPromptActivity activity = Robolectric.buildActivity(SystemPromptActivity.class, intent).setup().get();
        // getText returns a CharSequence, so it is turned into a String to compare with the extra.
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
    }
}
