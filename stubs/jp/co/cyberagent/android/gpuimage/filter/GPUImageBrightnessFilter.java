/*
 * Stand-in for GPUImage's brightness filter (jp.co.cyberagent.android:gpuimage 2.1.0); see GPUImage. Keeps the
 * brightness (-1 to 1, 0 = unchanged).
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
