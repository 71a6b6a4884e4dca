/*
 * A seed progress bar whose children are rebuilt on every progress change. Up to 6 it shows one
 * success seed per step and a plain trailing seed; above 6 it shows a single success seed and a
 * count label. setProgressKeepLast sets the progress and can then mark the trailing seed as
 * failed.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;

public class GrowingSeedProgressBar extends SeedProgressBar {

    public GrowingSeedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shows the starting state, a single plain seed, before any progress is set.
        onProgressChanged(0);
    }

    @Override
    protected final void onProgressChanged(int progress) {
        removeAllViews();
        // Above 6 the row collapses to one seed and a count, so 9 shows a seed and "× 9".
        if (progress > 6) {
            ImageView seed = createSeedView();
            showSuccess(seed);
            addView(seed);

            // FontHeightFitTextView sizes its text to the label's fixed seed-icon height.
            TextView countView = new FontHeightFitTextView(getContext());
            countView.setTextColor(getResources().getColor(R.color.seed_count_text));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(
                            R.dimen.icon_seed_height));
            params.leftMargin = getSeedMargin() / 4;
            params.rightMargin = getSeedMargin() / 2;
            params.gravity = Gravity.CENTER_VERTICAL;
            countView.setLayoutParams(params);
            countView.setText(String.format("× %d", progress));
            addView(countView);

        } else
            addSeedIcons(progress);
    }

    private void addSeedIcons(int count) {
        for (int i = 0; i < count; i++) {
            ImageView seed = createSeedView();
            showSuccess(seed);
            addView(seed);
        }

        // The trailing seed has no success state, so progress 3 gives four icons, the last one
        // plain.
        ImageView seed = createSeedView();
        addView(seed);
    }

    public final void setProgressKeepLast(boolean isSuccess, int progress) {
        setProgress(progress);
        // Above 6 the last child is the count label, so there is no seed to mark.
        if (progress > 6)
            return;

        // The trailing seed added by addSeedIcons; the instanceof check keeps the cast to
        // ImageView sound.
        View last = getChildAt(getChildCount() - 1);
        if (last instanceof ImageView && !isSuccess)
            showFailure((ImageView) last);
    }
}
