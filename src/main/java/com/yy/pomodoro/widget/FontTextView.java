/*
 * A TextView that loads a bundled Helvetica typeface through TypefaceCache, chosen by the
 * fontStyle attribute.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.TypefaceCache;

public class FontTextView extends TextView {

    private int fontStyle;


    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without attributes the block below is skipped and the platform typeface stays.
        fontStyle = 0;

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);
            fontStyle = a.getInteger(R.styleable.FontTextView_fontStyle, 0);

            a.recycle();
            String fontPath;
            // Style 1 selects the thin face; 0 and any other value select the ultra-light face.
            switch (fontStyle) {
                case 0:
                    fontPath = "fonts/Helvetica-LT-25-Ultra-Light.ttf";
                    break;
                case 1:
                    fontPath = "fonts/Helvetica LT 35 Thin.ttf";
                    break;
                default:
                    fontPath = "fonts/Helvetica-LT-25-Ultra-Light.ttf";
            }
            Typeface face = TypefaceCache.getTypeface(context, fontPath);
            setTypeface(face);
        }
    }


}
