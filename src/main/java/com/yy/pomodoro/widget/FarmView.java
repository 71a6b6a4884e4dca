/*
 * Draws a farm scene in one tall View. A repeating background strip is drawn once, plus once per
 * extra row from FarmLayoutBuilder, then the main background at the top, then each FarmElement
 * bitmap on a grid. The grid units come from reference bitmap sizes loaded in init: half the cell
 * width for x, half the cell height for y and a separate height for z. offsetY shifts everything
 * down. onMeasure sets the height from the row count or from the last plant's position, and
 * setElements swaps the list and redraws.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.BitmapCache;
import com.yy.pomodoro.util.FarmLayoutBuilder;
import com.yy.pomodoro.appmodel.domain.FarmElement;

import java.util.ArrayList;
import java.util.List;

public class FarmView extends View {
    private List<FarmElement> elements;
    /**
     * Grid units from the reference bitmaps: element x and y count in half cells, z counts in
     * cellHeightZ steps.
     */
    private float halfCellHeight;
    private float halfCellWidth;
    private float cellHeightZ;
    private Bitmap background;
    private Bitmap loopBackground;

    private int screenWidth, screenHeight;

    private Paint paint;

    /**
     * Top of the scene, set by setOffsetY and shared by the backgrounds, the elements and the
     * measured height.
     */
    private int offsetY;

    private boolean dirty = false;

    public FarmView(Context context) {
        super(context);
        init();
    }

    public FarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FarmView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        elements = new ArrayList<FarmElement>();

        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());

        background = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.bg_farm);
        loopBackground = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.bg_loop_farm);
        paint = new Paint();

        Bitmap cellRef = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.farm_cell_reference);
        // Integer division happens before storing, so an odd width of 101 gives 50.
        halfCellWidth = cellRef.getWidth() / 2;
        halfCellHeight = cellRef.getHeight() / 2;

        Bitmap cellRefZ = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.farm_cell_reference_z);

        cellHeightZ = cellRefZ.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int extraLoopCount = FarmLayoutBuilder.getExtraRowCount();
        background = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.bg_farm);
        loopBackground = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.bg_loop_farm);
        super.onDraw(canvas);
        // Draws the repeating strip extraLoopCount + 1 times, each one 8 half cells plus 4 z steps
        // lower. With halfCellHeight 40 and cellHeightZ 20, row 0 sits at offsetY + 660 and row 1
        // at offsetY + 1060.
        for (int i = 0; i < extraLoopCount + 1; i++) {
            int width = loopBackground.getWidth();

            canvas.drawBitmap(loopBackground, screenWidth / 2 - width / 2,  offsetY
                    + (int) halfCellHeight * (13 + i * 8) + (int) cellHeightZ * (7 + i * 4), paint);
        }

        int width = background.getWidth();
        // Drawn after the strips so the main background covers any overlap, and before the
        // elements so they appear on top.
        canvas.drawBitmap(background, screenWidth / 2 - width / 2,  offsetY, paint);

        // X of element column 0: half a cell left of the screen center; each x step moves half a
        // cell.
        int startX = screenWidth / 2 - (int) halfCellWidth;

        for(FarmElement element: elements) {
            // Elements with no image keep their grid slot but are not drawn.
            if(element.resId == 0){
                continue;
            }
            final Bitmap bitmap = BitmapCache.getInstance(getContext()).getBitmap(element.resId);
            canvas.drawBitmap(bitmap,
                    startX + (element.x * halfCellWidth), elementScreenY(element, bitmap.getHeight()), paint);
        }

    }

    public final void setElements(List<FarmElement> elements) {
        this.elements = elements;
        invalidate();
        dirty = true;
    }

    /**
     * Scans from the end for the last PLANT element and returns its top Y, sizing every plant by
     * the tomato bitmap's height. Returns 0 when there is no plant.
     */
    private int findLastPlantY(List<FarmElement> elements) {
        int lastPlantY = 0;
        int plantHeight;
        Bitmap plantBitmap = BitmapCache.getInstance(getContext()).getBitmap(R.drawable.plant_tomato_success);
        plantHeight = plantBitmap.getHeight();
        for (int i = elements.size() - 1; i >= 0; i--) {
            if(elements.get(i).type == FarmElement.Type.PLANT) {
                lastPlantY = (int) elementScreenY(elements.get(i), plantHeight);
                break;
            }
        }
        return lastPlantY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int extraLoopCount = FarmLayoutBuilder.getExtraRowCount();
        // Full scene height: 16 half cells, 7 z steps and the offset, plus 8 half cells and 4 z
        // steps for each extra row.
        int scrollHeight = (int) halfCellHeight * 16 + offsetY + (int) cellHeightZ * 7 + extraLoopCount * ((int) cellHeightZ * 4 + (int) halfCellHeight * 8);
        //自动滚到最后放置植物的位置
        int autoScrollY = scrollHeight - findLastPlantY(elements) < screenHeight / 2 ? findLastPlantY(elements) + screenHeight / 2 : scrollHeight;

        int myWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The height is the scene height, unless the last plant lies within half a screen of its
        // bottom; then it is the plant's Y plus half a screen. Scene 2000, screen 1600, plant at
        // 1500: 500 < 800, so the height is 2300.
        setMeasuredDimension(myWidth, autoScrollY);
    }

    /**
     * Worked case: y 3, z 1, halfCellHeight 40, cellHeightZ 20, offsetY 100 and a bitmap 60 tall
     * give 120 + 80 + 100 + 20 - 60 = 260.
     */
    private float elementScreenY(FarmElement element, int bitmapHeight) {
        // Subtracting bitmapHeight puts the bitmap's bottom edge on the cell position, so taller
        // bitmaps extend upward.
        return 0 + element.y * halfCellHeight + 2 * halfCellHeight + offsetY + element.z * cellHeightZ - bitmapHeight;
    }

    public final int getLastPlantY() {
        return findLastPlantY(elements);
    }

    public final void setOffsetY(int top) {
        // Adds half a cell to the given top. The value is only stored, so it shows at the next
        // measure and draw.
        offsetY = (int) halfCellHeight + top;
    }
}
