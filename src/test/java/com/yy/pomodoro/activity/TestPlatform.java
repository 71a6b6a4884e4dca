package com.yy.pomodoro.activity;

import android.app.Activity;
import android.util.SparseArray;

import com.yy.android.sharesdk.AbsSdkController;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A share platform held by tests alone: the user accepts its sign-in; shares given to it are kept. */
public final class TestPlatform extends AbsSdkController {
    public final List<ShareInfo> shared = new ArrayList<ShareInfo>();
    /** The screen that handed over each share. */
    public final List<Activity> sharedFrom = new ArrayList<Activity>();
    private final AbsSdkController replaced;

    private TestPlatform(AbsSdkController replaced) {
        super(replaced.model, replaced.getSdkId());
        this.replaced = replaced;
    }

    /** Puts a test platform in the share SDK in place of one of its platforms, until restore(). */
    public static TestPlatform install(int sdkId) throws Exception {
        TestPlatform platform = new TestPlatform(ShareSdk.INSTANCE.getController(sdkId));
        controllers().put(sdkId, platform);
        return platform;
    }

    public void restore() throws Exception {
        controllers().put(getSdkId(), replaced);
    }

    @SuppressWarnings("unchecked")
    private static SparseArray<AbsSdkController> controllers() throws Exception {
        Field modelField = ShareSdk.class.getDeclaredField("model");
        modelField.setAccessible(true);
        Object model = modelField.get(ShareSdk.INSTANCE);
        Field controllersField = model.getClass().getDeclaredField("controllers");
        controllersField.setAccessible(true);
        return (SparseArray<AbsSdkController>) controllersField.get(model);
    }

    @Override
    public void authorize(Activity activity, AuthListener listener) {
        listener.onCompleteSuc(null, null, null);
    }

    @Override
    public void logout(AuthListener listener) {
    }

    @Override
    public void getUserInfo(Activity activity, AuthListener listener) {
    }

    @Override
    public void share(Activity activity, ShareInfo share, AuthListener listener) {
        shared.add(share);
        sharedFrom.add(activity);
    }
}
