/*
 * Shows a grid of three fixed seed names, each drawn as a plain TextView, and plays a
 * left-to-right slide when the screen closes.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;

import java.util.Arrays;

public class ChooseSeedActivity extends BaseFragmentActivity {
    private BaseListAdapter<String> seedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_seed);
        GridView gridView = (GridView) findViewById(R.id.gv_seeds);
        seedAdapter = new BaseListAdapter<String>() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when the grid passes one, and creates a new TextView
                // only on first use, so scrolling does not build a view for every cell.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(ChooseSeedActivity.this);
                }

                String seed = getItem(position);
                textView.setText(seed);
                return textView;
            }
        };
        seedAdapter.setItems(Arrays.asList("Tomato", "Apple", "Grapes"));
        gridView.setAdapter(seedAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so these slide animations replace the default exit
        // transition for this screen.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
