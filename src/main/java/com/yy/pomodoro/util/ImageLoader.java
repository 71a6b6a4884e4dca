package com.yy.pomodoro.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads a picture from its address into a view with the image loading library, setting the
 * library up with its defaults on first use.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void displayImage(String url, ImageView view) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        loader.displayImage(url, view);
    }
}
