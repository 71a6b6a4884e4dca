/*
 * Stand-in for GPUImage's base filter (jp.co.cyberagent.android:gpuimage 2.1.0): the library's filters need
 * OpenGL ES, which the host lacks; see GPUImage. A filter here only carries its settings.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
