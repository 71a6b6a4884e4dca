/*
 * A container that inflates a ViewFlipper and gives it push-up in and out animations, so that
 * switching its children rolls them vertically. Text size and color are read from XML attributes
 * into fields when the view is constructed.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.yy.pomodoro.R;

public class VerticalRollTextView extends LinearLayout {

    private ViewFlipper flipper;

    private int textColor = Color.BLACK;
    private float textSize;

    public VerticalRollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_vertical_roll_text_view, this);
        flipper = (ViewFlipper) findViewById(R.id.vf_vertical);
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerticalRollTextView);
        // getDimension returns pixels after unit conversion. When the attribute is absent, the raw
        // fallback of 10 is used.
        textSize = array.getDimension(R.styleable.VerticalRollTextView_rollTextSize, 10);
        // When the attribute is absent, the fallback 0 (transparent) replaces the Color.BLACK
        // initial value.
        textColor = array.getColor(R.styleable.VerticalRollTextView_rollTextColor, 0);
        array.recycle();
    }
}
