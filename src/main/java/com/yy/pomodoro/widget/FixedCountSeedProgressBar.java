/*
 * A seed progress bar with a fixed number of seed icons, which setTotalCount rebuilds.
 * onProgressChanged marks the first progress icons as successful and the rest as empty;
 * setProgressShowingFailures then marks those remaining icons as failures.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixedCountSeedProgressBar extends SeedProgressBar {

    public FixedCountSeedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTotalCount(int count) {
        // Clears the old icons so repeated calls don't stack them, then resets progress to zero.
        removeAllViews();
        for (int i = 0; i < count; i++)
            addView(createSeedView());
        setProgress(0);
    }

    @Override
    protected final void onProgressChanged(int progress) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            ImageView child = (ImageView) getChildAt(i);
            if (i < progress)
                showSuccess(child);
            else
                showEmpty(child);
        }
    }

    public final void setProgressShowingFailures(int progress) {
        setProgress(progress);
        int count = getChildCount();

        // Starts at the first unfinished icon: with 4 icons and progress 1, icons 1 to 3 show
        // failure.
        for (int i = progress; i < count; i++) {
            ImageView child = (ImageView) getChildAt(i);
            showFailure(child);
        }
    }
}
