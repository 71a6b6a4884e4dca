/*
 * Drifts cloud images horizontally across the layout at random heights, speeds and images. A
 * CountDownTimer ticks every startDelay milliseconds and launches one cloud per tick, reusing an
 * idle ImageView when one is pooled. When a cloud's animation ends, the view is hidden and
 * returned to the pool. start and stop begin and cancel the ticking.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yy.pomodoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CloudAnimationView extends RelativeLayout {

	private final Random random = new Random(System.currentTimeMillis());

	private int minDuration = 5000;
	private int maxDuration = 8000;

	private final int[] cloudDrawables = {
		R.drawable.cloud1,
		R.drawable.cloud2,
		R.drawable.cloud3,
		R.drawable.cloud4
	};

	/**
	 * Pool of hidden cloud views; views are added to the layout once and never removed, so the
	 * child count only grows to the most clouds in flight at one time.
	 */
	private List<ImageView> idleClouds = new ArrayList<ImageView>();
	private CountDownTimer timer;

	public CloudAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CloudAnimationView);
		int startDelay = array.getInt(R.styleable.CloudAnimationView_cloudStartDelay, 2000);
		minDuration = array.getInt(R.styleable.CloudAnimationView_cloudMinDuration, 6000);
		maxDuration = array.getInt(R.styleable.CloudAnimationView_cloudMaxDuration, 8000);
		array.recycle();

		// Integer.MAX_VALUE ms is about 24.8 days; onFinish restarts the timer when that span runs
		// out.
		timer = new CountDownTimer(Integer.MAX_VALUE, startDelay) {
			@Override
			public void onTick(long remainTime) {
				final ImageView cloud;
				if (idleClouds.isEmpty()) {
					cloud = new ImageView(getContext());
					addView(cloud);
				} else {
					cloud = idleClouds.remove(0);
				}

				// Keeps 80px clear at the bottom; before layout, or on a view 80px tall or less,
				// the tick pools the cloud without animating it.
				int verticalRange = getHeight() - 80;
				if (verticalRange <= 0) {
					recycleCloud(cloud);
					return;
				}

				cloud.setVisibility(VISIBLE);
				// Each cloud starts 200–299px left of the view and ends 200–299px past its right
				// edge.
				int start = -200 - random.nextInt(100);
				int end = getWidth() + 200 + random.nextInt(100);
				int y = random.nextInt(verticalRange);
				// Gives a duration in [minDuration, maxDuration), e.g. the defaults of 6000 and
				// 8000 give 6000–7999 ms; nextInt throws unless maxDuration exceeds minDuration.
				int duration = minDuration + random.nextInt(maxDuration - minDuration);
				int cloudResource = cloudDrawables[random.nextInt(cloudDrawables.length)];
				cloud.setImageResource(cloudResource);

				TranslateAnimation animation = new TranslateAnimation(start, end, y, y);
				animation.setDuration(duration);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// nothing
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						recycleCloud(cloud);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// nothing
					}
				});
				cloud.startAnimation(animation);
			}

			@Override
			public void onFinish() {
				// never finish
				timer.start();
			}
		};
	}

	public final void start() {
		timer.start();
	}

	public final void stop() {
		timer.cancel();
	}

	/**
	 * Hides the view rather than removing it, so a later tick can reuse it.
	 */
	final void recycleCloud(ImageView cloud) {
		cloud.setVisibility(GONE);
		idleClouds.add(cloud);
	}

}
