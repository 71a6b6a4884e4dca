/*
 * The drawn matrix combines two matrices. base fits and centres the picture and is rebuilt by fit
 * on each new drawable or size change. zoom holds the user's scale and pan, is applied after base,
 * and is reset only by a new drawable or a double tap while zoomed. apply recomputes draw after
 * every change. Touch events go to both detectors, and while zoomed the parent is told not to
 * intercept, so it doesn't take over a pan.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the view, zooms it with two fingers (1x to 4x), pans it
 * with one, toggles 2x on a double tap and reports single taps.
 */
public class ZoomImageView extends ImageView {

    public interface OnViewTapListener {
        void onViewTap(android.view.View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix draw = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener tapListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // The new scale is clamped to 1x–4x and the step is recomputed from it: at 3x a
                // factor of 1.5 would give 4.5, so the target is 4 and the applied factor is 4/3.
                float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
                factor = target / current;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x there is nothing to pan, so the scroll is consumed without moving the
                // picture.
                if (currentScale() > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x goes back to the fitted view; at 1x a double tap zooms to 2x
                // around the tap point.
                if (currentScale() > 1f) {
                    zoom.reset();
                } else {
                    zoom.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(ZoomImageView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call setImageDrawable before this class's fields are set, so
        // zoom may still be null here.
        if (zoom == null) {
            return;
        }
        zoom.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Reads only zoom's x scale, so 1 means not zoomed whatever fitting scale base uses; this
     * class applies only scales and translations, so MSCALE_X is the scale.
     */
    private float currentScale() {
        float[] v = new float[9];
        zoom.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Centres the picture and scales it to fit inside the view. */
    private void fit() {
        Drawable d = getDrawable();
        base.reset();
        // Without a laid-out size, or without an intrinsic size (a ColorDrawable reports -1), base
        // stays the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Fits the tighter side: a 2000×1000 picture in a 1000×1000 view gives min(0.5,
            // 1)=0.5, so it is drawn 1000×500 and moved down 250 to centre it.
            float scale = Math.min(getWidth() / dw, getHeight() / dh);
            base.postScale(scale, scale);
            base.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        }
        apply();
    }

    private void apply() {
        draw.set(base);
        // postConcat applies zoom after base, so zoom's focus points and pan are in view
        // coordinates.
        draw.postConcat(zoom);
        setImageMatrix(draw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Re-evaluated on every event; back at 1x the parent may intercept again, for example
            // to take a horizontal swipe.
            getParent().requestDisallowInterceptTouchEvent(currentScale() > 1f);
        }
        // Always consuming the event keeps both detectors receiving the rest of each gesture.
        return true;
    }
}
