/*
 * Draws a filled circle with one line of text centred in it, kept square by onMeasure. Colours and
 * text size come from XML attributes with built-in defaults, and setText both stores the text and
 * widens the layout to fit it.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.R;

public class RedCircleView extends View {

    private Paint paint = new Paint();
    private String text;
    private int circleColor;
    private int textColor;
    private float textSize;

    public RedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);

        textColor = Color.BLACK;
        circleColor = Color.parseColor("#ff804e");
        textSize = 30;

        // Each attribute overrides the default set just above and falls back to it when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RedCircleView);
        circleColor = a.getColor(R.styleable.RedCircleView_redCircleColor, circleColor);
        textColor =
            a.getColor(R.styleable.RedCircleView_redCircleTextColor, textColor);
        textSize = a.getDimension(R.styleable.RedCircleView_redCircleTextSize, textSize);
        a.recycle();
    }

    /**
     * Needs layout params already present and non-null text. The width estimate is 10 px per
     * character plus 25, so "12" gives 45 px.
     */
    public final void setText(String text) {
        this.text = text;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // 按文字长度估算宽度
        params.width = text.length() * 10 + 25;
        setLayoutParams(params);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        // Radius and both centre coordinates come from half the width, so the circle relies on the
        // square shape from onMeasure.
        int radius = center;

        paint.setColor(this.circleColor);
        canvas.drawCircle(center, center, radius, paint);

        paint.setColor(this.textColor);
        paint.setTextSize(this.textSize);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Rect bounds = new Rect();
        this.getDrawingRect(bounds);
        // Centres the text box vertically. With bounds top 0, height 60 and metrics top -28,
        // bottom 7, this gives (60 - 35) / 2 = 12.5, and subtracting top gives baseline 40.5.
        float baselineY =
            bounds.top + (bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, center, baselineY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Copies the larger packed measure spec onto both axes so width and height come out equal.
        if (widthMeasureSpec < heightMeasureSpec) {
            widthMeasureSpec = heightMeasureSpec;
        } else {
            heightMeasureSpec = widthMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
