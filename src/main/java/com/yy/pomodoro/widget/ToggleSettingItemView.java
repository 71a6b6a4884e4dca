/*
 * Settings row that pairs a text label with a toggle button, inflated into this LinearLayout. The
 * constructor applies the label text, the label color and the toggle background from XML
 * attributes. Callers wire up the toggle through setOnCheckedListener and setChecked.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.yy.pomodoro.R;

public class ToggleSettingItemView extends LinearLayout {

    private ToggleButton toggleButton;

    private TextView label;

    private int textColor;
    private String text;
    private int backgroundRes;

    public ToggleSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_toggle_setting, this);
        toggleButton = (ToggleButton) this.findViewById(R.id.btn_toggle);
        label = (TextView) this.findViewById(R.id.tv_setting);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ToggleSettingItemView);
        // Defaults are black text, an empty label when the attribute is missing, and the switch_on
        // drawable as the toggle background.
        textColor = typedArray
                .getColor(R.styleable.ToggleSettingItemView_toggleTextColor,
                        Color.BLACK);
        text = typedArray.getString(R.styleable.ToggleSettingItemView_toggleText);
        if (text == null) {
            text = "";
        }
        backgroundRes = typedArray
                .getResourceId(R.styleable.ToggleSettingItemView_toggleBackground,
                        R.drawable.switch_on);
        typedArray.recycle();
        toggleButton.setBackgroundResource(backgroundRes);
        label.setTextColor(textColor);
        label.setText(text);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public final void setOnCheckedListener(
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * When the state actually changes, setChecked notifies the listener from setOnCheckedListener.
     * Set the initial state before attaching the listener if no callback is wanted.
     */
    public final void setChecked(boolean b) {
        toggleButton.setChecked(b);
    }

}
