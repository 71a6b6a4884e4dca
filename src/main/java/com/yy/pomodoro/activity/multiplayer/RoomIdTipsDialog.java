/*
 * Full-screen dialog that shows a room ID and then hides itself with an animation. Five seconds
 * after onStart, or at once on a tap, hideRunnable starts a one-second slide, shrink and fade on
 * the content, and the end of that animation dismisses the dialog. Builder carries the room ID and
 * slide distance; onCreateView reads them by casting params to Builder, so the dialog must come
 * from Builder.build.
 */
package com.yy.pomodoro.activity.multiplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;

/**
 * Room ID tips dialog.
 */
public class RoomIdTipsDialog extends BaseDialog {

    /**
     * Bound to the main looper so the delayed hide runs on the UI thread, where the animation is
     * started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View contentView;

    private AnimationSet animationSet;

    private Runnable hideRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_room_id_tips, container, false);
        // A tap cancels the pending timed hide and hides right away, so the two paths never both
        // start the hide.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideRunnable);
                hideRunnable.run();
            }
        });
        contentView = view.findViewById(R.id.ll_content);

        animationSet = new AnimationSet(true);
        // Moves the content down by slideDistance pixels in absolute units while x stays put.
        animationSet.addAnimation(new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE,
                ((Builder) params).slideDistance));
        // Shrinks the content to 35% around its center at the same time.
        animationSet.addAnimation(new ScaleAnimation(
                1.0f, 0.35f, 1.0f, 0.35f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        animationSet.addAnimation(new AlphaAnimation(1.0f, 0.5f));
        animationSet.setDuration(1000);
        // Keeps the final frame until onAnimationEnd dismisses the dialog, so the content does not
        // jump back first.
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new AccelerateInterpolator(1.0f));

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Disabling clicks stops further taps from restarting the animation while it
                // plays.
                view.setClickable(false);
                contentView.startAnimation(animationSet);
            }
        };

        TextView roomIdTv = (TextView) view.findViewById(R.id.tv_room_id);
        roomIdTv.setText(((Builder) params).roomId);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Translucent_NoTitle_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer starts only when a dialog exists; any earlier pending hide is removed first,
        // so a restart does not queue two hides.
        if (getDialog() != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 5000L);
        }
    }

    @Override
    public void onStop() {
        // Cancels the timer so the hide does not run while the dialog is stopped.
        handler.removeCallbacks(hideRunnable);
        super.onStop();
    }

    /**
     * Builder for {@link RoomIdTipsDialog}.
     */
    public final static class Builder extends BaseDialog.DialogParams {

        /**
         * Default is 500 pixels down.
         */
        private float slideDistance = 500.0f;

        private String roomId = "";

        /**
         * Build a {@link RoomIdTipsDialog} from params.
         */
        public final RoomIdTipsDialog build() {
            RoomIdTipsDialog dialog = new RoomIdTipsDialog();
            // Width and height are forced to MATCH_PARENT on the builder before it becomes the
            // dialog's params.
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.params = this;

            return dialog;
        }

        /**
         * Set the vertical distance the content slides while hiding.
         */
        public final void setSlideDistance(float slideDistance) {
            this.slideDistance = slideDistance;
        }

        /**
         * Set the room ID to show.
         */
        public final void setRoomId(String roomId) {
            this.roomId = roomId;
        }
    }
}
