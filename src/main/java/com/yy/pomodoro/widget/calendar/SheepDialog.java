/*
 * Frameless bottom dialog that shows one line of text. The text travels in Args, a DialogParams
 * subclass with a chainable setter. onCreate applies the style before the view is built, and
 * onCreateView reads the text back from params and puts it in the content TextView.
 */
package com.yy.pomodoro.widget.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;

public class SheepDialog extends BaseDialog {

    public static final class Args extends BaseDialog.DialogParams {

        private String content;

        public final String getContent() {
            return content;
        }

        /**
         * Returns this so the call can be chained while building the dialog parameters.
         */
        public final Args setContent(String content) {
            this.content = content;
            return this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_sheep, container, false);
        // params must be an Args instance, or this cast throws.
        Args args = (Args) params;
        TextView contentText = (TextView) rootView.findViewById(R.id.tv_content);
        contentText.setText(args.getContent());
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment styles must be set before the dialog is created, so this is done in
        // onCreate.
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
    }

}
