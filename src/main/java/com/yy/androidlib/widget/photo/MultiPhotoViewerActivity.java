/*
 * Full-screen viewer started with a list of image paths under "images" and a start index under
 * "item". It hands both to a MultiPhotoView, closes when the user taps a photo, and shows a toast
 * when a photo fails to load.
 */
package com.yy.androidlib.widget.photo;

import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.yy.androidlib.widget.R;

import java.util.List;

/**
 * Multi photo viewer
 */
public class MultiPhotoViewerActivity extends SherlockFragmentActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this comes ahead of
    // setContentView.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.multi_photo_viewer);

    MultiPhotoView multiPhotoView =
      (MultiPhotoView) findViewById(R.id.multi_photo_viewer);
    List<String> urls =
      getIntent().getStringArrayListExtra("images");
    if (urls == null || urls.size() == 0) {
      finish();
    }
    multiPhotoView.setUrls(urls);
    multiPhotoView.setCurrentItem(getIntent().getIntExtra(
      "item", 0));
    multiPhotoView
      .setPhotoListEmptyListener(new MultiPhotoView.OnPhotoListEmptyListener() { @Override
      public void onPhotoListEmpty() {
        finish();
      } });
    multiPhotoView.setLoadingFailedListener(new MultiPhotoView.OnLoadingFailedListener() {
      @Override public void onPhotoLoadingFailed() {
        Toast.makeText(MultiPhotoViewerActivity.this, "photo load fail",
          Toast.LENGTH_LONG).show();
      }
    });
    multiPhotoView.setOnTapListener(new MultiPhotoView.OnTapListener() {
      @Override public void onClick() {
        finish();
      }
    });
  }
}
