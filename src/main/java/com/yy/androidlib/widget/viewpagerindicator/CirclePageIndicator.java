/*
 * Draws one dot per page of the attached ViewPager's adapter in a centred row, with the dot of
 * currentPage in the fill paint and the rest in the stroke paint. setViewPager makes this view the
 * pager's page change listener and clears it on any pager it replaces. onPageSelected stores the
 * page and redraws. The page count is read from the adapter at each measure and draw, so no pager
 * or no adapter gives an empty row.
 */
package com.yy.androidlib.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, the current page filled. It follows the pager
 * as its page change listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int FILL_COLOR = 0xFFFFFFFF;
    private static final int STROKE_COLOR = 0x88FFFFFF;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 3 dp in pixels, e.g. 6 px at density 2; the dot size and spacing all
        // derive from it.
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(STROKE_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        // Re-attaching the same pager returns early, so currentPage is not reread and the listener
        // is left as set.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // The old pager holds this view as its single page change listener; clearing it stops
            // that pager from driving this view.
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = pager;
        currentPage = pager == null ? 0 : pager.getCurrentItem();
        if (pager != null) {
            pager.setOnPageChangeListener(this);
        }
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // The width is count dots of diameter 2r, plus count - 1 gaps of 2r, plus padding and 1.
        // For example, 3 pages at r = 3 give 18 + 12 + 1 = 31 px. Zero pages give just the padding
        // plus 1.
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * 2 * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 4 * radius;
        float total = (count - 1) * step;
        // Dot centres are 4r apart (one diameter plus one gap), and the span of centres is centred
        // in the padded width. For example, 3 pages, r = 3, width 100 and no padding give step 12,
        // total 24, startX 38 and centres at 38, 50 and 62.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A position outside 0..count-1 leaves every dot in the stroke paint.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The page now shown. */
    public int getCurrentPage() {
        return currentPage;
    }
}
