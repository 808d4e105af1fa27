/*
 * Holds the state of one day in a month grid. CustomCalendar builds it, the adapter copies it onto
 * a day view, and the click handler updates it.
 */
package com.velnovel.android.library.calendarview;

import java.util.Date;

/**
 * A single date cell in the calendar.
 */
public final class CalendarCell {

    final Date date;
    /**
     * False for days outside the shown month. The adapter also forces it false when value is 0.
     */
    boolean selectable;
    /**
     * True for the day matching the calendar's selected date. A click clears it on every cell
     * before it marks the clicked one.
     */
    boolean selected;
    /**
     * Day of month, or 0 for padding days that belong to a neighbouring month.
     */
    final int value;
    private CalendarData.RangeState rangeState;

    CalendarCell(Date date, boolean selectable, boolean selected, int value, CalendarData.RangeState rangeState) {
        this.date = date;
        this.selectable = selectable;
        this.selected = selected;
        this.value = value;
        this.rangeState = rangeState;
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder("CalendarCell{");
        str.append("date=");
        str.append(date);
        str.append(", value=");
        str.append(value);
        str.append(", isSelected=");
        str.append(selected);
        str.append(", isSelectable=");
        str.append(selectable);
        str.append(", rangeState=");
        str.append(rangeState);
        str.append('}');

        return str.toString();
    }
}
