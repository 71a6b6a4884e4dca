/*
 * A view that draws a bitmap that can be panned with one finger and zoomed with two, and can show
 * filtered versions of the picture. Touches go to TouchHandler, which turns movement into calls on
 * ZoomController. The controller updates ZoomState (centre offsets as fractions of the bitmap, and
 * a scale kept between 1 and 2), clamps it and notifies observers; the view redraws on each
 * notification. FitState holds the ratio between the bitmap's aspect ratio and the view's,
 * recomputed in setBitmap and onLayout. The controller observes FitState and clamps again when it
 * changes. onDraw turns all this into a source rectangle of the bitmap and a destination rectangle
 * in the view.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.util.ImageFilterItem;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.util.Observable;
import java.util.Observer;

/**
 * 能实现拖动缩放功能的图片控件
 */
public class ZoomImageView extends View implements Observer {

    /**
     * The bitmap filter flag smooths the bitmap when it is drawn at a scale other than 1.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Shared by the view, which writes it in setBitmap and onLayout, and the controller, which
     * reads it for every pan, zoom and clamp.
     */
    private final FitState fitState = new FitState();

    private Bitmap bitmap;
    private float aspectRatio = 1;
    private float minScale = 0.1f;
    private float maxScale = 0.1f;
    /**
     * Set by onDraw and showFiltered, and read through isDirty.
     */
    private boolean dirty = true;

    private ZoomController zoomController;
    private ZoomState zoomState;
    private TouchHandler touchHandler;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Order matters here. The controller creates the ZoomState, setZoomState subscribes this
        // view to it, and setFitState subscribes the controller to fitState.
        zoomController = new ZoomController();
        touchHandler = new TouchHandler();
        touchHandler.setController(zoomController);
        setZoomState(zoomController.getZoomState());
        setOnTouchListener(touchHandler);
        zoomController.setFitState(fitState);
    }

    /**
     * 传入Bitmap, 图片的初始缩放率为1
     *
     * @param bitmap
     */
    public final void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current picture stays. Otherwise the zoom goes back to
        // 1 and the fit is recomputed against the view's current size; onLayout recomputes it
        // again when the size changes.
        if (null != bitmap) {
            try {
                this.bitmap = bitmap;
                // The new bitmap also becomes the filter source, so filters start from it rather
                // than from an earlier filtered result.
                this.filterSource = bitmap;
                zoomState.setScale(1f);
                fitState.updateFit(getWidth(), getHeight(), this.bitmap.getWidth(), this.bitmap.getHeight());
                fitState.notifyObservers();

                aspectRatio = (float) this.bitmap.getWidth() / (float) this.bitmap.getHeight();
                invalidate();
            } catch (Exception e) {
                LogUtil.e("ZoomImageView", "bitmap error");
            }
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (null == bitmap || null == zoomState) {
            return;
        }

        final float relativeDstCenterX = fitState.getFocusX();
        final float relativeDstCenterY = fitState.getFocusY();

        final int dstWidth = getWidth();
        final int dstHeight = getHeight();

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        final float offsetX = zoomState.getOffsetX();
        final float offsetY = zoomState.getOffsetY();

        final float scaledWidth = zoomState.computeScaledWidth(relativeDstCenterX, relativeDstCenterY);
        final float scaledHeight = zoomState.computeScaledHeight(relativeDstCenterX, relativeDstCenterY);

        // Converts the relative scaled sizes into screen pixels per bitmap pixel.
        final float actualScaleX = scaledWidth * dstWidth / bitmapWidth;
        final float actualScaleY = scaledHeight * dstHeight / bitmapHeight;

        this.dirty = !(offsetX == lastOffsetX && offsetY == lastOffsetY
                && actualScaleX == lastScale);

        // The offsets give the bitmap point, as a fraction of its size, that sits at the view's
        // centre; the rectangle spans half the view each way divided by the scale. Example: a
        // 1000x1000 view, a 2000x1000 bitmap, scaledWidth 2, scaledHeight 1 and offsets of 0.5
        // give scales of 1 and a srcRect of (500, 0, 1500, 1000), so the middle square is drawn
        // unscaled.
        srcRect.left = (int) (offsetX * bitmapWidth - dstWidth / (actualScaleX * 2));
        srcRect.top = (int) (offsetY * bitmapHeight - dstHeight / (actualScaleY * 2));
        srcRect.right = (int) (srcRect.left + dstWidth / actualScaleX);
        srcRect.bottom = (int) (srcRect.top + dstHeight / actualScaleY);

        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = getWidth();
        dstRect.bottom = getHeight();

        // Where the source runs past an edge of the bitmap, it is cut back to that edge and the
        // destination edge moves inward by the cut times the scale, leaving that strip of the view
        // empty. Example: a left of -100 at scale 2 moves dstRect.left to 200 and srcRect.left to
        // 0.
        if (srcRect.left < 0) {
            dstRect.left += -srcRect.left * actualScaleX;
            srcRect.left = 0;
        }

        if (srcRect.right > bitmapWidth) {
            dstRect.right -= (srcRect.right - bitmapWidth) * actualScaleX;
            srcRect.right = bitmapWidth;
        }

        if (srcRect.top < 0) {
            dstRect.top += -srcRect.top * actualScaleY;
            srcRect.top = 0;
        }

        if (srcRect.bottom > bitmapHeight) {
            dstRect.bottom -= actualScaleY * (srcRect.bottom - bitmapHeight);
            srcRect.bottom = bitmapHeight;
        }

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Nothing happens before a bitmap is set. After that, each layout recomputes the fit for
        // the new size and notifies the controller, which clamps the zoom again.
        if (null != bitmap) {
            super.onLayout(changed, left, top, right, bottom);
            fitState.updateFit(right - left, bottom - top, bitmap.getWidth(), bitmap.getHeight());
            fitState.notifyObservers();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called for every notified change of the ZoomState this view observes.
        invalidate();
    }

    private void setZoomState(ZoomState zoomState) {
        // Unsubscribes from the previous state, so that only the current state triggers redraws.
        if (this.zoomState != null) {
            this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        this.zoomState.addObserver(this);
        invalidate();
    }

    private float lastOffsetX;
    private float lastOffsetY;
    private float lastScale;
    private float lastHeight;
    private float lastWidth;

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * The picture filters work from: the one last given to setBitmap. Filtered results are shown
     * in its place without replacing it.
     */
    private Bitmap filterSource;

    public final Bitmap getBitmap() {
        return bitmap;
    }

    /** Shows the given bitmap again (the last confirmed picture), keeping the zoom. */
    public final void resetTo(Bitmap bitmap) {
        // filterSource is not replaced, so later filters still start from the picture given to
        // setBitmap.
        showFiltered(bitmap);
    }

    /** A bitmap filter: applied to the source picture at once. */
    public final void applyFilter(GPUImageFilter filter) {
        // Does nothing before setBitmap or after the source is recycled. The filter must also be
        // an ImageFilterItem; its filterBitmap result is shown, and a null result leaves the
        // current picture.
        if (filterSource != null && !filterSource.isRecycled()) {
            showFiltered(((ImageFilterItem) filter).filterBitmap(filterSource));
        }
    }

    /** A GPU filter: the source picture rendered through it. */
    public final void previewFilter(GPUImageFilter filter) {
        if (filterSource != null && !filterSource.isRecycled()) {
            // Each call renders from filterSource, so previews do not stack on each other.
            GPUImage gpuImage = new GPUImage(getContext());
            gpuImage.setFilter(filter);
            showFiltered(gpuImage.getBitmapWithFilterApplied(filterSource));
        }
    }

    private void showFiltered(Bitmap filtered) {
        // A null result is ignored. The zoom state is kept either way.
        if (filtered != null) {
            bitmap = filtered;
            dirty = true;
            invalidate();
        }
    }

    /** Releases the pictures this view holds. */
    public final void recycle() {
        // When the shown bitmap and the source are the same object, the first recycle makes the
        // second isRecycled check skip it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (filterSource != null && !filterSource.isRecycled()) {
            filterSource.recycle();
        }
    }

    /**
     * Turns raw touch events into relative pan and zoom steps. A one-finger move pans by the
     * movement as a fraction of the view size, in the opposite direction, so the picture follows
     * the finger. With two or more fingers, the first move only records the last pointer's
     * position; later moves zoom by the change in distance between the first and the last pointer,
     * around their midpoint.
     */
    private final class TouchHandler implements OnTouchListener {
        private ZoomController controller;

        private float lastX = -1;
        private float lastY = -1;
        private float secondX = -1;
        private float secondY = -1;

        private int pointerCount = 0;

        public final void setController(ZoomController controller) {
            this.controller = controller;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pointer-up and other actions go to default and are ignored, so pointerCount
                    // returns to 1 only on a later down or a one-finger move.
                    pointerCount = 1;

                    lastX = event.getX();
                    lastY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();

                    final int n = event.getPointerCount();

                    // one finger
                    if (1 == n) {
                        pointerCount = 1;

                        // Example: a 50 px drag to the right in a 500 px wide view gives dx 0.1.
                        // panBy(-0.1, ...) lowers the offset, so the picture moves right with the
                        // finger.
                        float dx = (x - lastX) / v.getWidth();
                        float dy = (y - lastY) / v.getHeight();
                        controller.panBy(-dx, -dy);
                    } else {
                        float x2;
                        float y2;

                        // The first move with several fingers has no earlier second-finger
                        // position, so it only records one and zooms on the next move.
                        if (1 == pointerCount) {
                            x2 = event.getX(n - 1);
                            y2 = event.getY(n - 1);

                            secondX = x2;
                            secondY = y2;

                            pointerCount = n;
                        } else {
                            x2 = event.getX(n - 1);
                            y2 = event.getY(n - 1);

                            // lastX and lastY hold the first pointer's position from the previous
                            // move, because they are updated after every move.
                            double lastDistance = computeDistance(lastX, lastY, secondX, secondY);
                            double distance = computeDistance(x, y, x2, y2);

                            // distanceChange is the change in finger distance as a fraction of the
                            // view width, and zoomFactor is 20 to the power distanceChange. No
                            // change gives 1. Spreading by half the width gives about 4.47, which
                            // clampScale later limits to 2.
                            float distanceChange = (float) ((distance - lastDistance) / v.getWidth());
                            float zoomFactor = (float) Math.pow(20, distanceChange);

                            // The fingers' midpoint, as a fraction of the view size, is where the
                            // zoom is centred.
                            controller.zoomAt(zoomFactor, (x + x2) / 2 / v.getWidth(), (y + y2)
                                    / 2 / v.getHeight());

                            secondX = x2;
                            secondY = y2;
                        }
                    }

                    lastX = x;
                    lastY = y;
                    break;
                default:
                    break;
            }

            // Returning true consumes every event, so the view receives the rest of the gesture.
            return true;
        }

        private double computeDistance(float x1, float y1, float x2, float y2) {
            return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        }

    }

    /**
     * Pan and zoom state. The offsets are the bitmap point shown at the view's centre, as
     * fractions of the bitmap's width and height, and scale is the zoom level. Setters mark a
     * change only when the value really differs, and observers hear of it only when the controller
     * calls notifyObservers.
     */
    private final class ZoomState extends Observable {
        private float offsetX;
        private float offsetY;
        private float scale;

        public final float getOffsetX() {
            return offsetX;
        }

        public final float getOffsetY() {
            return offsetY;
        }

        public final float getScale() {
            return scale;
        }

        /**
         * 计算缩放至状态
         *
         * @param focusX
         * @param focusY
         * @return 缩放后的宽度
         */
        public final float computeScaledWidth(float focusX, float focusY) {
            // This may raise the stored scale to the first or second argument without calling
            // setChanged. It returns min(scale, scale*focusX). For example, scale 1.5 with focusX 0.5
            // gives 0.75, and with focusX 2 gives 1.5.
            if (scale < focusX) {
                scale = focusX;
            } else if (scale < focusY) {
                scale = focusY;
            }

            return Math.min(scale, scale * focusX);
        }

        /**
         * 计算缩放至状态
         *
         * @param focusX
         * @param focusY
         * @return 缩放后的高度
         */
        public final float computeScaledHeight(float focusX, float focusY) {
            if (scale < focusX) {
                scale = focusX;
            } else if (scale < focusY) {
                scale = focusY;
            }

            // This returns min(scale, scale/focusX). For example, scale 1.5 with focusX 2 gives
            // 0.75, and with focusX 0.5 gives 1.5.
            return Math.min(scale, scale / focusX);
        }

        public final void setOffsetX(float offsetX) {
            if (offsetX != this.offsetX) {
                this.offsetX = offsetX;
                setChanged();
            }
        }

        public final void setOffsetY(float offsetY) {
            if (offsetY != this.offsetY) {
                this.offsetY = offsetY;
                setChanged();
            }
        }

        public final void setScale(float scale) {
            if (scale != this.scale) {
                this.scale = scale;
                setChanged();
            }
        }
    }

    /**
     * Compares the bitmap's aspect ratio with the view's. focusX is the bitmap ratio divided by
     * the view ratio, so a value above 1 means the bitmap is wider than the view in proportion.
     * focusY is the inverse and is updated only for bitmaps taller than they are wide. Example: a
     * 1000x2000 bitmap in a 1000x1000 view gives focusX 0.5 and focusY 2.
     */
    private final class FitState extends Observable {

        private float focusX = 0.5f;
        private float focusY = 0.5f;

        public final float getFocusX() {
            return focusX;
        }

        public final float getFocusY() {
            return focusY;
        }

        public final void updateFit(float dstWidth, float dstHeight, float srcWidth, float srcHeight) {
            if (srcHeight > srcWidth) {
                focusY = (dstWidth / dstHeight) / (srcWidth / srcHeight);
            }

            float focusX = (srcWidth / srcHeight) / (dstWidth / dstHeight);

            // lastWidth and lastHeight are fields of the enclosing view that record the last view
            // size passed in. A repeated call at the same size only updates focusX and skips the
            // reset below.
            boolean isTheSameSize = lastHeight == dstHeight
                    && lastWidth == dstWidth;

            if (!isTheSameSize) {
                if (lastHeight != dstHeight) {
                    lastHeight = dstHeight;
                }

                if (lastWidth != dstWidth) {
                    lastWidth = dstWidth;
                }

                // A ratio within 1% of the view's counts as an exact fit: both focus values become
                // 1 and the zoom goes back to 1.
                if (focusX >= 0.99f && focusX <= 1.01f) {
                    focusX = focusY = 1;

                    zoomState.setScale(1);
                }
            }

            if (focusX != this.focusX) {
                this.focusX = focusX;
                setChanged();
            }

            if (isTheSameSize) {
                return;
            }

            // 尺寸变化后将偏移量重置到中心
            if (fitState.getFocusX() >= 1.0f) {
                zoomState.setOffsetX(0.5f);
            } else {
                zoomState.setOffsetY(0.5f);
            }
        }
    }

    /**
     * Applies pan and zoom steps to its ZoomState and keeps the state within limits. It also
     * observes FitState and clamps again whenever the fit changes.
     */
    private final class ZoomController implements Observer {

        private final ZoomState zoomState;
        private FitState fitState;

        public ZoomController() {
            zoomState = new ZoomState();
        }

        public final void setFitState(FitState fitState) {
            if (this.fitState != null) {
                this.fitState.deleteObserver(this);
            }
            this.fitState = fitState;
            this.fitState.addObserver(this);
        }

        public final ZoomState getZoomState() {
            return zoomState;
        }

        /**
         * @param scale
         * @return margin
         */
        private float computeMargin(float scale) {
            // How far the centre offset may move from 0.5 at a given scale, keeping the visible
            // part inside the bitmap. At scale 1 the margin is 0; at scale 2 it is 0.25, which
            // allows offsets from 0.25 to 0.75. Scales below 1 give 0.
            return Math.max(0, (scale - 1) / scale * 0.5f);
        }

        /**
         * 处理平移
         *
         * @param dx
         * @param dy
         */
        public final void panBy(float dx, float dy) {
            final float focusX = fitState.getFocusX();
            final float focusY = fitState.getFocusY();

            // Dividing by the scaled size makes the same finger movement pan less when zoomed in.
            // Example: dx 0.1 at a scaled width of 2 moves the offset by 0.05.
            zoomState.setOffsetX(zoomState.getOffsetX() + dx
                    / zoomState.computeScaledWidth(focusX, focusY));

            zoomState.setOffsetY(zoomState.getOffsetY() + dy
                    / zoomState.computeScaledHeight(focusX, focusY));

            clampOffset();
            // Observers are told only if a setter recorded a change, so a pan that clamps back to
            // the same offset causes no redraw.
            zoomState.notifyObservers();
        }

        /**
         * 处理手指放大缩小
         *
         * @param scale
         * @param x
         * @param y
         */
        public final void zoomAt(float scale, float x, float y) {
            final float focusX = fitState.getFocusX();
            final float focusY = fitState.getFocusY();

            float invScaleX0 = 1
                    / zoomState.computeScaledWidth(focusX, focusY);
            float invScaleY0 = 1
                    / zoomState.computeScaledHeight(focusX, focusY);

            // The scale is multiplied first and then clamped to the range 1 to 2; the offset
            // correction below uses the clamped scale.
            zoomState.setScale(zoomState.getScale() * scale);

            clampScale();

            float invScaleX1 = 1
                    / zoomState.computeScaledWidth(focusX, focusY);
            float invScaleY1 = 1
                    / zoomState.computeScaledHeight(focusX, focusY);

            // Keeps the point under the fingers fixed. With focusX 1 and scale going from 1 to 2, the
            // inverse scale goes from 1 to 0.5. A focus at x 1.0 then adds 0.25 to the offset.
            zoomState.setOffsetX(zoomState.getOffsetX()
                    + (invScaleX0 - invScaleX1) * (x - 0.5f));

            zoomState.setOffsetY(zoomState.getOffsetY()
                    + (invScaleY0 - invScaleY1) * (y - 0.5f));

            clampOffset();
            zoomState.notifyObservers();
        }

        private void clampScale() {
            if (zoomState.getScale() < 1) {
                zoomState.setScale(1);
            } else if (zoomState.getScale() > 2) {
                zoomState.setScale(2);
            }
        }

        /**
         * Keeps each offset within 0.5 plus or minus the margin for its scaled size.
         */
        private void clampOffset() {
            final float focusX = fitState.getFocusX();
            final float focusY = fitState.getFocusY();

            final float scaledWidth = zoomState.computeScaledWidth(focusX,
                    focusY);
            final float scaledHeight = zoomState.computeScaledHeight(focusX,
                    focusY);

            float minX = 0.5f - computeMargin(scaledWidth);
            float maxX = 0.5f + computeMargin(scaledWidth);

            float minY = 0.5f - computeMargin(scaledHeight);
            float maxY = 0.5f + computeMargin(scaledHeight);

            if (zoomState.getOffsetX() < minX) {
                zoomState.setOffsetX(minX);
            }

            if (zoomState.getOffsetX() > maxX) {
                zoomState.setOffsetX(maxX);
            }

            if (zoomState.getOffsetY() < minY) {
                zoomState.setOffsetY(minY);
            }

            if (zoomState.getOffsetY() > maxY) {
                zoomState.setOffsetY(maxY);
            }
        }

        @Override
        public final void update(Observable observable, Object data) {
            // Runs when FitState notifies, which happens after setBitmap or a layout.
            clampScale();
            clampOffset();
        }
    }
}
