/*
 * Base for fragments shown as content beside the sliding menu. toggleMenu forwards to the host's
 * toggleMenu only when the host is a MainActivity. It does nothing otherwise, including when the
 * fragment is detached and getActivity returns null.
 */
package com.yy.pomodoro.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.activity.BaseFragment;

public abstract class SlidingContentFragment extends BaseFragment {
    
    public SlidingContentFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final void toggleMenu() {
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).toggleMenu();
        }
    }
}
