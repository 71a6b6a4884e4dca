/*
 * Draws a list of integer-valued slices as a pie whose wedges are coloured from a seven-colour
 * palette by position, with text labels inside the wedges and a border around and between them.
 * The constructor reads label placement, the minimum labelled angle, the centre text, the text
 * sizes and the border style from XML attributes. onDraw moves the origin to the view centre,
 * fills the wedges clockwise from the top, and then hands off to drawLabels and drawOutline. Both
 * helpers walk the same slices from the same start angle, so labels and divider lines match the
 * wedges. With no slices, only the centre text and the outer circle are drawn.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    /**
     * Starts empty so a draw before setSlices shows only the centre text and the circle.
     */
    private List<Slice> slices = new ArrayList<Slice>();
    private Paint borderPaint;
    private Paint centerTextPaint;
    /**
     * Slices whose sweep in degrees is below this get no label; the default of 0 labels every
     * slice.
     */
    private float minAngle;
    private String centerText;
    private Paint labelPaint;
    /**
     * Fraction of the radius at which labels are centred; 0.5 puts them halfway between the centre
     * and the rim.
     */
    private float labelRatio;

    private final int[] colors;

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PieChart);
        labelRatio = typedArray.getFloat(R.styleable.PieChart_labelRatio, 0.5f);
        centerText = typedArray.getString(R.styleable.PieChart_centerText);
        minAngle = typedArray.getFloat(R.styleable.PieChart_minAngle, 0F);
        float centerTextSize = typedArray.getDimension(R.styleable.PieChart_centerTextSize, 40f);
        float labelTextSize = typedArray.getDimension(R.styleable.PieChart_labelTextSize, 30f);
        float borderStroke = typedArray.getDimension(R.styleable.PieChart_borderStroke, 3f);
        int borderColor = typedArray.getColor(R.styleable.PieChart_borderColor, Color.WHITE);
        typedArray.recycle();
        Resources resources = context.getResources();
        colors = new int[]{
                resources.getColor(R.color.task_blue),
                resources.getColor(R.color.task_green),
                resources.getColor(R.color.task_yellow),
                resources.getColor(R.color.task_purple),
                resources.getColor(R.color.task_red),
                resources.getColor(R.color.task_violet),
                resources.getColor(R.color.task_dark_blue)
        };
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderStroke);
        centerTextPaint = new Paint();
        centerTextPaint.setColor(getResources().getColor(R.color.hint_color));
        centerTextPaint.setTextSize(centerTextSize);
        labelPaint = new Paint();
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(Color.WHITE);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear on the next draw.
     */
    public final void setSlices(List<Slice> slices) {
        this.slices = slices;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Subtracts half the stroke because the stroke is centred on the circle path; a 200x300
        // view with a 3px stroke gives 100 - 1.5 = 98.5.
        float radius = Math.min(width, height) / 2 - borderPaint.getStrokeWidth() / 2;
        canvas.translate(width / 2, height / 2);
        if (slices.isEmpty()) {
            if (centerText != null && centerText.length() > 0) {
                Rect textBounds = new Rect();
                centerTextPaint.getTextBounds(centerText, 0, centerText.length(), textBounds);
                // Subtracting the bounds centre, which is measured from the baseline, centres the
                // text on the origin both ways.
                canvas.drawText(centerText, -textBounds.centerX(), -textBounds.centerY(), centerTextPaint);
            }
        } else {
            RectF rect = new RectF(-radius, -radius, radius, radius);
            Paint paint = new Paint();
            int total = getTotal();
            // Android angles run clockwise from three o'clock, so -90 starts the first wedge at
            // twelve o'clock.
            float curAngle = -90;

            for (int i = 0; i < slices.size(); i++) {
                Slice slice = slices.get(i);
                // Values 1 and 3 give a total of 4 and sweeps of 90 and 270 degrees.
                float angle = slice.value / ((float) total) * 360;
                paint.setColor(getSliceColor(i));
                canvas.drawArc(rect, curAngle, angle, true, paint);
                curAngle += angle;
            }

            drawLabels(canvas, radius);
        }
        drawOutline(canvas, radius);
    }

    private void drawLabels(Canvas canvas, float radius) {
        int total = getTotal();
        float angle = -90;

        for (Slice slice : slices) {
            float sliceAngle = ((float) slice.value) / total * 360;

            if (sliceAngle >= minAngle) {
                // The label sits on the wedge's bisector; a first wedge of 90 degrees gives -45,
                // up and to the right.
                float midAngle = angle + sliceAngle / 2;
                float x;
                float y;
                Rect bounds = new Rect();
                labelPaint.getTextBounds(slice.label, 0, slice.label.length(), bounds);

                // A single slice fills the circle and has no direction, so its label goes at the
                // centre.
                if (slices.size() == 1) {
                    x = 0;
                    y = 0;
                } else {
                    float labelRadius = radius * labelRatio;
                    x = (float) (labelRadius * Math.cos(Math.toRadians(midAngle)));
                    y = (float) (labelRadius * Math.sin(Math.toRadians(midAngle)));
                }
                // Shifts left by half the width and down by half the height because drawText
                // places the baseline at y.
                x = x - bounds.width() / 2;
                y = y + bounds.height() / 2;
                canvas.drawText(slice.label, x, y, labelPaint);
            }

            // Advances even when the label is skipped, so later labels stay on their own wedges.
            angle += sliceAngle;
        }
    }

    private void drawOutline(Canvas canvas, float radius) {
        RectF rect = new RectF(-radius, -radius, radius, radius);
        canvas.drawArc(rect, 0, 360, true, borderPaint);

        // Draws one radius at each slice's start angle; a lone slice needs no divider.
        if (slices.size() > 1) {
            int total = getTotal();
            float curAngle = -90;

            for (Slice slice : slices) {
                float angle = slice.value / ((float) total) * 360;
                canvas.drawLine(0, 0, (float) (radius * Math.cos(Math.toRadians(curAngle))), (float) (radius * Math.sin(Math.toRadians(curAngle))), borderPaint);
                curAngle += angle;
            }
        }
    }

    public final int getSliceColor(int position) {
        // The modulo reuses colours, so the eighth slice gets the first colour again.
        return colors[position % colors.length];
    }

    /**
     * Sum of all slice values, used as the divisor that turns each value into a share of 360
     * degrees.
     */
    private int getTotal() {
        int total = 0;

        for (Slice slice : slices) {
            total += slice.value;
        }

        return total;
    }

    /**
     * value sets the wedge sweep, label is drawn inside the wedge, and title is what the legend
     * shows.
     */
    public static final class Slice {
        private int value;
        private String label;

        public final String getTitle() {
            return title;
        }

        private String title;

        public Slice(String title, int value, String label) {
            this.title = title;
            this.value = value;
            this.label = label;
        }

    }
}
