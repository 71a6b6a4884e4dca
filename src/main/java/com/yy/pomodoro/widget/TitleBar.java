/*
 * Title bar with a left text button, a title and a right area, built by inflating a layout into
 * this RelativeLayout. The constructor reads the title, title color and title icon from XML
 * attributes. setTitle and setSubtitle share one title view, and the left and right setters label,
 * show or hide their buttons. The right side is wrapped in RightArea, which callers reach through
 * getRightArea.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;

public class TitleBar extends RelativeLayout {

    private TextView leftText;
    private TextView rightText;
    private TextView titleText;
    private ImageView redCircle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_title_bar, this);
        leftText = (TextView) findViewById(R.id.tv_left);
        rightText = (TextView) findViewById(R.id.tv_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        redCircle = (ImageView) findViewById(R.id.iv_red_circle);
        // Groups the ll_right container, the right text and the right red dot. Clicks and
        // visibility go to the container; text and icons go to the text view.
        rightArea = new RightArea(findViewById(R.id.ll_right),
                rightText,
                findViewById(R.id.iv_right_red_circle));
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        String title = typedArray.getString(R.styleable.TitleBar_barTitle);
        // A missing color attribute gives 0, which is fully transparent.
        int titleColor = typedArray.getColor(R.styleable.TitleBar_barTitleColor, 0);
        typedArray.getColor(R.styleable.TitleBar_barBackgroundColor, 0);
        // Must be read before setTitle below, because setTitle only attaches the icon when
        // titleIconRes is already above 0.
        titleIconRes = typedArray.getResourceId(R.styleable.TitleBar_barTitleIcon, 0);
        typedArray.recycle();
        setTitle(title);
        leftText.setTextColor(getResources().getColor(R.color.common_text_color));
        rightText.setTextColor(getResources().getColor(R.color.common_text_color));
        titleText.setTextColor(titleColor);
    }

    private int titleIconRes;

    public final void setTitle(String title) {
        if (title == null || title.length() <= 0) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(VISIBLE);
            if (titleIconRes > 0) {
                // setCompoundDrawables needs the drawable's bounds set, so they are set to its
                // minimum size first. The icon is only added when the title is non-empty.
                Drawable right = getResources().getDrawable(titleIconRes);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, right, null);
            }
        }
    }

    /**
     * Reuses the title view, so it replaces any title and switches the text color to black for
     * later titles as well. The text is set even when empty, in which case the view is hidden.
     */
    public final void setSubtitle(String subtitle) {
        if (subtitle == null || subtitle.length() <= 0) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
        }
        titleText.setTextColor(getResources().getColor(R.color.black));
        titleText.setText(subtitle);
    }

    public final void setLeftText(int id, int textColor, OnClickListener listener) {
        leftText.setTextColor(textColor);
        setLeftButton(id, 0, listener);
    }

    public final void setRightText(int id, int textColor, OnClickListener listener) {
        rightText.setTextColor(textColor);
        setRightButton(id, 0, listener);
    }

    /**
     * Zero for both id and iconId hides the button as INVISIBLE, which keeps its space. A zero id
     * keeps the previous text and a null listener keeps the previous listener. For example,
     * setLeftButton(0, icon, null) shows the icon next to whatever text was set before.
     */
    public final void setLeftButton(int id, int iconId, OnClickListener listener) {
        if (id == 0 && iconId == 0) {
            leftText.setVisibility(INVISIBLE);
        } else {
            TextView textView = leftText;

            if (id > 0) {
                textView.setText(id);
            }

            if (iconId > 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            }

            if (listener != null) {
                textView.setOnClickListener(listener);
            }

            textView.setVisibility(VISIBLE);
        }
    }

    /**
     * Follows the same rules as setLeftButton, but the icon goes to the right of the text and the
     * listener is set on the whole right container.
     */
    public final void setRightButton(int id, int iconId, OnClickListener listener) {
        if (id == 0 && iconId == 0) {
           rightArea.hide();
        } else {
            RightArea rightArea = this.rightArea;

            if (id > 0) {
                rightArea.setText(id);
            }

            if (iconId > 0) {
                rightArea.setDrawables(0, iconId);
            }

            if (listener != null) {
                rightArea.setOnClickListener(listener);
            }

            rightArea.show();
        }
    }

    private final RightArea rightArea;

    public final RightArea getRightArea() {
        return rightArea;
    }

    /*
     * ============================================================================
     * 一些常用的操作
     */

    // 右边区域
    public static final class RightArea {

        private final View container;
        private final TextView text;
        private final View redDot;

        public RightArea(View container,
                final TextView text,
                final View redDot) {
            this.container = container;
            this.text = text;
            this.redDot = redDot;
        }

        public final void setBackgroundStroke() {
            container.setBackgroundResource(R.drawable.bg_white_stroke);
        }

        /**
         * Replaces all four compound drawables and always clears top and bottom; zero for a side
         * means no drawable there.
         */
        public final void setDrawables(int left, int right) {
            text.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
        }

        public final void showRedDot() {
            redDot.setVisibility(View.VISIBLE);
        }

        public final void hideRedDot() {
            redDot.setVisibility(View.GONE);
        }

        public final void setText(int id) {
            text.setText(id);
        }

        public final void setText(String text) {
            this.text.setText(text);
        }

        public final void setTextColor(int color) {
            text.setTextColor(color);
        }

        public final void setOnClickListener(View.OnClickListener l) {
            container.setOnClickListener(l);
        }

        /**
         * Only the container changes; the red dot has its own showRedDot and hideRedDot, which use
         * GONE rather than INVISIBLE.
         */
        public final void show() {
            container.setVisibility(VISIBLE);
        }

        public final void hide() {
            container.setVisibility(INVISIBLE);
        }
    }

}
