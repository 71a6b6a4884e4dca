/*
 * Draws a habit's status as a circle in a color given as a hex string. When punched, it fills the
 * circle and centers a check bitmap on it; otherwise it strokes an empty outline. setState stores
 * the color and flag and redraws.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.BitmapCache;
import com.yy.pomodoro.util.EmptyCheck;

public class HabitIconView extends View {
    Paint paint = new Paint();
    /**
     * Starts as white until setState supplies a color.
     */
    String colorHex;
    Bitmap checkIcon;
    boolean punched;

    public HabitIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        colorHex = "#FFFFFF";
        checkIcon =  BitmapCache.getInstance(getContext()).getBitmap(R.drawable.icon_all_punched);
    }

    public final void setState(String colorHex, boolean punched) {
        if(!EmptyCheck.isEmpty(colorHex)){
            // A null or empty color keeps the previous one; a missing "#" is added, so "ff8800"
            // becomes "#ff8800".
            this.colorHex = colorHex.startsWith("#") ? colorHex : "#" + colorHex;
        }
        this.punched = punched;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;

        // Color.parseColor runs on each draw and throws IllegalArgumentException on a string it
        // can't parse, so a bad value from setState fails here.
        paint.setColor(Color.parseColor(colorHex));
        paint.setStrokeWidth(getResources().getDimension(R.dimen.icon_punch_state_circle_stroke));

        if (punched) {
            // Centers the check bitmap on the view's center.
            int offsetX = centerX - checkIcon.getWidth() / 2;
            int offsetY = centerY - checkIcon.getHeight() / 2;

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, getResources().getDimension(R.dimen.icon_punch_state_fill_circle_radius), paint);
            canvas.drawBitmap(checkIcon, offsetX, offsetY, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, getResources().getDimension(R.dimen.icon_punch_state_empty_circle_radius), paint);
        }
    }

}
