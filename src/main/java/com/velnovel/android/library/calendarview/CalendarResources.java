/*
 * Holds fixed integer ids that the calendar code uses as resource references. These are attribute
 * ids, the styleable arrays passed to obtainStyledAttributes together with each attribute's index
 * in them, layout ids for inflation, and view ids for findViewById. The values must agree with the
 * resources packaged with the app, or lookups will find other resources or none.
 */
package com.velnovel.android.library.calendarview;

public final class CalendarResources {

  public static final class AttrIds {
    public static final int divider_color = 2130772112;

    public static final int divider_width = 2130772113;

    public static final int day_backgroundSelector = 2130772114;

    public static final int day_textSelector = 2130772115;

    public static final int day_typeface = 2130772116;

    public static final int day_textSize = 2130772117;

    public static final int title_textColor = 2130772118;

    public static final int title_typeface = 2130772119;

    public static final int title_textSize = 2130772120;

    public static final int header_textColor = 2130772121;

    public static final int header_typeface = 2130772122;

    public static final int header_textSize = 2130772123;

    public static final int arrow_backgroundSelector = 2130772124;

    public static final int state_selectable = 2130772364;
  }

  /**
   * Each index constant below is a position in the CustomCalendar array, and TypedArray reads an
   * attribute by that position. Index 0 matches the first entry, which equals
   * AttrIds.divider_color, and index 12 matches the last, which equals arrow_backgroundSelector.
   * Reordering the array without updating these indexes makes every read return the wrong
   * attribute.
   */
  public static final class StyleableIds {
    public static final int[] CustomCalendar = { 2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121, 2130772122, 2130772123, 2130772124 };

    public static final int CustomCalendar_divider_color = 0;

    public static final int CustomCalendar_divider_width = 1;

    public static final int CustomCalendar_day_backgroundSelector = 2;

    public static final int CustomCalendar_day_textSelector = 3;

    public static final int CustomCalendar_day_typeface = 4;

    public static final int CustomCalendar_day_textSize = 5;

    public static final int CustomCalendar_title_textColor = 6;

    public static final int CustomCalendar_title_typeface = 7;

    public static final int CustomCalendar_title_textSize = 8;

    public static final int CustomCalendar_header_textColor = 9;

    public static final int CustomCalendar_header_typeface = 10;

    public static final int CustomCalendar_header_textSize = 11;

    public static final int CustomCalendar_arrow_backgroundSelector = 12;
    /**
     * One-entry array holding the state_selectable attribute id, so its index constant is 0.
     */
    public static final int[] calendar_cell = { 2130772364 };
    public static final int calendar_cell_state_selectable = 0;
  }

  public static final class LayoutIds {
    /**
     * CalendarMonthView.createView inflates the monthly layout.
     */
    public static final int calendar_monthly = 2130968618;
    public static final int calendar_weekly = 2130968619;
  }

  /**
   * Looked up inside an inflated month view. title and calendar_grid are bound in onFinishInflate,
   * and the arrows are looked up by the adapter.
   */
  public static final class ViewIds {
    public static final int title = 2131624016;

    public static final int arrow_left = 2131624097;

    public static final int arrow_right = 2131624098;

    public static final int calendar_grid = 2131624099;
  }
}
