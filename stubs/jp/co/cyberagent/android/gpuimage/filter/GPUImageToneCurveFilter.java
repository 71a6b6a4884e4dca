/*
 * Stand-in for GPUImage's tone curve filter (jp.co.cyberagent.android:gpuimage 2.1.0); see GPUImage. Reads the
 * composite RGB curve's points from a Photoshop .acv file (version, curve count, then per curve a point count and
 * (output, input) pairs, all 16-bit big-endian) and keeps them, scaled to 0..1.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    private PointF[] rgbCompositeControlPoints = new PointF[]{new PointF(0f, 0f), new PointF(1f, 1f)};

    public GPUImageToneCurveFilter() {
    }

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            int curveCount = in.readShort();
            if (curveCount > 0) {
                int pointCount = in.readShort();
                PointF[] points = new PointF[pointCount];
                for (int i = 0; i < pointCount; i++) {
                    float y = in.readShort() / 255f;
                    float x = in.readShort() / 255f;
                    points[i] = new PointF(x, y);
                }
                rgbCompositeControlPoints = points;
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
