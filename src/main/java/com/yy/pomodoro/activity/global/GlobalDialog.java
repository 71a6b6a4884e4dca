/*
 * Places a full-screen, non-focusable view straight into the window manager so it appears over
 * other windows. show builds the dialog through a serializable builder and adds it, and dismiss
 * removes it and notifies a listener. The no-argument constructor reads a static context that show
 * sets just before it calls the builder, so subclasses are meant to be created inside create().
 */
package com.yy.pomodoro.activity.global;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.Serializable;

public abstract class GlobalDialog extends RelativeLayout {

    /**
     * Set by show right before create, so a subclass constructed outside show gets whatever
     * context was stored last, or null if show never ran.
     */
    private static Context creationContext;

    private DismissListener dismissListener;

    protected GlobalDialog() {
        super(creationContext);
    }

    public final void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public final void dismiss() {
        // Only an attached view is removed, so a second dismiss does nothing and fires no second
        // callback.
        if (getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    public static GlobalDialog show(Context context, DialogBuilder dialogBuilder) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        params.token = new Binder();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        creationContext = context.getApplicationContext();
        GlobalDialog dialog = dialogBuilder.create();
        windowManager.addView(dialog, params);
        return dialog;
    }


    public static interface DismissListener {

        void onDismiss();
    }

    public static abstract class DialogBuilder implements Serializable {

        public abstract GlobalDialog create();
    }
}
