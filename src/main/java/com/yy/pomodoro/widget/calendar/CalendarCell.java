/*
 * Custom view that draws one day of a calendar grid: the day number, a lunar label below it, an
 * optional small dot for marked days and an optional note badge at the number's upper right.
 * Colours, sizes and offsets come from CalendarCell styled attributes with fallback defaults.
 * setData sets the content and clears selection. setMarked and setSelectedDay redraw only when
 * their flag actually changes. onDraw draws nothing until a date is set, and it shares one Paint
 * between all drawing steps, so each step sets its own colour and size first.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtil;

import java.util.Calendar;

public class CalendarCell extends View {

	private Paint paint = new Paint();

	private CalendarDate date;
	private String lunarText;
	private String note;
	private boolean marked;
	private boolean selected;

	private float dayTextSize;
	private int dayColor;
	private float lunarTextSize;
	private int lunarColor;
	private float noteTextSize;
	private int noteColor;
	private float noteCircleRadius;
	private int noteCircleColor;
	private int markColor;
	private float markRadius;
	private float markOffset;

	private int selectedCircleColor;
	private int todayCircleColor;
	private int selectedTextColor;
	private int selectedLunarColor;

	/**
	 * Reads every size and colour once. Dimensions fall back to raw pixel values such as 30f and
	 * colours to fixed values. The TypedArray is recycled right after, so it must not be used
	 * again.
	 */
	public CalendarCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setAntiAlias(true);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CalendarCell);

		dayTextSize = typedArray.getDimension(R.styleable.CalendarCell_cellDayTextSize, 30f);
		dayColor = typedArray.getColor(R.styleable.CalendarCell_cellDayColor, Color.BLACK);
		lunarTextSize = typedArray.getDimension(R.styleable.CalendarCell_cellLunarTextSize, 30f);
		lunarColor = typedArray.getColor(R.styleable.CalendarCell_cellLunarColor, Color.BLACK);
		noteTextSize = typedArray.getDimension(R.styleable.CalendarCell_cellNoteTextSize, 15f);
		noteColor = typedArray.getColor(R.styleable.CalendarCell_cellNoteColor, Color.WHITE);
		noteCircleRadius = typedArray.getDimension(R.styleable.CalendarCell_cellNoteCircleRadius, 15f);
		noteCircleColor = typedArray.getColor(R.styleable.CalendarCell_cellNoteCircleColor, Color.GREEN);
		markColor = typedArray.getColor(R.styleable.CalendarCell_cellMarkColor, Color.GREEN);
		markRadius = typedArray.getDimension(R.styleable.CalendarCell_cellMarkRadius, 5f);
		markOffset = typedArray.getDimension(R.styleable.CalendarCell_cellMarkOffset, 15f);
		selectedCircleColor = typedArray.getColor(R.styleable.CalendarCell_cellSelectedCircleColor,
				Color.parseColor("#3cbbd4"));
		todayCircleColor = typedArray
				.getColor(R.styleable.CalendarCell_cellTodayCircleColor, Color.parseColor("#656565"));
		selectedTextColor = typedArray.getColor(R.styleable.CalendarCell_cellSelectedTextColor, Color.parseColor("#499bc7"));
		selectedLunarColor = typedArray.getColor(R.styleable.CalendarCell_cellSelectedLunarColor,
				Color.parseColor("#499bc7"));

		typedArray.recycle();
	}

	public final CalendarDate getDate() {
		return date;
	}

	/**
	 * Replaces all content in one call and always clears the selection, so a reused cell never
	 * keeps a previous day's highlight. invalidate must be called on the UI thread.
	 */
	public final void setData(CalendarDate date, String lunarText, String note,
			boolean marked) {
		this.date = date;
		this.lunarText = lunarText;
		this.note = note;
		this.marked = marked;
		selected = false;
		invalidate();
	}

	/**
	 * Redraws only on a real change, using postInvalidate, which may be called from any thread.
	 */
	public final void setMarked(boolean marked) {
		if (marked != this.marked) {
			this.marked = marked;
			postInvalidate();
		}
	}

	public final void setSelectedDay(boolean selected) {
		if (selected != this.selected) {
			this.selected = selected;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With no date the cell stays blank, apart from whatever the base View draws.
		if (date == null) {
			return;
		}

		int width = getWidth();
		int height = getHeight();

		int centerX = width / 2;
		int centerY = height / 2;

		// The circle radius is half the shorter side, so the circle fills the cell's narrow
		// dimension. For example, a 100x80 cell gives centre (50,40) and radius 40.
		int circleRadius = centerX < centerY ? centerX : centerY;
		int textCenterY = centerY;

		paint.setTextAlign(Paint.Align.CENTER);

		boolean isToday = DateUtil.isToday(date);

		// Selection takes priority: a selected day that is also today gets only the selection
		// circle.
		if (selected) {
			paint.setColor(selectedCircleColor);
			canvas.drawCircle(centerX, centerY, circleRadius, paint);
		} else if (isToday) {
			paint.setColor(todayCircleColor);
			canvas.drawCircle(centerX, centerY, circleRadius, paint);
		}

		if (date != null) {

			// setFlags replaces all flags, so the anti-alias flag is passed again here. drawDay
			// resets the flags after the number, so only the day number is drawn bold.
			if (isToday) {
				paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
			}

			if (selected) {
				drawDay(canvas, selectedTextColor, centerX, textCenterY);
				drawLunar(canvas, selectedLunarColor, centerX, textCenterY);
			} else {
				drawDay(canvas, dayColor, centerX, textCenterY);
				drawLunar(canvas, lunarColor, centerX, textCenterY);
			}

			// The mark dot sits markOffset px above the bottom edge, centred horizontally.
			if (marked) {
				paint.setColor(markColor);
				canvas.drawCircle(centerX, height - markOffset, markRadius,
						paint);
			}

			if (!TextUtils.isEmpty(note)) {
				// The badge centre sits half the day text size right of the centre plus one badge
				// radius, and half the day text size above the baseline. For example, centre
				// (50,40), day size 30 and radius 15 give (80,25). The note baseline is then 25 +
				// 15/2 = 32.
				float circleCenterX = centerX + dayTextSize / 2
						+ noteCircleRadius;
				float circleCenterY = textCenterY - dayTextSize / 2;

				paint.setColor(noteCircleColor);
				canvas.drawCircle(circleCenterX, circleCenterY,
						noteCircleRadius, paint);

				int noteTextCenterY = (int) circleCenterY + (int) noteTextSize
						/ 2;
				paint.setColor(noteColor);
				paint.setTextSize(noteTextSize);
				canvas.drawText(note, circleCenterX, noteTextCenterY, paint);
			}
		}
	}

	/**
	 * The day number's baseline is the cell's vertical centre, so the digits sit above centre and
	 * the lunar text below it.
	 */
	private void drawDay(Canvas canvas, int color, float x, float y) {
		paint.setColor(color);
		paint.setTextSize(dayTextSize);
		canvas.drawText(date.get(Calendar.DAY_OF_MONTH) + "", x, y, paint);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	private void drawLunar(Canvas canvas, int color, float centerX, float centerY) {
		paint.setColor(color);

		// Labels longer than four characters are scaled down in proportion. For example, size 30
		// with six characters gives 30*4/6 = 20.
		float useSize = lunarTextSize;

		// UI 缩字
		if (lunarText != null && lunarText.length() > 4) {
			useSize = lunarTextSize * 4.f / lunarText.length();
		}

		paint.setTextSize(useSize);

		// The baseline uses the unscaled lunarTextSize plus 4 px, so shrinking a long label does
		// not move its baseline.
		canvas.drawText(lunarText + "", centerX, centerY + lunarTextSize + 4, paint);
	}

}
