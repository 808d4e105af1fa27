package com.velnovel.android.library.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The month grid: child 0 is the weekday header, children 1-6 the week rows, stacked top to bottom
 * (rows set GONE take no space). Divider lines of the given colour and width are drawn under the
 * header, between the week rows and between the day columns.
 */
public class CalendarGridView extends ViewGroup {
    private final Paint dividerPaint = new Paint();
    private int dividerWidth;
    private int numRows = 6;

    public CalendarGridView(Context context) {
        this(context, null);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the background (a drawable or selector resource) of every day cell.
     */
    public void setDayBackground(int resId) {
        for (int row = 1; row < getChildCount(); row++) {
            final ViewGroup week = (ViewGroup) getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                week.getChildAt(i).setBackgroundResource(resId);
            }
        }
    }

    /**
     * The number of week rows the shown month uses (4 to 6).
     */
    public void setNumRows(int numRows) {
        if (this.numRows != numRows) {
            this.numRows = numRows;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += child.getMeasuredHeight() + (first ? 0 : dividerWidth);
            first = false;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (!first) {
                y += dividerWidth;
            }
            child.layout(getPaddingLeft(), y, getPaddingLeft() + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
            first = false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerWidth <= 0 || getChildCount() < 2) {
            return;
        }
        final View header = getChildAt(0);
        int bottom = header.getBottom();
        // Horizontal lines above each visible week row.
        for (int i = 1; i < getChildCount() && i <= numRows; i++) {
            final View row = getChildAt(i);
            if (row.getVisibility() == GONE) {
                continue;
            }
            canvas.drawRect(getPaddingLeft(), row.getTop() - dividerWidth, getWidth() - getPaddingRight(), row.getTop(),
                    dividerPaint);
            bottom = row.getBottom();
        }
        // Vertical lines between the day columns, over the week rows.
        final ViewGroup firstRow = (ViewGroup) getChildAt(1);
        final int top = header.getBottom();
        for (int c = 1; c < firstRow.getChildCount(); c++) {
            final float x = getPaddingLeft() + firstRow.getChildAt(c).getLeft() - dividerWidth / 2f;
            canvas.drawRect(x, top, x + dividerWidth, bottom, dividerPaint);
        }
    }
}
