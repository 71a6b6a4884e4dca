/*
 * Stacks a pull-to-refresh list, a centred indeterminate progress bar and a full-size empty text,
 * and shows one of them at a time. showLoading, showEmpty and showContent each set all three
 * visibilities. The list is made on the first attachAdapter call. An observer on the current
 * adapter switches to the list once the adapter reports rows; a later drop to zero rows is ignored
 * by it.
 */
package com.yy.androidlib.widget.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.androidlib.widget.R;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;

/**
 * Holds a pull-to-refresh list and shows a spinning loading mark until its adapter has rows;
 * showEmpty replaces both with an empty-state text until rows arrive.
 */
public class LoadingAnimator extends FrameLayout {

    private final ProgressBar loading;
    private final TextView empty;
    private PullToRefreshListView listView;
    private ListAdapter attachedAdapter;
    private DataSetObserver attachedObserver;

    public LoadingAnimator(Context context) {
        this(context, null);
    }

    public LoadingAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loading = new ProgressBar(context);
        loading.setIndeterminate(true);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.lib_no_data);
        // The empty text starts hidden, so the progress bar is what shows before any adapter is
        // attached.
        empty.setVisibility(View.GONE);
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the list (once), sets the adapter on it and returns it. While the adapter has no rows
     * the loading mark shows.
     */
    public View attachAdapter(final ListAdapter adapter) {
        if (listView == null) {
            listView = new PullToRefreshListView(getContext());
            // Index 0 puts the list first in drawing order, so the progress bar and empty text
            // draw over it.
            addView(listView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        listView.setAdapter(adapter);
        // Only the previous adapter's observer is removed, so a swapped-out adapter no longer
        // switches this frame. Attaching the same adapter again removes its observer and then
        // registers a fresh one.
        if (attachedAdapter != null && attachedObserver != null) {
            attachedAdapter.unregisterDataSetObserver(attachedObserver);
        }
        attachedObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Runs on every data change, but only a non-empty adapter moves to the list;
                // changes with no rows leave the current view as it is.
                if (adapter.getCount() > 0) {
                    showContent();
                }
            }
        };
        adapter.registerDataSetObserver(attachedObserver);
        attachedAdapter = adapter;
        // The starting view follows the current count: an adapter with 5 rows shows the list at
        // once, one with 0 rows shows the spinner.
        if (adapter.getCount() > 0) {
            showContent();
        } else {
            showLoading();
        }
        return listView;
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        if (listView != null) {
            // INVISIBLE rather than GONE keeps the list laid out at full size while it is hidden.
            listView.setVisibility(View.INVISIBLE);
        }
    }

    public void showEmpty() {
        loading.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
    }

    private void showContent() {
        loading.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }
}
