/*
 * A fragment whose onCreateView returns whatever the base fragment's onCreateView produces; it
 * adds no views, arguments or state of its own.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.activity.BaseFragment;

public class MemorialEventFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
