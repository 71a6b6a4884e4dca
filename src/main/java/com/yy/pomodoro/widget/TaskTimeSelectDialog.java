/*
 * Bottom-anchored dialog with a wheel of task lengths from 25 to 150 minutes in steps of 5; it
 * reports the chosen minutes through the Builder's listener. Each onCreateView refills a shared
 * static ordered map from label to minutes. The wheel adapter draws labels by position, and the
 * confirm button turns the wheel position back into minutes, both through keyAt.
 * Builder.selectedMinutes decides which entry the wheel starts on.
 */
package com.yy.pomodoro.widget;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TaskTimeSelectDialog extends BaseDialog {

    /**
     * Holds the listener and the minutes to preselect. build() stores this Builder as the dialog's
     * params, which getBuilder() casts back, so both values must be set before the dialog creates
     * its view.
     */
    public static final class Builder extends BaseDialog.DialogParams {

        private OnTaskTimeSelectedListener listener;

        public interface OnTaskTimeSelectedListener {
            void onTaskTimeSelected(int minutes);
        }

        /**
         * Matched against the map's values; stays 0 when never set.
         */
        public int selectedMinutes;

        /**
         * @return the listener
         */
        public final OnTaskTimeSelectedListener getListener() {
            return listener;
        }

        /**
         * @param listener
         *            the listener to set
         */
        public final void setListener(OnTaskTimeSelectedListener listener) {
            this.listener = listener;
        }

        public Builder() {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public final TaskTimeSelectDialog build() {
            TaskTimeSelectDialog dialog = new TaskTimeSelectDialog();
            dialog.params = this;
            return dialog;
        }

        public final void setSelectedMinutes(int selectedMinutes) {
            this.selectedMinutes = selectedMinutes;
        }
    }

    private WheelView wheelView;
    /**
     * Shared by all instances and refilled by each dialog. LinkedHashMap keeps insertion order, which is what
     * lets a wheel index map to the matching entry.
     */
    private static final HashMap<String, Integer> timeOptions = new LinkedHashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Labels come from resources, so the map can only be filled once the fragment is attached.
        // The map is refilled for each dialog so the labels follow the current language.
        timeOptions.clear();
        if (EmptyCheck.isEmpty(timeOptions)) {
            // Labels are the map keys. If two resource strings were equal, the later put would
            // overwrite the value and keep the earlier position, leaving one fewer wheel row.
            timeOptions.put(getString(R.string.time_select_25), 25);
            timeOptions.put(getString(R.string.time_select_30), 30);
            timeOptions.put(getString(R.string.time_select_35), 35);
            timeOptions.put(getString(R.string.time_select_40), 40);
            timeOptions.put(getString(R.string.time_select_45), 45);
            timeOptions.put(getString(R.string.time_select_50), 50);
            timeOptions.put(getString(R.string.time_select_55), 55);
            timeOptions.put(getString(R.string.time_select_60), 60);
            timeOptions.put(getString(R.string.time_select_65), 65);
            timeOptions.put(getString(R.string.time_select_70), 70);
            timeOptions.put(getString(R.string.time_select_75), 75);
            timeOptions.put(getString(R.string.time_select_80), 80);
            timeOptions.put(getString(R.string.time_select_85), 85);
            timeOptions.put(getString(R.string.time_select_90), 90);
            timeOptions.put(getString(R.string.time_select_95), 95);
            timeOptions.put(getString(R.string.time_select_100), 100);
            timeOptions.put(getString(R.string.time_select_105), 105);
            timeOptions.put(getString(R.string.time_select_110), 110);
            timeOptions.put(getString(R.string.time_select_115), 115);
            timeOptions.put(getString(R.string.time_select_120), 120);
            timeOptions.put(getString(R.string.time_select_125), 125);
            timeOptions.put(getString(R.string.time_select_130), 130);
            timeOptions.put(getString(R.string.time_select_135), 135);
            timeOptions.put(getString(R.string.time_select_140), 140);
            timeOptions.put(getString(R.string.time_select_145), 145);
            timeOptions.put(getString(R.string.time_select_150), 150);
        }
        View root = inflater.inflate(R.layout.dialog_task_time_select,
                container, false);
        root.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Example: wheel position 3 gives keyAt(3), the fourth label inserted,
                        // whose value is 40. This needs the listener to be set and the position to
                        // fall inside the map.
                        int index = wheelView.getCurrentItem();
                        int minutes = timeOptions.get(keyAt(index));
                        getBuilder().getListener()
                                .onTaskTimeSelected(minutes);
                        dismiss();
                    }
                });

        wheelView = (WheelView) root.findViewById(R.id.wv_time_select);
        // The observer methods do nothing, so the wheel is never told of data changes. The map is
        // already filled before the adapter is set, so getItemsCount gives 26 from the start.
        wheelView.setViewAdapter(new WheelViewAdapter() {

            @Override
            public View getEmptyItem(View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            private final class ViewHolder {
                TextView label;
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    // Inflated from the app-wide context with no parent. The holder caches the
                    // label view, so a reused convertView only needs its text reset.
                    convertView = LayoutInflater.from(AppModel.INSTANCE.getContext())
                            .inflate(R.layout.item_task_time_select, null);
                    holder = new ViewHolder();
                    holder.label = (TextView) convertView
                            .findViewById(R.id.tv_time_select);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.label.setText(keyAt(index));

                return convertView;
            }

            @Override
            public int getItemsCount() {
                return timeOptions.size();
            }
        });

        int selectedMinutes = getBuilder().selectedMinutes;

        // Walks the values in insertion order to find selectedMinutes; for 40 the loop stops at
        // index 3. If no value matches, such as the default 0, the loop runs out and index equals
        // the size, 26.
        int index = 0;
        for (Integer minutes : timeOptions.values()) {
            if (minutes == selectedMinutes) {
                break;
            }
            index++;
        }
        wheelView.setCurrentItem(index);

        // Show the dialog at the bottom
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.TaskSelectDialogAnimation;
        }
        return root;
    }

    /**
     * Walks the key set in insertion order until the counter reaches index, so the cost grows with
     * index. It returns an empty string when the map is empty or index is at or past its size, for
     * example keyAt(26).
     */
    private static String keyAt(int index) {
        String key = "";
        if (EmptyCheck.isEmpty(timeOptions) || timeOptions.size() <= index) {
            return key;
        }
        int i = 0;
        for (String tmp : timeOptions.keySet()) {
            if (i == index) {
                key = tmp;
                break;
            }
            i++;
        }
        return key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
    }

    public final Builder getBuilder() {
        return (Builder) params;
    }

}
