/*
 * Draws a punch-state badge: a circle centred in the view, sometimes with an icon on top. The
 * constructor loads both icons once through BitmapCache. setState stores the colour and flags and
 * asks for a redraw, and onDraw reads those fields. Unfilled gives a stroked ring in the stored
 * colour; filled gives a solid disc, grey unless allPunched, with the matching bitmap centred on
 * it.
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

public class PersistIconView extends View{
	boolean filled;
	boolean allPunched;
	Paint paint = new Paint();
	/**
	 * Starts as white; a value Color.parseColor cannot parse makes onDraw throw.
	 */
	String colorHex;
    Bitmap allPunchedIcon;
    Bitmap missPunchedIcon;
    
	public PersistIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
        paint.setAntiAlias(true);
        colorHex = "#FFFFFF";
        allPunchedIcon = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.icon_all_punched);
        missPunchedIcon = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.icon_miss_punched);
	}

	public final void setState(String colorHex, boolean filled, boolean allPunched) {
		// An empty colour keeps the previous one, so callers can change only the flags.
		if(!EmptyCheck.isEmpty(colorHex)){	
			if(!colorHex.startsWith("#"))
			    colorHex = "#"+colorHex;
			this.colorHex=colorHex;
			}
		this.filled = filled;
		this.allPunched = allPunched;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Uses the measured size, so the circle is centred in the view's own bounds.
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int centerW = w / 2;
		int centerH = h / 2;

		paint.setColor(Color.parseColor(colorHex));	
		paint.setStrokeWidth(getResources().getDimension(R.dimen.icon_punch_state_circle_stroke));
		if (filled) {
			if (!allPunched) {
				paint.setColor(Color.GRAY);
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(centerW, centerH, getResources().getDimension(R.dimen.icon_punch_state_fill_circle_radius), paint);
			
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(centerW, centerH, getResources().getDimension(R.dimen.icon_punch_state_empty_circle_radius), paint);
			
		}
		
		
		if (filled) {
			// 画对号或者错号
			int iconLeft = centerW - allPunchedIcon.getWidth() / 2;
			int iconTop = centerH - allPunchedIcon.getHeight() / 2;
			if (allPunched) {
				canvas.drawBitmap(allPunchedIcon, iconLeft, iconTop, paint);
			} else {
				// The miss icon may differ in size, so its offset is worked out again.
				iconLeft = centerW - missPunchedIcon.getWidth() / 2;
				iconTop = centerH - missPunchedIcon.getHeight() / 2;
				canvas.drawBitmap(missPunchedIcon, iconLeft, iconTop, paint);
			}
		}
		
	}

}
