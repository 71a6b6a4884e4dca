/*
 * A TextView whose text size follows its height: the size in pixels is set to nine tenths of the
 * height left after vertical padding.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontHeightFitTextView extends TextView {

    public FontHeightFitTextView(Context context) {
        super(context);
    }

    public FontHeightFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void fitTextToHeight(final int height) {
        if (height > 0) {
            final int padding = getPaddingTop() + getPaddingBottom();
            // Height 100 with 10 pixels of padding gives (100 - 10) * 9 / 10 = 81 px; integer math
            // drops any fraction.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (height - padding) * 9 / 10);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Runs before super.onMeasure, so it uses the height from the previous pass; on the first
        // pass that height is 0 and nothing changes.
        fitTextToHeight(getMeasuredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int count, int after) {
        fitTextToHeight(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only when the width changes; a change in height alone keeps the old size.
        if (w != oldw) {
            fitTextToHeight(h);
        }
    }
}
