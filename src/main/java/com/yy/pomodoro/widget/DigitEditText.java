/*
 * An EditText for a fixed number of digits that paints its own content: each entered digit in its
 * own slot and a filled circle in each empty slot. Styled attributes set the digit count, circle
 * color, radius, text color and size. A length filter and onTextChanged keep the text to at most
 * maxDigits characters, and the input listener gets the whole string whenever the length reaches
 * maxDigits. Touches move the cursor to the end, so digits are only added or removed at the end.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.TypefaceCache;

public class DigitEditText extends EditText {

    private int maxDigits;
    /**
     * Default size from resources; the styled attribute may override it in the constructor.
     */
    private float textSize = getResources().getDimension(R.dimen.digit_edit_text_size);

    private Paint textPaint;

    private Paint circlePaint;
    private int circleColorRes;

    private int textColor;

    private int circleRadius;

    private InputCompleteListener inputListener;
    public DigitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DigitEditText);
        maxDigits = ta.getInteger(R.styleable.DigitEditText_maxDigits, 6);
        circleColorRes = ta.getResourceId(R.styleable.DigitEditText_circleColor, 0);
        // Read as a resolved color value, where 0 selects the default
        // color.
        textColor = ta.getColor(R.styleable.DigitEditText_digitTextColor, 0);
        circleRadius = ta.getInteger(R.styleable.DigitEditText_circleRadius, 10);
        // The default is truncated to whole pixels before it is passed back as a float.
        textSize = ta.getDimension(R.styleable.DigitEditText_digitTextSize, (int) textSize);


        // Converts the pixel size to scaled units for setTextSize below: 48 px at density 2 gives
        // 24 + 0.5, truncated to 24.
        int textSpSize = (int) (textSize / AppModel.INSTANCE.getContext().getResources().getDisplayMetrics().density + 0.5f);

        ta.recycle();

        if(circleColorRes == 0){
            circleColorRes = R.color.digit_input_icon;
        }

        // The cursor is hidden because onDraw paints the digits itself and never calls the
        // EditText drawing.
        setCursorVisible(false);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        setTextSize(textSpSize);

        if(textColor == 0){
            textColor = getResources().getColor(R.color.digit_input_icon);
        }

        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/Helvetica-LT-25-Ultra-Light.ttf"));
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(circleColorRes));
        circlePaint.setAntiAlias(true);
        setInputType(InputType.TYPE_CLASS_NUMBER);

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxDigits);
        InputFilter[] filters = new InputFilter[]{lengthFilter};
        setFilters(filters);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call still handles focus and the keyboard; returning true consumes every
        // touch.
        super.onTouchEvent(event);
        // Moving the selection to the end after each touch keeps all edits at the end of the
        // string.
        setSelection(length());
        return true;
    }

    public final void setInputListener(InputCompleteListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (text.length() > maxDigits) {
            // Deleting the overflow changes the text again and re-enters this method with the
            // trimmed text; the listener and invalidate run in that second call.
            getText().delete(maxDigits, text.length());
        }else {

            // Fires on every change that leaves exactly maxDigits characters, not only the first
            // time.
            if(text.length() == maxDigits && inputListener != null){
                inputListener.inputComplete(getText().toString());
            }
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // Each digit gets an equal slot: a 600-pixel view with 6 digits gives 100-pixel slots.
        final int perWidth = getWidth() / maxDigits;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        Rect textRect = new Rect();
        getDrawingRect(textRect);
        // Centers the font's top-to-bottom box inside the drawing rect, then converts that
        // position to a baseline.
        float baseline = textRect.top
                + (textRect.bottom - textRect.top - fm.bottom + fm.top) / 2 - fm.top;
        float height = fm.descent - fm.ascent;
        int i = 0;
        for (; i < text.length() && i < maxDigits; i++) {
            String digit = String.valueOf(text.charAt(i));
            // A digit starts a third of the way into its slot, shifted left by the circle radius:
            // slot 1 of 100 pixels with radius 10 starts at 100 + 33 - 10 = 123.
            canvas.drawText(String.valueOf(text.charAt(i)),i * perWidth + perWidth / 3 - circleRadius, baseline, textPaint);
        }
        // Continues from the first unfilled slot and draws a circle at the center of each
        // remaining slot.
        for (; i < maxDigits; i++)
            canvas.drawCircle(i * perWidth + perWidth / 2, getHeight() / 2, circleRadius, circlePaint);
    }

    public static interface InputCompleteListener{
        void inputComplete(String inputText);
    }
}
