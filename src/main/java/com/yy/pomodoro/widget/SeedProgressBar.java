/*
 * Keeps the current progress and plant for a row of seed images, and hands layout to a subclass
 * through onProgressChanged. setPlant and a changed setProgress both trigger that hook, and
 * subclasses use createSeedView and the show methods to pick each seed's image from the plant.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.domain.Plant;

/**
 * Base for rows of seed images that switch between empty, success and failure per plant.
 * Subclasses lay them out in onProgressChanged.
 */
public abstract class SeedProgressBar extends LinearLayout {

    private int progress;
    private int seedSpacing; // in pixel
    private Plant plant = Plant.TOMATO;

    public SeedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeedProgressBar);
        // Defaults to 20 px when the attribute is absent.
        seedSpacing = a.getDimensionPixelSize(R.styleable.SeedProgressBar_seedSpacing, 20);
        a.recycle();
    }

    public final void setPlant(Plant plant) {
        this.plant = plant;
        // Re-runs the hook with the unchanged progress so existing seeds can switch to the new
        // plant's images.
        onProgressChanged(progress);
    }

    public final void setProgress(int progress) {
        if (this.progress != progress) {
            // A repeated value is ignored. The hook runs before the field is updated, so inside it
            // the field still holds the old value.
            onProgressChanged(progress);
            this.progress = progress;
        }
    }

    final protected ImageView createSeedView() {
        ImageView view = new ImageView(getContext());

        LayoutParams params =
            new LayoutParams((int)getResources().getDimension(R.dimen.icon_seed_width),
                (int)getResources().getDimension(R.dimen.icon_seed_height));
        // Half the spacing on each side puts a full seedSpacing between neighbours; the default of
        // 20 gives 10 px per side.
        params.leftMargin = seedSpacing / 2;
        params.rightMargin = seedSpacing / 2;
        view.setLayoutParams(params);
        view.setImageResource(plant.getEmptySeed());
        return view;
    }

    final protected int getSeedMargin() {
        return seedSpacing;
    }

    final protected void showFailure(ImageView seed) {
        seed.setImageResource(plant.getFailureSeed());
    }

    final protected void showSuccess(ImageView seed) {
        seed.setImageResource(plant.getSuccessSeed());
    }

    final protected void showEmpty(ImageView seed) {
        seed.setImageResource(plant.getEmptySeed());
    }

    protected abstract void onProgressChanged(int progress);

}
