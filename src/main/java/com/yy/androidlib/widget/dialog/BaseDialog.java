/*
 * Base for the library's fragment dialogs: it tracks whether the dialog is showing, skips showing
 * while a PauseAware activity is paused, and applies a shared DialogParams object to the window.
 * Subclasses put their params in the params field before showing, and onCreate restores it from
 * the arguments after the dialog is recreated. onStart then sizes the window, sets cancel behavior
 * and picks a cancel listener. Both show overloads set the showing flag, and dismiss, onDismiss
 * and onCancel clear it.
 */
package com.yy.androidlib.widget.dialog;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.widget.R;

import java.io.Serializable;
import java.util.Random;

public abstract class BaseDialog extends DialogFragment {
	
	/**
	 * Bundle key under which the builders store the serialized params in the fragment arguments.
	 */
	protected static final String PARAMS = "params";

	protected DialogParams params;
	
	private final Random random = new Random();

    /**
     * True from a show call until the next dismiss or cancel; read through isShowing.
     */
    private boolean showing = false;
	
	/**
	 * Shows the dialog only if the activity is non-null and, when it implements PauseAware, is not
	 * paused; otherwise it does nothing. Without an existing tag it uses a random int as text,
	 * such as "-48213", so repeated dialogs get distinct tags.
	 */
	public final void showIfNotPaused(FragmentActivity activity) {
		if(activity != null 
				&& (!(activity instanceof PauseAware) || !((PauseAware)activity).isPaused())) {
			String tag = getTag();
			if(tag == null) {
				tag = "" + random.nextInt();
			}
			LogUtil.debug(this, "dialog tag %s", tag);
			show(activity.getSupportFragmentManager(), tag);
		}
	}

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        showing = true;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int id = super.show(transaction, tag);
        showing = true;
        return id;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        showing = false;
    }

    public final boolean isShowing() {
        return showing;
    }

	/**
	 * A dismiss failure is logged, not thrown; if super.dismiss throws, showing stays true.
	 */
	@Override
	public void dismiss() {
		try
        {
            super.dismiss();
            showing = false;
        }
        catch (Exception e)
        {
            LogUtil.error(this, "dismiss dialog error %s", getActivity(), e);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API 11 and above get a different no-title style resource than older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyleOver11);
		} else {
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Translucent_NoTitle);
		}
		// A dialog the system recreated gets its params back from the arguments.
		if(params == null && getArguments() != null) {
			params = (DialogParams) getArguments().getSerializable(PARAMS);
		}
		// Cancelability is applied to the fragment here; onStart applies it again to the dialog
		// itself.
		if(params != null) {
			setCancelable(params.cancelable);
		}
	}
	
	/**
	 * Serializable settings shared by all dialogs; each setter returns this so calls can be
	 * chained. Width and height stay null until onStart fills in defaults.
	 */
	public static class DialogParams implements Serializable {
		protected String title;
		protected boolean cancelable = true;
		protected boolean canceledOnTouchOutside = true;
		protected Integer width;
        protected Integer height;
		/**
		 * Transient, so it is lost when the params are serialized into the arguments and restored.
		 */
		private transient DialogInterface.OnCancelListener cancelListener;
		protected Integer dialogStyle = 0;
		
		public final DialogParams setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Turning cancel off also turns off cancel on touch outside; turning it back on leaves
		 * that flag as it is.
		 */
		public final DialogParams setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			if(!cancelable) {
				this.canceledOnTouchOutside = false;
			}
			return this;
		}
		
		public final DialogParams disableCanceledOnTouchOutside() {
			this.canceledOnTouchOutside = false;
			return this;
		}

		public final DialogParams setWidth(Integer width) {
			this.width = width;
			return this;
		}

		public final DialogParams setHeight(Integer height) {
			this.height = height;
			return this;
		}

		public final DialogParams setDialogStyle(Integer style) {
			dialogStyle = style;
			return this;
		}
		
		public final String getTitle() {
			return title;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        // params is read here without a null check, so a subclass must set or restore it before
        // the dialog starts.
        if (getDialog() != null) {
            // An unset width becomes 80% of the screen width (1080 px gives 864) and is written
            // back into params, so later starts reuse it.
            if (params.width == null) {
                params.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8d);
            }
            // An unset height wraps the content.
            if (params.height == null) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            getDialog().getWindow().setLayout(params.width, params.height);
            getDialog().setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            getDialog().setCancelable(params.cancelable);
            // A set target fragment takes precedence over the activity, even if it is not a listener
            getDialog().setOnCancelListener(params.cancelListener != null ?
                    params.cancelListener : (getTargetFragment() != null
                    ? (getTargetFragment() instanceof DialogInterface.OnCancelListener ?
                    (DialogInterface.OnCancelListener)getTargetFragment() : null)
                    : (getActivity() instanceof DialogInterface.OnCancelListener ? (DialogInterface.OnCancelListener) getActivity() : null)));
        }
	}
	
	/**
	 * Implemented by activities that report whether they are paused, so showIfNotPaused can skip
	 * showing.
	 */
	public interface PauseAware {
		boolean isPaused();
	}
}
