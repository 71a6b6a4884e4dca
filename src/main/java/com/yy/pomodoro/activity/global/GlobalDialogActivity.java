/*
 * Hosts a GlobalDialog described by a builder passed in the intent, and finishes itself once the
 * dialog is dismissed.
 */
package com.yy.pomodoro.activity.global;

import android.os.Bundle;

import com.yy.pomodoro.activity.BaseFragmentActivity;

public class GlobalDialogActivity extends BaseFragmentActivity implements GlobalDialog.DismissListener {

    private GlobalDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = GlobalDialog.show(this, (GlobalDialog.DialogBuilder) getIntent().getSerializableExtra("EXTRA_DIALOG_BUILDER"));
        dialog.setDismissListener(this);
    }

    @Override
    public void onBackPressed() {
        // Dismissing calls back into onDismiss, which finishes the activity before super handles
        // the back press.
        dialog.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // If the dialog was already dismissed, dismiss finds no parent and skips the callback.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        finish();
    }
}
