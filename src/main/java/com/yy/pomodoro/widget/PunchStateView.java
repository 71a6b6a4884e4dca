/*
 * Draws a row of equal-width segments along the bottom edge, one per entry of the state list, each
 * either a coloured line or an icon. Callers chain setColorHex and setStates, then call refresh to
 * schedule onDraw, which reads both fields at draw time.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.BitmapCache;
import com.yy.pomodoro.util.EmptyCheck;

import java.util.List;

public class PunchStateView extends View {

	private Paint paint = new Paint();
	private List<Integer> states;
	private String activeColor;

	public PunchStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		activeColor = "#ff0000";
	}

	/** The colour of the punched segments, "#rrggbb" or "rrggbb". */
	public final PunchStateView setColorHex(String colorHex) {
		if (!EmptyCheck.isEmpty(colorHex)) {
			// An empty or null value keeps the current colour. A missing '#' is added, so "00ff00"
			// becomes "#00ff00", the form Color.parseColor needs in onDraw.
			activeColor = colorHex.startsWith("#") ? colorHex : "#" + colorHex;
		}
		return this;
	}

	/** One entry per segment: negative missed, 0 to punch, positive punched. */
	public final PunchStateView setStates(List<Integer> states) {
		// The list reference is stored and only read when drawn, so later edits show on the next
		// refresh.
		this.states = states;
		return this;
	}

	public final void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!EmptyCheck.isEmpty(states)) {
			int measuredHeight = getMeasuredHeight();
			float density = getContext().getResources().getDisplayMetrics().density;
			// The view height is scaled by density and rounded to give the stroke width; lines are
			// drawn at y equal to the height, on the bottom edge.
			int strokeWidth = (int) (measuredHeight * density + 0.5f);
			paint.setStrokeWidth(strokeWidth);
			// Integer division splits the width. For example, 300 px over 4 states gives 75 px
			// each, so segment 1 spans 75 to 145 and leaves a 5 px gap before the next.
			int widthPerState = getMeasuredWidth() / states.size();
			for (int i = 0; i < states.size(); i++) {
				int left = i * widthPerState;
				int state = states.get(i).intValue();
				// 负数：灰色线；0：打卡图标；正数：activeColor 颜色的线
				if (state > 0) {
					paint.setColor(Color.parseColor(activeColor));
					canvas.drawLine(left, measuredHeight, left + widthPerState - 5, measuredHeight, paint);
				} else if (state == 0) {
					// The cached icon keeps its own height but is stretched to the segment width,
					// minus the same 5 px gap.
					Bitmap bmp = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.icon_punch_state);
					Rect src = new Rect();
					src.top = 0;
					src.bottom = bmp.getHeight();
					src.left = left;
					src.right = left + widthPerState - 5;
					canvas.drawBitmap(bmp, null, src, null);
				} else if (state < 0) {
					paint.setColor(Color.GRAY);
					canvas.drawLine(left, measuredHeight, left + widthPerState - 5, measuredHeight, paint);
				}
				paint.setColor(Color.TRANSPARENT);
			}
		}
	}
}
