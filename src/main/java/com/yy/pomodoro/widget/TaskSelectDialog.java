/*
 * Bottom-anchored dialog that lets the user pick one task from radio buttons in two rows and
 * reports the pick through the Builder's listener. build() hands the Builder to the new dialog as
 * params, and getBuilder() reads it back. When the view is created, the last pick stored in
 * SharedPreferences preselects the matching button. Pressing start reports the checked button's
 * text, saves it as the new last pick and closes the dialog.
 */
package com.yy.pomodoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;

public class TaskSelectDialog extends BaseDialog {

    private RadioGroup taskGroup;

    private String lastSelectedTask = "";

    /**
     * Carries the title from the base params plus the selection listener; the width is set to
     * match the parent so the dialog spans the full width.
     */
    public static final class Builder extends BaseDialog.DialogParams {
        public interface OnTaskSelectedListener {
            void onTaskSelected(String task);
        }

        private OnTaskSelectedListener listener;

        /**
         * @return the listener
         */
        public final OnTaskSelectedListener getListener() {
            return listener;
        }

        /**
         * @param listener
         *            the listener to set
         */
        public final void setListener(OnTaskSelectedListener listener) {
            this.listener = listener;
        }

        public Builder() {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public final TaskSelectDialog build() {
            TaskSelectDialog dialog = new TaskSelectDialog();
            // The dialog reads its settings through params. getBuilder() casts them back, so only
            // a Builder may be stored there.
            dialog.params = this;
            return dialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater
                .inflate(R.layout.dialog_task_select, container, false);

        TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
        tvTitle.setText(getBuilder().getTitle());

        taskGroup = (RadioGroup) root.findViewById(R.id.rg_tasks);
        // setup row 1
        setupRowTasks(R.id.ll_row_1);

        // setup row 2 tasks
        setupRowTasks(R.id.ll_row_2);

        root.findViewById(R.id.btn_start).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If nothing is checked the id is -1, the lookup returns null, and the
                        // dialog closes without calling the listener or saving.
                        int checkedRadioButtonId = taskGroup
                                .getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) taskGroup
                                .findViewById(checkedRadioButtonId);
                        Builder.OnTaskSelectedListener listener = getBuilder()
                                .getListener();
                        if (radioButton != null && listener != null) {
                            listener.onTaskSelected(radioButton.getText()
                                    .toString());
                            // 保存选择
                            SharedPreferences lastTaskSharedPreferences = getActivity()
                                    .getSharedPreferences("last_select_task",
                                            Context.MODE_PRIVATE);
                            // File and key are the names setupRowTasks reads back. The button
                            // text, not its id, is saved, so a label that changes will no longer
                            // match on the next open. commit() writes synchronously before the
                            // dialog closes.
                            SharedPreferences.Editor editor = lastTaskSharedPreferences.edit();
                            editor.putString("last_select_task", radioButton
                                    .getText().toString());
                            editor.commit();
                        }
                        // Runs whether or not a task was reported.
                        dismiss();
                    }
                });

        // Show the dialog at the bottom
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams lp = window.getAttributes();
            // Uses the TaskSelectDialogAnimation style for the window's enter and exit animations.
            lp.windowAnimations = R.style.TaskSelectDialogAnimation;
        }

        return root;
    }

    /**
     * Rereads the last pick on each call and falls back to the work label when none is stored, so
     * on a first open the button with that text is preselected. Only RadioButtons that are direct
     * children of the row are checked; if two carry the same text, the later one ends up checked.
     */
    private void setupRowTasks(int rowId) {

        // 设置是否默认选中
        SharedPreferences lastTaskSharedPreferences = getActivity()
                .getSharedPreferences("last_select_task", Context.MODE_PRIVATE);
        lastSelectedTask = lastTaskSharedPreferences.getString(
                "last_select_task", getString(R.string.work));

        ViewGroup row = (ViewGroup) taskGroup.findViewById(rowId);
        if (row != null) {
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                if (child instanceof RadioButton) {
                    // 默认选中
                    if (lastSelectedTask.equals(((RadioButton) child).getText()
                            .toString())) {
                        taskGroup.check(child.getId());
                    }
                    // The buttons sit inside row layouts rather than directly in the RadioGroup,
                    // which only manages its direct RadioButton children. Each click therefore
                    // goes through taskGroup.check, which keeps one checked id across both rows.
                    child.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            taskGroup.check(v.getId());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the frameless BottomDialog style is in place before the dialog window
        // is built.
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
    }

    public final Builder getBuilder() {
        return (Builder) params;
    }

}
