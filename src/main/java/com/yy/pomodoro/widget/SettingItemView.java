/*
 * Builds a settings row of icon, title and optional value from an inflated layout. The row is
 * configured first from XML attributes and afterwards through the setters.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.EmptyCheck;

public class SettingItemView extends RelativeLayout {

	ImageView iconView;

	TextView titleView;

	TextView valueView;

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflates into this layout so the findViewById calls below can find the child views.
		inflate(context, R.layout.view_setting_item, this);

		titleView = (TextView) findViewById(R.id.tv_setting_item);
		iconView = (ImageView) findViewById(R.id.iv_setting_item);
		valueView = (TextView) findViewById(R.id.tv_right);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
		String title = a.getString(R.styleable.SettingItemView_itemTitle);
		String value = a.getString(R.styleable.SettingItemView_itemValue);
		// Zero means unset for the colour, text size and icon reads, so the matching view keeps
		// its layout look; an explicit transparent colour is ignored too.
		int item_color = a.getColor(R.styleable.SettingItemView_itemColor, 0);
		int titleTextSize =
		    a.getInteger(R.styleable.SettingItemView_itemTextSize, 0);
		int drawableResId =
		    a.getResourceId(R.styleable.SettingItemView_itemIcon, 0);
		a.recycle();

		titleView.setText(title);
		// Only a non-empty value goes through setValue, which also makes the value view visible.
		if (!EmptyCheck.isEmpty(value)) {
			setValue(value);
		}
		if (item_color != 0) {
			titleView.setTextColor(item_color);
			valueView.setTextColor(item_color);
		}
		if (titleTextSize != 0) {
			// The integer is passed to TextView.setTextSize(float), which reads it as sp.
			titleView.setTextSize(titleTextSize);
		}
		if (drawableResId != 0) {
			iconView.setImageResource(drawableResId);
		}
	}

	public final void setIconVisible(boolean visible) {
		if (visible) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void setValue(String value) {
		valueView.setVisibility(View.VISIBLE);
		valueView.setText(value);
	}

	public final String getValue() {
		return valueView.getText().toString();
	}
}
