/*
 * A bar chart with equal-width bars separated by gaps of the same width. Heights are scaled to the
 * largest bar value, but never to less than minMaxValue. Bars with a value of zero or less become
 * short stubs in their own color. Each bar's value is drawn above it and its label along the
 * bottom edge, and setBars swaps the data and redraws.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;

import java.util.ArrayList;
import java.util.List;

public class HistogramView extends View {
    private Paint valuePaint;
    private Paint barPaint;
    private Paint labelPaint;
    private Paint zeroPaint;

    /**
     * Floor for the scale's maximum, so small values don't fill the full height.
     */
    private int minMaxValue;
    private int textGap;
    private int zeroBarHeight;

    private List<Bar> bars = new ArrayList<>();

    public HistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HistogramView);
        minMaxValue = ta.getInt(R.styleable.HistogramView_minMaxValue, 5);
        float textSize = ta.getDimension(R.styleable.HistogramView_histogramTextSize, 12);
        // Reads the same attribute as the text size, as whole pixels, so the gaps above and below
        // the chart scale with the text; 18 applies only when it is absent.
        textGap = ta.getDimensionPixelSize(R.styleable.HistogramView_histogramTextSize, 18);

        int valueTextColor = ta.getColor(R.styleable.HistogramView_valueTextColor, Color.BLACK);
        int barColor = ta.getColor(R.styleable.HistogramView_barColor, Color.BLACK);
        int zeroBarColor = ta.getColor(R.styleable.HistogramView_zeroBarColor, Color.GRAY);
        zeroBarHeight = ta.getDimensionPixelSize(R.styleable.HistogramView_zeroBarHeight, 4);

        int labelTextColor = ta.getColor(R.styleable.HistogramView_labelTextColor, Color.BLACK);
        ta.recycle();

        barPaint = new Paint();
        barPaint.setColor(barColor);

        labelPaint = new Paint();
        labelPaint.setColor(labelTextColor);
        labelPaint.setTextSize(textSize);

        valuePaint = new Paint();
        valuePaint.setColor(valueTextColor);
        valuePaint.setTextSize(textSize);

        zeroPaint = new Paint();
        zeroPaint.setColor(zeroBarColor);
    }

    public final void setBars(List<Bar> bars) {
        this.bars = bars;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!bars.isEmpty()) {
            // 显示区域宽高,原点坐标为(0, 0)
            final float width = getWidth();
            final float height = getHeight();

            // Leaves 1.5 text gaps at the top and bottom: height 300 with gap 20 gives a base at
            // 270, a top at 30 and a scale height of 240.
            final float baseHeight = (float) (height - textGap * 1.5);  // 0刻度所在的Y坐标值
            final float scaleTop = (float) (textGap * 1.5);
            final float scaleHeight = baseHeight - scaleTop;

            // n bars and n - 1 gaps share the width, so 5 bars each get width / 9.
            float barWidth = width / (bars.size() * 2 - 1);
            // The maximum is the larger of the floor and the largest value: values of 2 with a
            // floor of 5 draw bars at 2/5 of the scale height.
            int max = minMaxValue;
            for(Bar bar : bars){
                max = bar.value > max ? bar.value : max;
            }

            for (int i = 0; i < bars.size(); i++) {
                final float left = i * 2 * barWidth;
                final Bar bar = bars.get(i);

                float top;

                // bar column
                if(bar.value > 0){
                    // Value 10 with max 10 fills the full scale height; the product is computed in
                    // float.
                    float barHeight = scaleHeight * bar.value / max;
                    top = baseHeight - barHeight;

                    RectF barRect = new RectF(left, top, left + barWidth, baseHeight);
                    canvas.drawRoundRect(barRect, barWidth/8f, barWidth/8f, barPaint);
                }else{
                    // Zero or negative values get a fixed stub height instead of a scaled bar.
                    top = baseHeight - zeroBarHeight;
                    RectF barRect = new RectF(left, top, left + barWidth, baseHeight);
                    canvas.drawRoundRect(barRect, barWidth/8f, barWidth/8f, zeroPaint);
                }

                // bar value text
                String value = String.valueOf(bar.value);
                final float valueWidth = valuePaint.measureText(value);
                final float valueDrawX = left + ((barWidth - valueWidth) / 2);
                // The value's baseline sits 0.2 text gaps above the bar's top.
                canvas.drawText(value, valueDrawX, (float) (top - textGap * 0.2), valuePaint);

                // bar label text.
                final float labelWidth = labelPaint.measureText(bar.label);
                final float labelDrawX = left + ((barWidth - labelWidth) / 2);

                // Labels sit on a baseline one pixel above the bottom edge, in the band under the
                // base line.
                canvas.drawText(bar.label, labelDrawX, height - 1, labelPaint);
            }
        }

    }

    /**
     * An immutable label and value pair, read directly by the enclosing view.
     */
    public static final class Bar {
        private String label;
        private int value;

        public Bar(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }
}
