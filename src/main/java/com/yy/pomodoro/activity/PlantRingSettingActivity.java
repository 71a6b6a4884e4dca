/*
 * Lets the user choose a ring sound and toggle vibration. Ring options come from the settings
 * proxy and are listed by RingAdapter. Tapping a row stores its index, plays that ring and redraws
 * the list so the check mark moves. The vibration image is read back from the proxy after each
 * toggle rather than tracked locally. Extends plain Activity, not BaseFragmentActivity.
 */
package com.yy.pomodoro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.IntPair;
import com.yy.pomodoro.widget.TitleBar;

public class PlantRingSettingActivity extends Activity {

    private ImageView vibrateSwitch;

    /**
     * Holds a row's views, kept in the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public View lineView;
        public TextView descText;
        public ImageView checkIcon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plant_ring);

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.ring));

        vibrateSwitch = (ImageView) findViewById(R.id.iv_vibrate);
        vibrateSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppModel.INSTANCE.getSettingsProxy().toggleVibrate();
                refreshVibrateSwitch();
            }
        });
        // Sets the switch image once at start, since the click handler only refreshes it after a
        // toggle.
        refreshVibrateSwitch();

        final RingAdapter adapter = new RingAdapter();
        adapter.setData(AppModel.INSTANCE.getSettingsProxy().getRingOptions());
        ListView ringList = (ListView) findViewById(R.id.lv_ring);
        ringList.setAdapter(adapter);
        ringList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The list position is stored directly as the ring index, so the list order must
                // match the proxy's option order.
                AppModel.INSTANCE.getSettingsProxy().setRingIndex(pos);
                // The ring id is read after the index is stored, so the sound played is the newly
                // chosen one.
                Alarm.playSound(AppModel.INSTANCE.getSettingsProxy().getRingResId());
                // This redraws every row so getView re-reads the stored index and moves the check
                // mark.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private final class RingAdapter extends BaseListAdapter<IntPair> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PlantRingSettingActivity.this).inflate(R.layout.item_persist_detail_setting,
                        null);
                holder = new ViewHolder();
                holder.descText = (TextView) convertView.findViewById(R.id.tv_des);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.lineView = convertView.findViewById(R.id.line_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The divider is hidden under the last row; both branches are needed because recycled
            // rows keep their previous visibility.
            if (position == getCount() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            holder.descText.setText(this.getItem(position).first);

            // Only the row matching the stored ring index shows the check mark.
            if (AppModel.INSTANCE.getSettingsProxy().getRingIndex() == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private void refreshVibrateSwitch() {
        if (AppModel.INSTANCE.getSettingsProxy().isVibrate()) {
            vibrateSwitch.setImageResource(R.drawable.switch_on);
        } else {
            vibrateSwitch.setImageResource(R.drawable.switch_off);
        }
    }
}
