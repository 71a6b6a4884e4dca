/*
 * Builds a simple tip dialog from a LoginTipDialogFragment.Builder: build() stores the builder as
 * the dialog's params, and onCreateView reads it to fill a message and up to two buttons. For each
 * text, a resource id above zero wins over the plain string, and a null result hides the matching
 * view. A button tap reports to the listener found by getListener and then dismisses the dialog.
 */
package com.yy.pomodoro.wxapi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.androidlib.widget.dialog.ButtonCallbacks.ButtonListener;
import com.yy.pomodoro.R;

public class LoginTipDialogFragment extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_login_tip, container, false);

        TextView btnNegative = ((TextView) v.findViewById(R.id.tv_negative));
        TextView btnPositive = ((TextView) v.findViewById(R.id.tv_positive));
        View okSeparator = v.findViewById(R.id.ok_separator);
        View messageSeparator = v.findViewById(R.id.message_separator);

        String negativeBtnText = null;
        // The casts assume params is a Builder, which build() ensures for every dialog created
        // through it.
        if (((Builder) params).negativeResId > 0) {
            negativeBtnText = getString(((Builder) params).negativeResId);
        } else {
            negativeBtnText = ((Builder) params).negativeText;
        }
        // Without negative text, both the button and its separator are hidden. None of the Builder
        // setters below fill the negative fields, so a dialog set up only through them shows no
        // negative button.
        if (negativeBtnText == null) {
            btnNegative.setVisibility(View.GONE);
            okSeparator.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeBtnText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        // The negative button reports which = 0 and the positive one which = 1;
                        // the dialog is dismissed even when no listener is found.
                        getListener().onNegativeButtonClicked(0);
                    }
                    dismiss();
                }
            });
        }

        String positiveBtnText = null;
        if (((Builder) params).positiveResId > 0) {
            positiveBtnText = getString(((Builder) params).positiveResId);
        } else {
            positiveBtnText = ((Builder) params).positiveText;
        }
        if (positiveBtnText == null) {
            btnPositive.setVisibility(View.GONE);
        } else {
            btnPositive.setText(positiveBtnText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onPositiveButtonClicked(1);
                    }
                    dismiss();
                }
            });
        }

        String messageText = null;
        if (((Builder) params).messageResId > 0) {
            messageText = getString(((Builder) params).messageResId);
        } else {
            messageText = ((Builder) params).message;
        }
        TextView txtMessage = ((TextView) v.findViewById(R.id.tv_message));
        if (messageText == null) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setText(messageText);
        }

        // The message separator is hidden only when neither button has text. For example, after
        // setKnownButton the positive text comes from i_known and the separator stays.
        if (positiveBtnText == null && negativeBtnText == null) {
            messageSeparator.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取按钮回调：优先使用Builder中设置的，其次为目标Fragment或宿主Activity
     */
    protected final ButtonListener getListener() {

        // A listener set on the Builder wins. Otherwise a target fragment is used if it implements
        // ButtonListener, and the host activity is consulted only when there is no target fragment
        // at all, so a target that does not implement it yields null.
        ButtonListener listener = null;
        if (((Builder) params).getListener() != null) {
            listener = ((Builder) params).getListener();
        } else {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                if (targetFragment instanceof ButtonListener) {
                    listener = (ButtonListener) targetFragment;
                }
            } else {
                if (getActivity() instanceof ButtonListener) {
                    listener = (ButtonListener) getActivity();
                }
            }
        }

        return listener;
    }

    public static final class Builder extends DialogParams {
        protected String message;
        protected String positiveText;
        protected String negativeText;
        protected int messageResId;
        protected int positiveResId;
        protected int negativeResId;
        protected ButtonListener listener;
        
        public final Builder setKnownButton() {
            // Sets a resource id, which takes precedence over any positiveText when the view is
            // built.
            this.positiveResId = R.string.i_known;
            return this;
        }

        public final Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public final Builder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public final ButtonListener getListener() {
            return this.listener;
        }

        public final LoginTipDialogFragment build() {
            LoginTipDialogFragment dialog = new LoginTipDialogFragment();
            // Assigning the builder as params is what the casts in onCreateView and getListener
            // rely on.
            dialog.params = this;
            return dialog;
        }
    }
}
