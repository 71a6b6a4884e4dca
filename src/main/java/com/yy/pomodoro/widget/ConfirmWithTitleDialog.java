/*
 * A confirmation dialog with an optional title, a message, a positive button and an optional
 * negative button, configured by ConfirmWithTitleArgs. onCreateView reads every text from params
 * and hides the title and the negative button, along with their separators, when their text is
 * empty. Both buttons only dismiss the dialog through the task dialog controller.
 */
package com.yy.pomodoro.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.EmptyCheck;

public class ConfirmWithTitleDialog extends BaseDialog {

    public static final class ConfirmWithTitleArgs extends DialogParams {
        /**
         * Empty-string defaults keep the getters non-null unless a setter is passed null.
         */
        private String negativeText = "";
        private String positiveText = "";
        private String message = "";

        /**
         * Binds these args as the dialog's params; onCreateView casts params back to this type.
         */
        public final ConfirmWithTitleDialog create() {
            ConfirmWithTitleDialog dialog = new ConfirmWithTitleDialog();
            dialog.params = this;
            return dialog;
        }

        public final void setPositiveText(String positiveText) {
            this.positiveText = positiveText;
        }

        public final void setNegativeText(String negativeText) {
            this.negativeText = negativeText;
        }

        public final String getNegativeText() {
            return negativeText;
        }

        public final String getPositiveText() {
            return positiveText;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }
    }

    public ConfirmWithTitleDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the root of the layout file are not
        // applied from a container.
        View root = inflater.inflate(R.layout.layout_confirm_with_title_dialog, null);
        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) root.findViewById(R.id.tv_message);
        TextView tv_negative = (TextView) root.findViewById(R.id.tv_negative);
        TextView tv_positive = (TextView) root.findViewById(R.id.tv_positive);
        View title_separator = root.findViewById(R.id.title_separator);
        View ok_separator = root.findViewById(R.id.ok_separator);
        // getTitle comes from DialogParams; a title that EmptyCheck reports as empty hides both
        // the title view and its separator.
        if (EmptyCheck.isEmpty(((ConfirmWithTitleArgs)params).getTitle())) {
            tv_title.setVisibility(View.GONE);
            title_separator.setVisibility(View.GONE);
        } else {
            tv_title.setText(((ConfirmWithTitleArgs)params).getTitle());
        }

        // Without negative text, only the positive button remains, and ok_separator is hidden too.
        if (EmptyCheck.isEmpty(((ConfirmWithTitleArgs)params).getNegativeText())) {
            tv_negative.setVisibility(View.GONE);
            ok_separator.setVisibility(View.GONE);
        } else {
            tv_negative.setText(((ConfirmWithTitleArgs)params).getNegativeText());
        }

        // The positive button and the message are always shown, even with their empty defaults.
        tv_positive.setText(((ConfirmWithTitleArgs) params).getPositiveText());
        tv_message.setText(((ConfirmWithTitleArgs)params).getMessage());
        // One shared listener: both buttons just dismiss, so this dialog gives callers no way to
        // tell which was tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        };
        tv_negative.setOnClickListener(listener);
        tv_positive.setOnClickListener(listener);
        return root;
    }
}
