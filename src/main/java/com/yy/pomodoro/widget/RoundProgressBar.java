/*
 * Animates an arc growing clockwise from the 3 o'clock position to a full ring, and reports
 * progress to an optional listener on each step. startAnimation drives a self-reposting Runnable
 * on a Handler that updates the shared progress angle, and onDraw paints the arc from that angle.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;

public class RoundProgressBar extends View {
    /**
     * Created with the constructing thread's Looper, so the animation ticks run on that thread.
     */
    private Handler handler = new Handler();
    private Paint paint = new Paint();
    private int color;
    private float progress = 0;
    private float strokeWidth = 10;
    private ProgressListener listener;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        color = this.getResources().getColor(R.color.red);
    }

    public final void startAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                RoundProgressBar.this.invalidate();
                // At 15 degrees per 5 ms tick, angles 0 to 345 are reported as fractions 0 to
                // 23/24 over 24 ticks, and the 25th tick reports completion. progress is not reset
                // here, so another call after completion reports completion on its first tick.
                if (progress >= 360) {
                    if (RoundProgressBar.this.listener != null) {
                        RoundProgressBar.this.listener.onProgress(100, true);
                    }
                    handler.removeCallbacks(this);
                } else {
                    if (RoundProgressBar.this.listener != null) {
                        RoundProgressBar.this.listener.onProgress(progress / 360f, false);
                    }
                    progress = progress + 15;// 每次涨15度
                    handler.postDelayed(this, 5); // 每5ms刷新一次
                }
            }
        }, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = this.getWidth() / 2;
        // The radius is pulled in by half the stroke so the stroke stays inside the view. For
        // example, width 200 gives centre 100 and radius 95.
        int radius = (int)(center - strokeWidth / 2);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        canvas.drawArc(oval, 0, progress, false, paint);
    }

    /**
     * Progress listener, called when progress is changed. While running the
     * percentage is 0.0 to 1.0; on completion 100 is passed.
     */
    public static interface ProgressListener {
        public void onProgress(float percentage, boolean complete);
    }

    public final void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public final void setColor(int color) {
        this.color = color;
    }
}
