package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.velnovel.android.daq.R;

/**
 * A row of dots, one per unique page, under a ViewPager. The dot of the current page (the pager's
 * position modulo the unique page count) is filled; the fill slides between dots while a page
 * turns. The colour comes from the indicator_color attribute (white when absent); the other dots
 * are drawn as rings in the same colour.
 */
public class MdmCircleViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private int uniquePages;
    private int position;
    private float offset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public MdmCircleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public MdmCircleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.WHITE;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MdmCircleViewPagerIndicator);
            color = ta.getColor(R.styleable.MdmCircleViewPagerIndicator_indicator_color, Color.WHITE);
            ta.recycle();
        }
        float density = getResources().getDisplayMetrics().density;
        radius = 4f * density;
        spacing = 12f * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        ringPaint.setColor(color);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        position = viewPager.getCurrentItem();
        offset = 0f;
        invalidate();
    }

    public void setUniquePages(int uniquePages) {
        this.uniquePages = uniquePages;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + 2 * radius
                + Math.max(0, uniquePages - 1) * spacing + ringPaint.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + ringPaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (uniquePages <= 0) {
            return;
        }
        float rowWidth = 2 * radius + (uniquePages - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + radius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < uniquePages; i++) {
            canvas.drawCircle(left + i * spacing, centerY, radius, ringPaint);
        }
        int current = position % uniquePages;
        float slide = current == uniquePages - 1 ? 0f : offset;
        canvas.drawCircle(left + (current + slide) * spacing, centerY, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.position = position;
            offset = 0f;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
