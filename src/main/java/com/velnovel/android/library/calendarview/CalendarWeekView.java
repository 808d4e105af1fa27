package com.velnovel.android.library.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the month grid: its children (7 days, or the 7 weekday names of the header row) share
 * the width equally; the row is as tall as its tallest child. A click on a day that carries a
 * CalendarCell tag goes to the listener.
 */
public class CalendarWeekView extends ViewGroup implements View.OnClickListener {
    private CalendarMonthView.OnCellClickListener listener;

    public CalendarWeekView(Context context) {
        super(context);
    }

    public CalendarWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CalendarMonthView.OnCellClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (child instanceof CalendarDayView) {
            child.setOnClickListener(this);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v.getTag() instanceof CalendarCell) {
            listener.onCellClick((CalendarCell) v.getTag());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(cellLeft(i + 1, width) - cellLeft(i, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.layout(cellLeft(i, width), getPaddingTop(), cellLeft(i + 1, width), height);
        }
    }

    /**
     * Column edges are rounded from the exact share, so the cells fill the width without a gap.
     */
    private int cellLeft(int column, int width) {
        final int count = Math.max(1, getChildCount());
        final int inner = width - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + Math.round(inner * column / (float) count);
    }
}
