/*
 * A dialog anchored to the bottom of the screen with three actions: take a photo, pick from
 * storage, or cancel. Callers configure it through BgImageSourceArgs, which carries the selection
 * listener and builds the dialog. A choice first dismisses the dialog through the task dialog
 * controller, then reports type 0 for the photo or 1 for storage to the listener. The title row
 * and its divider are shown only when the title field holds text.
 */
package com.yy.pomodoro.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

public class BgImageSourceDialog extends BaseDialog {

    public static final class BgImageSourceArgs extends BaseDialog.DialogParams {

        private SourceSelectedListener listener;

        public final SourceSelectedListener getListener() {
            return listener;
        }

        public final void setListener(SourceSelectedListener listener) {
            this.listener = listener;
        }

        public interface SourceSelectedListener {
            void onSourceSelected(int type);
        }

        /**
         * Defaults the dialog to full width.
         */
        public BgImageSourceArgs() {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        /**
         * Stores these args directly as the dialog's params; getArgs casts params back to this
         * type, so dialogs built here are the ones whose cast holds.
         */
        public final BgImageSourceDialog createDialog() {
            BgImageSourceDialog dialog = new BgImageSourceDialog();
            dialog.params = this;
            return dialog;
        }
    }

    private TextView titleView;
    private View mBottomBorderLine;
    private String title;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_bg_imgae, container, false);
        root.findViewById(R.id.btn_takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the tap does nothing, not even dismissing the dialog.
                BgImageSourceArgs.SourceSelectedListener sourceSelectedListener = getArgs().getListener();
                if (sourceSelectedListener != null) {
                    // The dismissal is requested before the callback, so the listener runs after
                    // the dismiss call.
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                    sourceSelectedListener.onSourceSelected(0);
                }
            }
        });
        root.findViewById(R.id.btn_selet_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BgImageSourceArgs.SourceSelectedListener sourceSelectedListener = getArgs().getListener();
                if (sourceSelectedListener != null) {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                    // Same flow as the photo button, but reports type 1.
                    sourceSelectedListener.onSourceSelected(1);
                }
            }
        });
        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the listener is not called.
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        });
        titleView = (TextView) root.findViewById(R.id.tv_title);
        mBottomBorderLine = root.findViewById(R.id.view_line);
        // A null or empty title leaves the title and its divider line at their layout visibility.
        if (null != title && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            mBottomBorderLine.setVisibility(View.VISIBLE);
        }
        Dialog dialog = getDialog();
        // The window setup is guarded against a missing dialog or window; when present, it anchors
        // the window at the bottom and sets its enter and exit animation.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.getAttributes().windowAnimations = R.style.TaskSelectDialogAnimation;
        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs in onCreate, before the dialog is built, so the frameless bottom style
        // takes effect.
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
    }

    public final BgImageSourceArgs getArgs() {
        return (BgImageSourceArgs) params;
    }

}
