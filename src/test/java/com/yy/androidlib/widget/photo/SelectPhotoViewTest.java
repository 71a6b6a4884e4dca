/*
 * Builds a SelectPhotoView from attributes that enable multiple selection with a maximum of two.
 * It then taps grid cells produced by its MultiSelectPhotoAdapter. A third pick must be refused
 * with a toast, and unselecting a photo must free a place for another.
 */
package com.yy.androidlib.widget.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.GridView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoViewTest {

    @Test
    public void multiSelectStopsAtTheMaximumAndSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes come through an AttributeSet, as they would when inflated from layout
        // XML, and are read by the constructor.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.selectMultiple, "true")
                .addAttribute(R.attr.selectMaxCount, "2")
                .build();
        SelectPhotoView view = new SelectPhotoView(activity, attrs);
        GridView grid = (GridView) view.findViewById(R.id.gv_photo);
        MultiSelectPhotoAdapter adapter = (MultiSelectPhotoAdapter) grid.getAdapter();
        assertEquals(2, adapter.getMaxSelectCount());
        adapter.setPhotos(new ArrayList<String>(Arrays.asList("/p/a.jpg", "/p/b.jpg", "/p/c.jpg")));

        // Each getView call without a convertView builds a fresh cell, and clicking it toggles
        // that position's photo.
        adapter.getView(0, null, grid).performClick();
        adapter.getView(1, null, grid).performClick();
        // No toast appears up to the limit, so the toast checked later can only come from the
        // refused pick.
        assertNull(ShadowToast.getTextOfLatestToast());
        adapter.getView(2, null, grid).performClick();

        assertEquals(2, view.getSelectedCount());
        assertFalse(view.isSelected("/p/c.jpg"));
        // The message names the configured maximum.
        assertEquals("You can pick at most 2 photos", ShadowToast.getTextOfLatestToast());

        // a second tap on a chosen photo frees its place
        adapter.getView(0, null, grid).performClick();
        adapter.getView(2, null, grid).performClick();
        assertTrue(view.isSelected("/p/c.jpg"));
        assertFalse(view.isSelected("/p/a.jpg"));
    }
}
