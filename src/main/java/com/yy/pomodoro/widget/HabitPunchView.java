/*
 * A composite punch control built from an inflated layout: a round progress ring, a background, a
 * score label and a punched-state view. startProgress shows the ring and runs its animation; when
 * the ring reports a stop, the ring, background and score are hidden and the punched view appears
 * with a scale animation. showPunchedState reaches the same end state without animation, and
 * setColor passes one color to both the ring and the punched view.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.TypefaceCache;

public class HabitPunchView extends RelativeLayout {
	private RoundProgressBar progressBar;
	private HabitPunchedView punchedView;
	private View background;
	private TextView scoreText;

	private Animation showAnimation;

	public HabitPunchView(Context context, AttributeSet attrs) {
		super(context, attrs);
        inflate(context, R.layout.layout_punch_view, this);

		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.habit_scale);

		punchedView = (HabitPunchedView) findViewById(R.id.punched_view);
		scoreText = (TextView) findViewById(R.id.tv_add_score);
		background = findViewById(R.id.view_background);
		progressBar = (RoundProgressBar) findViewById(R.id.rpb_habit);
		// The ring stays hidden until startProgress.
		progressBar.setVisibility(GONE);

        scoreText.setTypeface(TypefaceCache.getTypeface(context, "fonts/Helvetica LT 35 Thin.ttf"));
	}

	public final void setColor(int color) {
		progressBar.setColor(color);
		punchedView.setColor(color);
	}

	public final void startProgress() {
		progressBar.setVisibility(VISIBLE);
		// Each call replaces the previous listener; only the stop callback does anything.
		progressBar.setProgressListener(new RoundProgressBar.ProgressListener() {
			@Override
			public void onProgress(float value, boolean isStop) {
				if (isStop) {
					progressBar.setVisibility(GONE);
					background.setVisibility(GONE);
					punchedView.setVisibility(VISIBLE);
					punchedView.startAnimation(showAnimation);

					scoreText.setVisibility(GONE);
				}
			}
		});

		// The listener is set before the animation starts so the stop callback is not missed.
		progressBar.startAnimation();
	}

	public final void showPunchedState() {
		progressBar.setVisibility(GONE);
		background.setVisibility(GONE);
		scoreText.setVisibility(GONE);
		punchedView.setVisibility(VISIBLE);
	}

	public final void showScore(String text) {
		scoreText.setVisibility(VISIBLE);
		scoreText.setText(text);
	}
}
