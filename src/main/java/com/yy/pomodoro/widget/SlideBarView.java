/*
 * Draws a vertical index of "#" and A to Z and turns touches on it into letter callbacks. onDraw
 * and onTouchEvent split the height minus 20 px into the same equal slots. The selected slot index
 * they share decides which letter is painted red and bold.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideBarView extends View {

	/**
	 * Slot i shows letters[i], and the touch mapping relies on this order.
	 */
	public static String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private Paint paint = new Paint();
	private LetterListener listener;
	private int selectedIndex = -1;

	public SlideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		paint.setTextSize(30f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight() - 20;
		int singleLetterHeight = height / letters.length;
		int length = letters.length;
		for (int i = 0; i < length; i++) {
			if (i == selectedIndex) {
				paint.setColor(Color.RED);
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of slot i. For example, 20 px slots put "A" in slot
			// 1 at y 40.
			float yPos = singleLetterHeight * i + singleLetterHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.setColor(Color.BLACK);
			paint.setFakeBoldText(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pre = selectedIndex;
		// Maps Y over the same slots that onDraw uses. For example, height 560 gives 20 px
		// slots, so y 100 gives 100 / 20 = 5, "E".
		int singleLetterHeight = (getMeasuredHeight() - 20) / letters.length;
		int index = (int) (event.getY() / singleLetterHeight);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Down and move report only when the slot changes. Index 0, the "#" slot, and slots
			// past the last letter are never reported or selected.
			if (pre != index && listener != null && index > 0 && index < letters.length) {
				selectedIndex = index;
				listener.onTouchLetterChange(event, letters[index]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Up reports the current letter again even if unchanged, and selectedIndex is kept, so
			// the letter stays highlighted.
			if (listener != null && index > 0 && index < letters.length) {
				listener.onTouchLetterChange(event, letters[index]);
				invalidate();
			}
			break;
		default:
			break;
		}
		// Consumes every event so that move and up events keep arriving after down.
		return true;
	}

	public final void setListener(LetterListener listener) {
		this.listener = listener;
	}

	public interface LetterListener {
		void onTouchLetterChange(MotionEvent event, String s);
	}
}
