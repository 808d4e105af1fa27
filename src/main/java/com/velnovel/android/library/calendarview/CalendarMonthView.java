/*
 * Renders one month as a title plus a grid. The grid's first child is the weekday header row and
 * its later children are week rows. createView inflates the view from the monthly layout, writes
 * the weekday names in locale order and stores the click listener. Inflation runs onFinishInflate
 * first, so titleView and gridView are already bound when createView reads gridView. The owning
 * calendar's adapter then sets calendar and fills the week rows.
 */
package com.velnovel.android.library.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * This view shows a summary header and a grid of day numbers underneath, for the given month.
 */
public class CalendarMonthView extends LinearLayout {
    OnCellClickListener listener;

    private Context context;
    TextView titleView;
    CalendarGridView gridView;
    CustomCalendar calendar;

    public interface OnCellClickListener {
        public void onCellClick(CalendarCell calendarCell);
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static CalendarMonthView createView(ViewGroup parent, LayoutInflater inflater,
            DateFormat weekdayFormat, OnCellClickListener listener, Calendar minCal) {

        final CalendarMonthView view = (CalendarMonthView) inflater.inflate(
                CalendarResources.LayoutIds.calendar_monthly, parent, false);

        // The loop below changes minCal. Its day of week is saved here and set back afterwards, so
        // the caller's calendar ends on the same week day.
        final int originalDayOfWeek = minCal.get(Calendar.DAY_OF_WEEK);
        final int firstDayOfWeek = minCal.getFirstDayOfWeek();

        final CalendarWeekView header = (CalendarWeekView) view.gridView.getChildAt(0);

        // Offset 0 is the locale's first day of the week, so the seven header cells follow that
        // locale's order. For example, a getFirstDayOfWeek of 2 starts the row with Monday.
        for (int offset = 0; offset < 7; offset++) {
            minCal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + offset);
            final TextView textView = (TextView) header.getChildAt(offset);
            textView.setText(weekdayFormat.format(minCal.getTime()).toUpperCase());
        }
        minCal.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);

        view.listener = listener;

        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be found by id once inflation has added them. Until then both fields
        // stay null.
        titleView = (TextView) findViewById(CalendarResources.ViewIds.title);
        gridView = (CalendarGridView) findViewById(CalendarResources.ViewIds.calendar_grid);
    }

    /**
     * Forwards the value straight to the grid, as the next two setters also do.
     */
    public void setDividerColor(int resourceId) {
        gridView.setDividerColor(resourceId);
    }

    public void setDividerWidth(int resourceId) {
        gridView.setDividerWidth(resourceId);
    }

    public void setDayBackground(int resourceId) {
        gridView.setDayBackground(resourceId);
    }
}
