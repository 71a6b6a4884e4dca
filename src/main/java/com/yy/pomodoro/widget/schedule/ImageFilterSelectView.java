/*
 * Shows one bitmap as nine thumbnails: the scaled original, seven tone-curve versions and a
 * black-and-white version. Tapping a thumbnail or releasing the seek bar builds a filter for that
 * slot and posts it to FilterListener observers through NotificationCenter. Confirm saves the slot
 * and seek bar progress, and cancel puts both back. Thumbnails are built in setBitmap, recycled
 * when the view leaves the window, and rebuilt from the kept source bitmap when it is attached
 * again.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.yy.androidlib.util.log.Logger;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.callback.FilterCallbacks;
import com.yy.pomodoro.image.BlackWhiteFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * Image filter select
 */
public class ImageFilterSelectView extends LinearLayout {

    /**
     * Replaced by a new group on each non black-and-white selection, so observers get a fresh
     * group object each time.
     */
    private GPUImageFilterGroup gpuFilter;
    private Bitmap blackWhiteBitmap;
    private Bitmap scaledBitmap;
    private Bitmap sourceBitmap;

    /**
     * currently selected item
     */
    private int selectedIndex;

    /**
     * confirmed(last) item
     */
    private int confirmedIndex;
    /**
     * Saved on confirm and restored on cancel; like both indices it starts at 0, so a cancel
     * before any confirm returns to the original slot at progress 0.
     */
    private int confirmedProgress;

    /**
     * Thumbnail size in pixels, read in initFilters; setBitmap scales to it, so initFilters must
     * run first, as the constructor ensures.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Slot 0 is the original, slots 1 to 7 the curve results, slot 8 black-and-white; filterViews,
     * filterItems and filterBitmaps share this indexing.
     */
    private final int filterCount = 9;
    private ImageView[] filterViews = new ImageView[filterCount];
    private View[] filterItems = new View[filterCount];
    private SeekBar filterSeekBar;
    private ImageView cancelView;
    private ImageView confirmView;

    /**
     * Indexed by slot minus one, e.g. slot 3 uses curveFilters.get(2), loaded from f_003.acv.
     */
    private List<GPUImageFilter> curveFilters = new ArrayList<GPUImageFilter>();
    private List<Bitmap> filterBitmaps = new ArrayList<Bitmap>();

    public ImageFilterSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init views
        inflate(context, R.layout.layout_image_filter_select, this);
        setOrientation(VERTICAL);
        initFilters();
        filterSeekBar = (SeekBar) findViewById(R.id.sb_filter);
        // Lookup order does not matter; what counts is that index 8 is the black-and-white view,
        // matching where setBitmap puts that bitmap.
        filterViews[0] = (ImageView) findViewById(R.id.iv_original);
        filterViews[8] = (ImageView) findViewById(R.id.iv_black_white);
        filterViews[1] = (ImageView) findViewById(R.id.iv_filter_001);
        filterViews[2] = (ImageView) findViewById(R.id.iv_filter_002);
        filterViews[3] = (ImageView) findViewById(R.id.iv_filter_003);
        filterViews[4] = (ImageView) findViewById(R.id.iv_filter_004);
        filterViews[5] = (ImageView) findViewById(R.id.iv_filter_005);
        filterViews[6] = (ImageView) findViewById(R.id.iv_filter_006);
        filterViews[7] = (ImageView) findViewById(R.id.iv_filter_007);
        cancelView = (ImageView) findViewById(R.id.iv_cancel);
        confirmView = (ImageView) findViewById(R.id.iv_confirm);

        // Background frames toggled by highlightItem; filterItems[i] frames filterViews[i].
        filterItems[0] = findViewById(R.id.rl_filter_1);
        filterItems[1] = findViewById(R.id.rl_filter_2);
        filterItems[2] = findViewById(R.id.rl_filter_3);
        filterItems[3] = findViewById(R.id.rl_filter_4);
        filterItems[4] = findViewById(R.id.rl_filter_5);
        filterItems[5] = findViewById(R.id.rl_filter_6);
        filterItems[6] = findViewById(R.id.rl_filter_7);
        filterItems[7] = findViewById(R.id.rl_filter_8);
        filterItems[8] = findViewById(R.id.rl_filter_9);

        // Runs last because the listeners use the views looked up above.
        setListeners();
    }

    /**
     * get filtered bitmaps, sync */
    public final void setBitmap(Bitmap bitmap) {

        // Earlier thumbnails are only dropped from the list here, not recycled.
        filterBitmaps.clear();
        sourceBitmap = bitmap;

        scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        blackWhiteBitmap = BlackWhiteFilter.getInstance().filterBitmap(scaledBitmap);

        // apply each curve filter to the scaled bitmap
        GPUImage.getBitmapForMultipleFilters(scaledBitmap, curveFilters, new GPUImage.ResponseListener() {
            @Override
            public void response(Object data) {
                // The insert at index 0 and the append below assume all seven curve results are
                // already in the list when this call returns; otherwise the order shifts or the
                // count check fails.
                Bitmap bitmap = (Bitmap) data;
                filterBitmaps.add(bitmap);
            }
        });

        // insert original bitmap
        filterBitmaps.add(0, scaledBitmap);
        // add black and white bitmap
        filterBitmaps.add(blackWhiteBitmap);

        // Expected count is 1 original + 7 curves + 1 black-and-white = 9; on a mismatch it only
        // logs, and the thumbnails keep their previous images.
        if (filterBitmaps.size() != filterViews.length) {
            Logger.e("filter size error", "filter bitmap:%d,filter image view:%d", filterBitmaps.size(), filterViews.length);
        } else {
            for (int i = 0; i < filterViews.length; i++) {
                filterViews[i].setImageBitmap(filterBitmaps.get(i));
            }
        }
    }

    /**
     * create curve filters
     */
    private void initFilters() {
        // filterCount - 2 gives 7 curve filters; i from 0 to 6 loads f_001.acv through f_007.acv.
        for (int i = 0; i < filterCount - 2; i++) {
            GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
            // openAsset returns null if the asset cannot be opened.
            filter.setFromCurveFileInputStream(openAsset("filter/f_00" + (i + 1) + ".acv"));
            curveFilters.add(filter);
        }
        gpuFilter = new GPUImageFilterGroup();

        imageWidth = (int) getResources().getDimension(R.dimen.filter_image_width);
        imageHeight = (int) getResources().getDimension(R.dimen.filter_image_height);
    }

    private void setListeners() {

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For the last slot the seek bar is ignored and the shared BlackWhiteFilter
                // instance is posted instead.
                if (selectedIndex == filterViews.length - 1) {
                    // a special case, black and white filter
                    NotificationCenter.INSTANCE.getObserver(FilterCallbacks.FilterListener.class).onFilterChanged(BlackWhiteFilter.getInstance());
                } else {
                    gpuFilter = new GPUImageFilterGroup();
                    // Integer division comes first: progress 57 gives 57 / 10 = 5, then 5 / 20f =
                    // 0.25, so changes within a step of 10 give the same brightness.
                    gpuFilter.addFilter(new GPUImageBrightnessFilter(filterSeekBar.getProgress() / 10 / 20f));
                    // Slot 0, the original, gets brightness only, with no curve.
                    if (selectedIndex != 0 && selectedIndex != filterViews.length - 1) {
                        gpuFilter.addFilter(curveFilters.get(selectedIndex - 1));
                    }
                    // Posted only when the thumb is released, since onProgressChanged does nothing
                    // while dragging.
                    NotificationCenter.INSTANCE.getObserver(FilterCallbacks.FilterListener.class).onFilterChanged(gpuFilter);
                }
            }
        });

        OnClickListener filterClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the slot by matching view ids, then builds the filter the same way as
                // onStopTrackingTouch.
                for (int i = 0; i < filterViews.length; i++) {
                    if (filterViews[i].getId() == v.getId()) {
                        selectedIndex = i;
                        if (selectedIndex == filterViews.length - 1) {
                            // the black and white filter
                            NotificationCenter.INSTANCE.getObserver(FilterCallbacks.FilterListener.class).onFilterChanged(BlackWhiteFilter.getInstance());
                        } else {
                            gpuFilter = new GPUImageFilterGroup();
                            gpuFilter.addFilter(new GPUImageBrightnessFilter(filterSeekBar.getProgress() / 10 / 20f));
                            if (selectedIndex != 0 && selectedIndex != filterViews.length - 1) {
                                gpuFilter.addFilter(curveFilters.get(selectedIndex - 1));
                            }
                            NotificationCenter.INSTANCE.getObserver(FilterCallbacks.FilterListener.class).onFilterChanged(gpuFilter);
                        }
                        // The highlight follows the tap at once, before any confirm.
                        highlightItem(selectedIndex);
                    }
                }
            }
        };

        for (ImageView filterView : filterViews) {
            filterView.setOnClickListener(filterClickListener);
        }

        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and restoreSelection read back this snapshot.
                confirmedIndex = selectedIndex;
                confirmedProgress = filterSeekBar.getProgress();
                NotificationCenter.INSTANCE.getObserver(FilterCallbacks.FilterListener.class).onFilterConfirm();
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = confirmedIndex;
                // setProgress from code does not fire onStopTrackingTouch, so no filter is posted
                // here, and the highlight stays until restoreSelection is called.
                filterSeekBar.setProgress(confirmedProgress);
                NotificationCenter.INSTANCE.getObserver(FilterCallbacks.FilterListener.class).onFilterCancel();
            }
        });
    }

    /**
     * Moves the highlight back to the confirmed slot, e.g. after a cancel left it on an
     * unconfirmed one.
     */
    public final void restoreSelection() {
        highlightItem(confirmedIndex);
    }

    private void highlightItem(int index) {
        // Clears every frame before marking one, so only the given slot shows as selected.
        for (View filterItem : filterItems) {
            filterItem.setBackgroundResource(R.drawable.bg_filter_unselect);
        }
        filterItems[index].setBackgroundResource(R.drawable.bg_filter_select);
    }

    private InputStream openAsset(String path) {
        InputStream is = null;
        try {
            is = getContext().getAssets().open(path);
        } catch (Exception e) {
            // ignore
        }
        // Null when open threw, since the exception is swallowed.
        return is;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only after onDetachedFromWindow emptied the list; before any setBitmap,
        // sourceBitmap is null and nothing happens.
        if (filterBitmaps.isEmpty() && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setBitmap(sourceBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every entry is recycled, including the scaled original and the black-and-white bitmap.
        // The list is emptied here and rebuilt when the view is attached again.
        for (ImageView filterView : filterViews) {
            // Images are cleared before recycling so no view is left showing a recycled bitmap.
            filterView.setImageBitmap(null);
        }
        for (Bitmap bmp : filterBitmaps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        filterBitmaps.clear();
    }
}
