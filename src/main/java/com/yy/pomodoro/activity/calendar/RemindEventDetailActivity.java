/*
 * An activity that runs only the base class's onCreate and sets no layout or state of its own.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;

import com.yy.pomodoro.activity.BaseFragmentActivity;

public class RemindEventDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
