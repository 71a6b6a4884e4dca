/*
 * Lets the user pick a seed count between the minSeeds and maxSeeds XML attributes, using seed
 * icons followed by an add button. New icons are inserted at index 0, so the code treats the
 * button as the only non-seed child and the count is child count minus one. Tapping the button
 * adds an icon and tapping an icon removes one; both notify the SeedCountListener. setSeedCount
 * grows the list silently, but its shrinking path goes through the same removal and does notify.
 * The button hides once the maximum is reached, and icon images follow the current plant and the
 * enabled state.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.domain.Plant;

public class AddSeedView extends LinearLayout {

	private Plant plant = Plant.TOMATO;
	private final View addButton;

	private int maxSeeds;
	private int minSeeds;
	private int seedMargin;
	private SeedCountListener seedCountListener;

	public AddSeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_add_seeds, this);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AddSeedView);
		maxSeeds = array.getInt(R.styleable.AddSeedView_maxSeeds, 1);
		minSeeds = array.getInt(R.styleable.AddSeedView_minSeeds, 1);
		seedMargin = array.getDimensionPixelSize(R.styleable.AddSeedView_seedMargin, 20);
		array.recycle();
		addButton = findViewById(R.id.btn_add_seed);

		LayoutParams layoutParams = (LayoutParams) addButton.getLayoutParams();
		// Every item gets half the margin on each side, so neighbours end up a full seedMargin
		// apart, e.g. the default 20px gives 10+10.
		layoutParams.leftMargin = seedMargin / 2;
		layoutParams.rightMargin = seedMargin / 2;
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addSeedAndNotify();
			}
		});
		// Fills up to the minimum; no listener is set yet, so no callback fires. With the defaults
		// of min 1 and max 1, one icon is added and the button is hidden.
		for (int i = 0; i < minSeeds; i++) {
			addSeedAndNotify();
		}
	}

	public final void setPlant(Plant plant) {
		this.plant = plant;
		// Seeds show the plant's empty image, or its disabled image while the view is disabled.
		int emptySeed = isEnabled() ? this.plant.getEmptySeed() : this.plant.getDisabledSeed();
		for (int i = 0; i < getChildCount(); ++i) {
			View childAt = getChildAt(i);
			if (childAt != addButton) {
				((ImageView) childAt).setImageResource(emptySeed);
			}
		}
	}

	public final void setSeedCountListener(SeedCountListener seedCountListener) {
		this.seedCountListener = seedCountListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		int emptySeed = isEnabled() ? plant.getEmptySeed() : plant.getDisabledSeed();
		for (int i = 0; i < getChildCount(); ++i) {
			View childAt = getChildAt(i);
			if (childAt != addButton) {
				((ImageView) childAt).setImageResource(emptySeed);
			}
			// The add button is enabled or disabled along with the icons, but only seed icons get
			// a new image.
			childAt.setEnabled(enabled);
		}
	}

	public final int getSeedCount() {
		return getChildCount() - 1;
	}

	public final void setSeedCount(int seedCount) {
		// Requests above maxSeeds are ignored; shrinking uses removeSeedIcon, so it stops at
		// minSeeds, e.g. with min 1 and 3 seeds, a request for 0 leaves 1.
		if (seedCount <= maxSeeds) {
			int oldSize = getChildCount() - 1;
			if (seedCount > oldSize) {
				for (int i = oldSize; i < seedCount; ++i) {
					addSeedIcon();
				}
			} else if (seedCount < oldSize) {
				for (int i = oldSize; i > seedCount; --i) {
					// Removes from index 0, the most recently added icon, since new icons go to
					// the front.
					if (getChildAt(0) instanceof ImageView) {
						removeSeedIcon((ImageView) getChildAt(0));
					}
				}
			}
		}
	}

	private void addSeedIcon() {
		final ImageView seedIcon = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(
				(int) getResources().getDimension(R.dimen.icon_seed_width),
				(int) getResources().getDimension(R.dimen.icon_seed_height));
		layoutParams.leftMargin = seedMargin / 2;
		layoutParams.rightMargin = seedMargin / 2;
		seedIcon.setLayoutParams(layoutParams);
		seedIcon.setImageResource(isEnabled() ? plant.getEmptySeed() : plant.getDisabledSeed());
		seedIcon.setEnabled(isEnabled());
		seedIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSeedIcon(seedIcon);
			}
		});
		addView(seedIcon, 0);
		// Child count includes the button, so it hides when the number of seeds reaches maxSeeds.
		if (getChildCount() > maxSeeds) {
			addButton.setVisibility(GONE);
		}
	}

	private void addSeedAndNotify() {
		addSeedIcon();
		if (seedCountListener != null) {
			seedCountListener.onSeedCountChange();
		}
	}

	private void removeSeedIcon(ImageView child) {
		// Never goes below minSeeds; tapping an icon at the minimum does nothing.
		if (getChildCount() - 1 > minSeeds) {
			removeView(child);
			// Shows the button again once the seeds are back below maxSeeds.
			if (getChildCount() <= maxSeeds) {
				addButton.setVisibility(VISIBLE);
			}
			if (seedCountListener != null) {
				seedCountListener.onSeedCountChange();
			}
		}
	}

	public interface SeedCountListener {
		void onSeedCountChange();
	}

}
