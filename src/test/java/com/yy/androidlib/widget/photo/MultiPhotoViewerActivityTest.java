/*
 * Starts MultiPhotoViewerActivity with an intent carrying an "images" path list and an "item"
 * index. It checks the page counter, that an empty list finishes the activity, and how
 * MultiPhotoView turns a path into an image URI.
 */
package com.yy.androidlib.widget.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoViewerActivityTest {

    @Test
    public void opensOnTheAskedPhotoAndCountsThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoViewerActivity.class);
        intent.putStringArrayListExtra("images", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg")));
        // The index is zero-based: 1 over three images should read "2/3", that is the position
        // plus one over the list size.
        intent.putExtra("item", 1);
        ActivityController<MultiPhotoViewerActivity> controller =
                Robolectric.buildActivity(MultiPhotoViewerActivity.class, intent).setup();
        MultiPhotoViewerActivity activity = controller.get();
        TextView count = (TextView) activity.findViewById(R.id.tv_multi_photo_count);
        assertEquals("2/3", count.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noPhotosClosesTheViewer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoViewerActivity.class);
        // With no images there is nothing to show, and the activity is expected to finish during
        // setup.
        intent.putStringArrayListExtra("images", new ArrayList<String>());
        MultiPhotoViewerActivity activity = Robolectric.buildActivity(MultiPhotoViewerActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlainFilePathGetsTheFileScheme() {
        assertEquals("file:///sdcard/a.jpg", MultiPhotoView.toImageUri("/sdcard/a.jpg"));
        assertEquals("http://host/a.jpg", MultiPhotoView.toImageUri("http://host/a.jpg"));
    }
}
