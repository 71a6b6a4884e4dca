/*
 * Draws a small badge that marks a day as a holiday or a work day, using a background drawable
 * plus a white text label. setDayType stores the type, hides the view for DayType.EMPTY, and
 * otherwise shows it and asks for a redraw. onDraw then picks the background and the label from
 * the stored type.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils.DayType;

/**
 * 显示节假日或者工作日的view
 */
public class HolidayOrWorkView extends View {
    /** 绘制的日期类型 */
    private DayType dayType = DayType.EMPTY;
    /** 文字大小尺寸 */
    private int textSize;
    /** 文字绘制x偏移 */
    private int textX;
    /** 文字绘制y偏移 */
    private int textY;
    /** 画笔 */
    private Paint paint;

    public HolidayOrWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Text size and position come from dimension resources, truncated to whole pixels.
        textSize = (int) getResources().getDimension(R.dimen.calendar_holiday_text_size);
        textX = (int) getResources().getDimension(R.dimen.calendar_holiday_text_x);
        textY = (int) getResources().getDimension(R.dimen.calendar_holiday_text_y);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    /**
     * 设置绘制的日期类型
     * 
     * @param dayType
     *            日期类型，若为DayType.EMPTY则不显示控件
     */
    public void setDayType(DayType dayType) {
        this.dayType = dayType;
        // Hiding with GONE means an empty badge takes no space, and invalidate is needed only when
        // the badge stays visible.
        if (dayType == DayType.EMPTY) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background and label are set again on every pass, based on the type stored by
        // setDayType.
        switch (dayType) {
        case EMPTY:
            setVisibility(View.GONE);
            break;
        case HOLIDAY:
            setVisibility(View.VISIBLE);
            setBackgroundResource(R.drawable.bg_holiday);
            drawLabel(canvas, getResources().getString(R.string.str_holiday));
            break;
        case WORK:
            setVisibility(View.VISIBLE);
            setBackgroundResource(R.drawable.bg_work);
            drawLabel(canvas, getResources().getString(R.string.str_work));
            break;
        }
        super.onDraw(canvas);
    }

    /**
     * 绘制文字
     * 
     * @param canvas
     *            Canvas
     * @param label
     *            文字内容
     */
    private void drawLabel(Canvas canvas, String label) {
        // drawText treats textY as the baseline, so textY sets where the bottom of the letters
        // sits, not the top of the text.
        canvas.drawText(label, textX, textY, paint);
    }
}
