/*
 * Shows a list of image URLs or file paths as swipeable pages, each a zoomable image with a
 * spinner while it loads, plus a counter text. setUrls installs a new pager adapter over the list
 * and setCurrentItem moves to a page; both of them, and every page change, refresh the counter
 * from the current position and the total. Pages load through the shared ImageLoader, which gets a
 * default configuration the first time a page finds it uninitialised. Taps, load failures and URL
 * rewriting go through optional listeners.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.yy.androidlib.widget.SwipeControllableViewPager;

import java.util.List;

/**
 * Photo view which can display photo list<br/>
 */
public class MultiPhotoView extends FrameLayout implements ViewPager.OnPageChangeListener {
  /**
   * Used for every page: cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel
   * instead of 4) and scaled down to the target view size.
   */
  public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.EXACTLY)
    .cacheOnDisk(true)
    .build();
  private SwipeControllableViewPager viewPager;
  private List<String> urls;
  private TextView countText;
  private UrlFormatter urlFormatter;
  private OnPhotoListEmptyListener photoListEmptyListener;
  OnLoadingFailedListener loadingFailedListener;
  OnTapListener tapListener;

  // a file path with no known scheme gets the FILE scheme
  static String toImageUri(String url) {
    return FileUtils.isFilePath(url)
      && ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.UNKNOWN
      ? ImageDownloader.Scheme.FILE.wrap(url) : url;
  }

  public MultiPhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public MultiPhotoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View rootView = inflater.inflate(R.layout.view_multi_photo, this, true);
    viewPager = (SwipeControllableViewPager) rootView.findViewById(R.id.vp_multi_photo);
    viewPager.setOnPageChangeListener(this);
    countText = (TextView) rootView.findViewById(R.id.tv_multi_photo_count);
  }

  /**
   * A null or empty list is logged and ignored, leaving any earlier list and adapter in place.
   * Otherwise a new adapter replaces the old one, so every page is rebuilt.
   */
  public final void setUrls(List<String> urls) {
    if (urls != null && urls.size() > 0) {
      this.urls = urls;
      PhotoPagerAdapter adapter = new PhotoPagerAdapter();
      viewPager.setAdapter(adapter);
      updateCount();
    } else {
      LogUtil.e(this, "Urls can not be empty.");
    }
  }

  public final void setCurrentItem(int index) {
    // Only the upper bound of the index is checked; the counter is refreshed here directly rather
    // than through the page-change callback.
    if (urls != null && index < urls.size()) {
      viewPager.setCurrentItem(index);
      updateCount();
    } else {
      LogUtil.e(this, "Set current item fail.");
    }
  }

  public final void setLoadingFailedListener(
    OnLoadingFailedListener listener) {
    this.loadingFailedListener = listener;
  }

  public final void setPhotoListEmptyListener(
    OnPhotoListEmptyListener listener) {
    this.photoListEmptyListener = listener;
  }

  /**
   * Builds each page on demand. The page view itself is the key object returned to the ViewPager,
   * which is why isViewFromObject compares by identity.
   */
  final class PhotoPagerAdapter extends PagerAdapter {
    @Override public Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View itemView = inflater.inflate(R.layout.item_multi_photo_view, null);
      ZoomImageView zoomImageView =
        (ZoomImageView) itemView.findViewById(R.id.ivt_item_multi_photo);
      zoomImageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() { @Override public void onViewTap(View v,
        float x, float y) {
        if (tapListener != null) {
          tapListener.onClick();
        }
      } });
      final ProgressBar progressBar =
        (ProgressBar) itemView.findViewById(R.id.pb_item_multi_photo_loading);
      // The formatter, when set, rewrites the URL before toImageUri adds a file scheme to plain
      // local paths.
      String url = urls.get(position);
      if (urlFormatter != null) {
        url = urlFormatter.format(url);
      }
      ImageLoader imageLoader = ImageLoader.getInstance();
      // ImageLoader must be initialised before displayImage; the default configuration is used
      // only when nothing initialised it earlier.
      if (!imageLoader.isInited()) {
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
      }
      imageLoader.displayImage(toImageUri(url), zoomImageView, displayOptions,
        new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String url, View view) {
            progressBar.setVisibility(View.VISIBLE);
          }

          @Override
          public void onLoadingFailed(String url, View view, FailReason failReason) {
            // The spinner is hidden on failure and on completion; a cancelled load leaves it as it
            // is.
            progressBar.setVisibility(View.GONE);
            if (loadingFailedListener != null) {
              loadingFailedListener.onPhotoLoadingFailed();
            }
          }

          @Override
          public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
          }

          @Override
          public void onLoadingCancelled(String url, View view) {
          }
        });
      container.addView(itemView, LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
      return itemView;
    }

    @Override public int getCount() {
      return urls.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override public void destroyItem(ViewGroup container, int position,
      Object object) {
      container.removeView((View) object);
    }

    @Override public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes the ViewPager drop and recreate every page whenever the data
      // set changes.
      return PagerAdapter.POSITION_NONE;
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset,
    int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {
    updateCount();
  }

  /**
   * Shows a 1-based position: on the third of five pages, the string gets 3 and 5.
   */
  private void updateCount() {
    countText.setText(getContext().getString(R.string.multi_photo_count,
      viewPager.getCurrentItem() + 1, urls.size()));
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  public final void setOnTapListener(OnTapListener tapListener) {
    this.tapListener = tapListener;
  }

  /**
   * Called on a tap on any page's image.
   */
  public static interface OnTapListener {
    void onClick();
  }

  public static interface UrlFormatter {
    String format(String url);
  }

  public static interface OnPhotoListEmptyListener {
    void onPhotoListEmpty();
  }

  public static interface OnLoadingFailedListener {
    void onPhotoLoadingFailed();
  }
}
