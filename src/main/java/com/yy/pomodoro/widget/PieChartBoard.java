/*
 * Combines a pie chart with a grid legend inflated from one layout. setData passes the same slice
 * list to both the chart and the legend adapter. Each legend row takes its swatch colour from the
 * chart's getSliceColor for the same position, so legend entries match the wedges by index.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;

import java.util.List;

public class PieChartBoard extends RelativeLayout {
    private final PieChart pieChart;
    private final LabelAdapter labelAdapter;
    private GridView labelGrid;

    public PieChartBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_pie_chart_board, this);
        pieChart = (PieChart) findViewById(R.id.view_pie_chart);
        labelAdapter = new LabelAdapter();
        labelGrid = (GridView) findViewById(R.id.gv_labels);
        labelGrid.setAdapter(labelAdapter);
    }

    public final void setData(List<PieChart.Slice> slices) {
        pieChart.setSlices(slices);
        labelAdapter.setItems(slices);

        // Caps the legend at four columns: six slices give four columns over two rows, and two
        // slices give two columns.
        int size = Math.min(slices.size(), 4);
        labelGrid.setNumColumns(size);
        // Sets the adapter again after the column count changes, so the grid rebuilds its items
        // under the new layout.
        labelGrid.setAdapter(labelAdapter);
    }

    private final class LabelAdapter extends com.yy.androidlib.util.adapter.BaseListAdapter<PieChart.Slice> {
        private LabelAdapter() {
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pie_chart_label, null);
            }

            TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            Drawable icon = context.getResources().getDrawable(R.drawable.label_mark);
            // Tints the mark with the colour the chart uses at this position, so the swatch
            // matches its wedge.
            icon.setColorFilter(pieChart.getSliceColor(position), PorterDuff.Mode.SRC);
            tvLabel.setText(getItem(position).getTitle());
            tvLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return convertView;
        }
    }
}
