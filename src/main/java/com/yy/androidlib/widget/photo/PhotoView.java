/*
 * Shows one image in a zoomable view loaded through Universal Image Loader, with a progress bar
 * and an optional save button. The constructors inflate the layout once. loadImage then sets the
 * tap handler, initializes the shared ImageLoader if needed, turns a bare file path into a file
 * URI and starts an asynchronous display. Its callbacks hide the progress bar and, after success,
 * reveal the save button. Saving inserts the shown bitmap into MediaStore, renames the stored file
 * with a timestamped name and reports the result through SaveListener. Listeners are plain fields
 * read only when events fire, so they may be set before or after loadImage.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yy.androidlib.util.file.FileUtils;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用来显示图片的定制控件
 */

public class PhotoView extends FrameLayout {

    /** 用来显示图片的ImageView */
    private ZoomImageView zoomImageView;

    /** 保存图片按钮 */
    private ImageView saveButton;

    /** 是否显示保存图片按钮 */
    private boolean showSaveButton;

    /** 图片加载的进展条 */
    private ProgressBar loadingBar;

    /** 图片异步加载后显示的参数 */
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).bitmapConfig(
                    Bitmap.Config.RGB_565).imageScaleType(
                    ImageScaleType.EXACTLY)
            .cacheOnDisk(true).build();

    /**
     * 保存图片后执行的回调监听器
     */
    private SaveListener saveListener;

    /** 监听点击的监听器 */
    private PhotoClickListener photoClickListener;

    /**
     * Read in the loader's failure callback. It may stay null, in which case a failure only hides
     * the progress bar.
     */
    private LoadFailListener loadFailListener;

    /**
     * 图片点击事件监听器
     */
    public static interface PhotoClickListener {
        public void onPhotoClick();
    }

    /**
     * 保存图片后发生的回调事件
     */
    public static interface SaveListener {
        /**
         * 保存图片成功后调用
         * 
         * @param path
         *            保存图片的路径
         */
        public void onSaveSuccess(String path);

        /**
         * 保存图片失败后调用
         */
        public void onSaveFail();
    }

    /**
     * 加载图片失败的回调事件
     */
    public static interface LoadFailListener {
        /**
         * 加载图片失败后调用
         */
        public void onLoadingFailed();
    }

    /**
     * Both constructors inflate the same layout, so the child views exist before any setter or
     * loadImage call reaches them.
     */
    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // With attachToRoot true the layout's children are added to this FrameLayout and root is
        // this view itself, so the lookups below search those children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_photo,
                this, true);
        zoomImageView = (ZoomImageView) root.findViewById(R.id.ziv_photo);
        saveButton = (ImageView) root.findViewById(R.id.iv_photo_save);
        loadingBar = (ProgressBar) root.findViewById(R.id.pb_photo_loading);
    }

    /**
     * 根据图片的路径加载图片
     */
    public final void loadImage(final String path) {
        // The tap handler is installed again on every call and reads photoClickListener only at
        // tap time, so a listener set after loading still takes effect.
        zoomImageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {

            // 实现监听初始化点击事件
            @Override
            public void onViewTap(View view, float x, float y) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick();
                }
            }

        });
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Configuration is applied only while isInited() returns false, so repeated loads reuse the
        // existing loader setup.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        }
        // url stays the raw path unless the path is local and has no recognized scheme.
        String url = path;

        if (FileUtils.isFilePath(path)) {
            // 可能是本地图片的地址
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(path);
            if (scheme == ImageDownloader.Scheme.UNKNOWN) {
                // 表明是本地引用，所以加上前缀
                url = ImageDownloader.Scheme.FILE.wrap(path);
            }
        }

        // The display options cache in memory and on disk and decode as RGB_565 with exact
        // scaling. Exactly one of the failure, completion or cancellation callbacks ends a
        // request.
        imageLoader.displayImage(url, zoomImageView, displayOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                // Failure hides the progress bar but never reveals the save button, so saving is
                // offered only for a loaded image.
                if (loadFailListener != null) {
                    loadFailListener.onLoadingFailed();
                }
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                loadingBar.setVisibility(View.GONE);
                // showSaveButton is read at completion time, so it must be set before the load
                // finishes to affect this load.
                if (showSaveButton) {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });

        // 点击保存图片
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 保存图片后的路径
                String finalPath = null;
                // With no drawable, finalPath stays null and the listener receives onSaveFail.
                if (zoomImageView.getDrawable() != null) {
                    // 将资源的图片变为位图,并保存
                    BitmapDrawable drawable = (BitmapDrawable) zoomImageView.getDrawable();
                    try {
                        // 先把图片保存到相册，然后在相册中获得可用的路径
                        String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                                drawable.getBitmap(), path, "acme_plugin");
                        // insertImage returns a content URI string. Querying it gives the
                        // MediaStore row whose DATA column holds the stored file's path.
                        Cursor cursor = getContext().getContentResolver().query(Uri.parse(url), null, null, null, null);
                        String oldPath = null;
                        // The path is read only when exactly one row matches; otherwise oldPath
                        // stays null.
                        if (cursor.getCount() == 1) {
                            // 已经找到唯一的结果
                            if (cursor.moveToFirst()) {
                                oldPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            }
                        }
                        cursor.close();

                        // 使用自己的文件名
                        File oldFile = new File(oldPath);
                        // The quoted parts and the dot are literal, so the name is acme_, then
                        // yyyyMMdd digits, an underscore, HHmmss digits and .jpg, giving one name
                        // per second.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("'acme'_yyyyMMdd_HHmmss.'jpg'");
                        // The renamed file stays in the directory MediaStore chose for the
                        // inserted image.
                        String newPath = oldFile.getParent() + File.separator + dateFormat.format(new Date());
                        File newFile = new File(newPath);
                        boolean success = oldFile.renameTo(newFile);
                        if (success) {
                            // After a successful rename a media-scanner broadcast asks the system
                            // to index the file under its new name.
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(Uri.fromFile(newFile));
                            LogUtil.d("Maple", "new file url = " + Uri.fromFile(newFile).toString());
                            getContext().sendBroadcast(scanIntent);
                            finalPath = newPath;
                        } else {
                            finalPath = null;
                        }
                    } catch (Exception e) {
                        // Any exception during insert, query or rename is logged and leaves
                        // finalPath null, which is then reported as onSaveFail.
                        LogUtil.e(this, "save Bitmap failed: %s", e);
                    }
                }
                // When a listener is set, each click ends in exactly one of the two callbacks.
                if (saveListener != null) {
                    if (finalPath == null) {
                        saveListener.onSaveFail();
                    } else {
                        saveListener.onSaveSuccess(finalPath);
                    }
                }
            }
        });
    }

    /**
     * 设置加载失败后执行的监听器
     */
    public final void setLoadFailListener(LoadFailListener loadFailListener) {
        this.loadFailListener = loadFailListener;
    }

    /**
     * 设置点击图片的监听器
     */
    public final void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    /**
     * 设置保存图片后执行的监听器
     */
    public final void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * 设置加载成功后是否显示保存图片按钮
     */
    public final void setShowSaveButton(boolean showSaveButton) {
        this.showSaveButton = showSaveButton;
    }

}
