/*
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage 2.1.0, served by Maven Central as an AAR): its filters
 * render through EGL and OpenGL ES, which the host (Robolectric) does not provide, so this stand-in keeps the
 * library's names and hands every picture back unfiltered (a copy of the source). Only the members the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    /** The picture comes back unfiltered: a copy, so the caller may recycle either one. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }

    /** One (unfiltered) result per filter, in the filters' order, given to the listener. */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
            ResponseListener<Bitmap> listener) {
        if (filters.isEmpty()) {
            return;
        }
        GPUImage gpuImage = new GPUImage(null);
        for (GPUImageFilter filter : filters) {
            gpuImage.setFilter(filter);
            listener.response(gpuImage.getBitmapWithFilterApplied(bitmap));
        }
    }

    public interface ResponseListener<T> {
        void response(T item);
    }
}
