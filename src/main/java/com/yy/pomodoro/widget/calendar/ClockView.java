/*
 * Draws a small analog clock: a filled circle in the configured color with white hour and minute
 * hands on top. The constructor reads sizes, stroke widths and the face color once from XML
 * attributes, using fallbacks where an attribute is absent. setTime stores the time and requests a
 * redraw, and onDraw then works out both hand end points from that stored time.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;

/**
 * 绘制小时钟
 */
public class ClockView extends View {

    private float hourHandLength, minuteHandLength, faceRadius, tickWidth;
    private int hour, minute, color;
    private float hourStrokeWidth, minuteStrokeWidth;
    private Paint paint;

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The pixel fallbacks apply when the layout leaves an attribute out, and recycle releases
        // the TypedArray once every value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClockView);
        hourHandLength = a.getDimension(R.styleable.ClockView_clockHourHandLength, 30.0f);
        minuteHandLength = a.getDimension(R.styleable.ClockView_clockMinuteHandLength, 27.0f);
        faceRadius = a.getDimension(R.styleable.ClockView_clockFaceRadius, 33.0f);
        color = a.getColor(R.styleable.ClockView_clockColor, Color.BLUE);
        tickWidth = a.getDimension(R.styleable.ClockView_clockTickWidth, 5.0f);
        hourStrokeWidth = a.getDimension(R.styleable.ClockView_clockHourStrokeWidth, 5.0f);
        minuteStrokeWidth = a.getDimension(R.styleable.ClockView_clockMinuteStrokeWidth, 5.0f);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The face and both hands are centred on the middle of the view, whatever size it is
        // given.
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        float angle;

        // face
        paint.setColor(color);
        // The paint goes back to the face color on every pass, because drawing the hands leaves it
        // white.
        paint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, faceRadius, paint);

        // hour hand
        angle = (hour + minute / 60.0f) / 12.0f * 360 * (float) Math.PI / 180.0f;
        // The hour angle includes the minute fraction and runs clockwise from 12 o'clock; for 3:30
        // it is 3.5/12 of 360, which is 105 degrees. Sine gives the x offset, and cosine is
        // subtracted for y because screen y grows downward.
        float ex = cx + (float) Math.sin(angle) * hourHandLength;
        float ey = cy - (float) Math.cos(angle) * hourHandLength;
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(hourStrokeWidth);
        paint.setAntiAlias(true);
        canvas.drawLine(cx, cy, ex, ey, paint);

        // minute hand
        angle = minute / 60.0f * 360 * (float) Math.PI / 180.0f;
        // The minute angle ignores the hour, so 15 minutes gives 90 degrees and the hand points
        // straight right.
        ex = cx + (float) Math.sin(angle) * minuteHandLength;
        ey = cy - (float) Math.cos(angle) * minuteHandLength;
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(minuteStrokeWidth);
        paint.setAntiAlias(true);
        canvas.drawLine(cx, cy, ex, ey, paint);
    }
}
