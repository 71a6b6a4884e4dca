/*
 * Ties a fragment's notification-center registration to its view's lifetime, adding it in
 * onCreateView and removing it in onDestroyView, and gives empty defaults for both request and
 * response callbacks.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.sdk.d.a_2;
import com.tencent.mm.sdk.g.b;
import com.yy.androidlib.util.notification.NotificationCenter;

/**
 * Registers with the notification center when its view is created and unregisters when the view
 * is destroyed.
 */
public abstract class BaseFragment extends Fragment implements b
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        NotificationCenter.INSTANCE.addObserver(this);
        // No view is returned, so a subclass with a layout must override this and call super to
        // keep the registration.
        return null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    @Override
    public void onReq(a_2 req)
    {
    }

    @Override
    public void onResp(com.tencent.mm.sdk.d.b resp)
    {
    }
}
