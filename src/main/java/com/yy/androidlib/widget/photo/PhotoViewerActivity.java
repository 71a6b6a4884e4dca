/*
 * Activity that reads an image path from its launching intent, shows it in the layout's PhotoView
 * and toasts a message when loading fails.
 */
package com.yy.androidlib.widget.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yy.androidlib.widget.R;

/**
 * 图片查看器
 */

public class PhotoViewerActivity extends SherlockFragmentActivity {
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).bitmapConfig(
                    Bitmap.Config.RGB_565).imageScaleType(
                    ImageScaleType.EXACTLY)
            .cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 图片路径
        final String path = getIntent().getStringExtra("com.duowan.mobile.KEY_IMAGES");
        setContentView(R.layout.activity_photo_viewer);
        // The failure listener is attached before loadImage so it is in place when the
        // asynchronous callback fires.
        PhotoView photoView = (PhotoView) findViewById(R.id.pv_photo);
        photoView.setLoadFailListener(new PhotoView.LoadFailListener() {

            @Override
            public void onLoadingFailed() {
                Toast.makeText(PhotoViewerActivity.this, "加载图片失败", Toast.LENGTH_SHORT).show();
            }
        });
        // The path is passed on unchanged; PhotoView decides whether it needs a file scheme.
        photoView.loadImage(path);
    }
}
