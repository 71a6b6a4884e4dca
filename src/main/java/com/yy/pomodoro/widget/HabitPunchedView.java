/*
 * Draws a punched mark: a ring that fills the view's width, inset by half its stroke, plus a
 * filled disc of a fixed radius at the center, both in one color. The stroke width and radius come
 * from styled attributes, and setColor redraws in a new color.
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

public class HabitPunchedView extends View {
	private int color;
	private float strokeWidth;
	private float radius;
	private Paint paint;

	public HabitPunchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);

		// Fallback pixel values used when the styled attributes are absent.
		strokeWidth = 10f;
		radius = 110f;
		color = Color.parseColor("#ffffff");

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HabitPunchedView);
		strokeWidth = ta.getDimension(R.styleable.HabitPunchedView_punchedStrokeWidth, strokeWidth);
		radius = ta.getDimension(R.styleable.HabitPunchedView_punchedRadius, radius);

		ta.recycle();
	}

	public final void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewWidth = getWidth();
		// The height is taken from the width, so the drawing assumes a square and centers on the
		// width.
		int viewHeight = viewWidth;
		int centerX = viewWidth / 2;
		int centerY = viewHeight / 2;

		// Insetting by half the stroke puts the stroke's outer edge on the view's edge: width 200
		// and stroke 10 give radius 95.
		int radiusX = (int) (centerX - strokeWidth / 2);
		int radiusY = radiusX;

		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);

		canvas.drawArc(new RectF(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY
				+ radiusY), 0, 360, false, paint);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}
}
