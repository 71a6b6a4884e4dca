/*
 * Shows a message with two buttons whose labels depend on the mode passed to the constructor: 1
 * gives punch labels, any other value gives view labels. Each button click dismisses the dialog
 * first and then notifies its listener, if one is set. The right listener comes from the
 * constructor and is given the mode back. The left and back listeners are set afterwards through
 * setters. Because the fields are read only when a button or Back is pressed, the setters still
 * take effect after the dialog is shown.
 */
package com.yy.pomodoro.activity.persistent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.pomodoro.R;

public final class PunchCardDialog extends Dialog {

    /**
     * Set only by the constructor; may be null, in which case the right button just closes the
     * dialog.
     */
    private OnRightButtonClickListener rightListener;
    private OnLeftButtonClickListener leftListener;
    private OnBackClickListener backListener;
    private Context context;
    /**
     * Kept so onCreate can pick the button labels and the right listener can be told which mode
     * the dialog was opened in.
     */
    private int mode;
    private String message;

    public PunchCardDialog(Context context, int mode, String message,
            OnRightButtonClickListener listener) {
        super(context, R.style.punchDialogTheme);
        this.context = context;
        this.mode = mode;
        this.message = message;
        this.rightListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_punch_card);

        Button laterBtn = (Button) this.findViewById(R.id.btn_punch_later);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the listener always runs with this dialog
                // already closed.
                PunchCardDialog.this.dismiss();
                if (leftListener != null)
                    leftListener.onLeftButtonClick();
            }
        });
        laterBtn.setBackgroundResource(R.drawable.selector_punch_card_button);
        Button punchBtn = (Button) this.findViewById(R.id.btn_punch);
        punchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the left button: close first, then pass the mode, e.g. 1 for a
                // punch dialog.
                PunchCardDialog.this.dismiss();
                if (rightListener != null)
                    rightListener.onRightButtonClick(mode);
            }
        });
        punchBtn.setBackgroundResource(R.drawable.selector_punch_card_button);
        // mode 1: punch now / later, otherwise: view now / later
        if (mode == 1) {
            laterBtn.setText(context.getString(R.string.punch_later));
            punchBtn.setText(context.getString(R.string.punch));
        } else {
            laterBtn.setText(context.getString(R.string.view_later));
            punchBtn.setText(context.getString(R.string.view));
        }
        TextView tvMsg = (TextView) this.findViewById(R.id.tv_msg);
        // A null or empty message keeps whatever text the layout gives tv_msg.
        if (message != null && message.length() > 0)
            tvMsg.setText(message);
        // getDimension already returns pixels scaled for the screen, so the size is applied as PX
        // to avoid scaling it a second time.
        laterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                R.dimen.punch_card_text_size));
        punchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                R.dimen.punch_card_text_size));
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                R.dimen.punch_card_text_size));

    }

    public void setLeftButtonListener(OnLeftButtonClickListener listener) {
        this.leftListener = listener;
    }

    public void setBackListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    public static interface OnRightButtonClickListener {
        void onRightButtonClick(int Mode);

    }

    public static interface OnLeftButtonClickListener {
        void onLeftButtonClick();
    }

    public static interface OnBackClickListener {
        void onBackClick();
    }

    @Override
    public void onBackPressed() {
        // When a back listener is set, the default Back handling is skipped, so the dialog stays
        // open unless the listener closes it.
        if (backListener != null)
            backListener.onBackClick();
        else
            super.onBackPressed();
    }
}
