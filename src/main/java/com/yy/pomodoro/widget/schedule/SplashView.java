/*
 * Wraps a SplashTextView and a second view that plays a splash animation over it. Text, colour,
 * size and ems are read from XML attributes in the constructor. Whenever the text view reports new
 * bounds, the animated view is laid out to the same bounds and an optional outer listener is told
 * this view's own bounds.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.yy.pomodoro.R;

/**
 * text view with a splash animation
 */
public class SplashView extends RelativeLayout {

    private SplashTextView textView;
    private View animatedView;
    /**
     * A zero for text resource, size or ems means the attribute was not given, and the TextView
     * default is kept.
     */
    private int textResId;
    private float textSize;
    private int maxEms;
    private int textColor;
    private TextChangeListener listener;

    /**
     * Receives left, top, right and bottom layout bounds.
     */
    public interface TextChangeListener {
        void onTextChanged(int l, int t, int r, int b);
    }

    public final void setListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplashView);
        textResId = a.getResourceId(R.styleable.SplashView_splashText, 0);
        textColor = a.getColor(R.styleable.SplashView_splashTextColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.SplashView_splashTextSize, 0);
        maxEms = a.getInteger(R.styleable.SplashView_splashMaxEms, 0);
        a.recycle();
        inflate(context, R.layout.layout_splash_text_view, this);
        textView = (SplashTextView) findViewById(R.id.tv_splash);
        textView.setTextChangeListener(new TextChangeListener() {
            @Override
            public void onTextChanged(int l, int t, int r, int b) {
                // The animated view takes exactly the text view's reported bounds, so the
                // animation covers the text.
                animatedView.layout(l, t, r, b);
                if (listener != null) {
                    // Passes SplashView's own bounds in its parent, not those of the inner text.
                    listener.onTextChanged(getLeft(), getTop(), getRight(), getBottom());
                }
            }
        });
        animatedView = findViewById(R.id.view_splash);

        textView.setTextColor(textColor);
        if (textResId != 0) {
            textView.setText(textResId);
        }
        if (textSize != 0) {
            // getDimension already returns pixels, so the size is applied as pixels to avoid
            // scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (maxEms != 0) {
            // setEms sets the text view's width to this many ems.
            textView.setEms(maxEms);
        }
    }

    public final void setText(final String text) {
        textView.setText(text);
    }

    public final String getText() {
        return textView.getText().toString();
    }

    public final void playSplashAnimation() {
        // Loaded again on each call and started on the animated view only; the text itself does
        // not animate.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.schedule_splash);
        animatedView.startAnimation(animation);
    }
}
