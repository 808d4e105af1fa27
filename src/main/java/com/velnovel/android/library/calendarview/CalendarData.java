/*
 * Describes one month shown by the calendar: its month and year numbers, the date it was built
 * from, and the title text shown above its grid.
 */
package com.velnovel.android.library.calendarview;

import java.util.Date;

/**
 * Data holder for a single month's summary data.
 */
public final class CalendarData {

  /**
   * Zero-based Calendar.MONTH value. buildWeeks compares it directly against the months of the
   * cells.
   */
  final int month;
  final int year;
  String label;
  private final Date date;

  /**
   * Position of a cell within a range. buildWeeks gives every cell EMPTY.
   */
  public enum RangeState {
    EMPTY, FIRST, MIDDLE, LAST
  }

  public CalendarData(final int month, final int year, final Date date,
                      final String label) {
    this.month = month;
    this.year = year;
    this.date = date;
    this.label = label;
  }

  @Override
  public final String toString() {
    final StringBuilder str = new StringBuilder("CalendarData{");
    str.append("label='").append(label).append('\'');
    str.append(", month=").append(month);
    str.append(", year=").append(year);
    str.append('}');

    return str.toString();
    }
}
