/*
 * A ListView with a single row that shows one month and lets the user pick a day. setDate or
 * setDateRange must be called first. It fixes the minimum date, optional maximum, selected date
 * and month cursor, builds that month's week rows into monthRows, and attaches the adapter.
 * scrollMonth moves the cursor and rebuilds the same single entry. The adapter's getView styles a
 * CalendarMonthView from the XML attribute values read in the constructor and copies each
 * CalendarCell onto its day view. Day clicks come back through CellClickHandler, which updates the
 * selection flags, refreshes the list and reports to the OnDateSelectedListener.
 */
package com.velnovel.android.library.calendarview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomCalendar extends ListView {
  public enum PlanType {
    RECURRING_MONTHLY, RECURRING_WEEKLY, RECURRING_30_DAYS, PREPAID
  }

  /**
   * Receives day clicks from every month view and turns them into a selection.
   */
  private final class CellClickHandler implements CalendarMonthView.OnCellClickListener {
    private CellClickHandler() {
    }

    public final void onCellClick(final CalendarCell cell) {
      final Date selectedDate = cell.date;

      // Cells that are not selectable, including padding days from neighbouring months, are
      // ignored entirely, with no listener call.
      if (cell.selectable) {
        boolean dateSelected = true;

        final Calendar selectedCal = Calendar.getInstance(CustomCalendar.this.locale);
        selectedCal.setTime(selectedDate);
        // Drops the time of day so the comparison with minDate, which is also at midnight, weighs
        // only the date.
        CustomCalendar.setMidnight(selectedCal);

        new StringBuilder("Cell Pressed: ").append(selectedCal.getTime());
        new StringBuilder("Cell Previously Selected: ").append(CustomCalendar.this.selectedDate
            .getTime());

        // before() is strict, so the minimum date itself passes this check. When blockOldDates is
        // false, no date is rejected here.
        if (CustomCalendar.this.blockOldDates && selectedCal.before(CustomCalendar.this.minDate)) {
          dateSelected = false;
        } else {
          CustomCalendar.this.selectedDate = selectedCal;
          // Only one cell may be selected, so every cell in every built month is cleared before
          // the clicked one is marked.
          for (final List<List<CalendarCell>> month : monthRows) {
            for (final List<CalendarCell> week : month) {
              for (final CalendarCell other : week) {
                other.selected = false;
              }
            }
          }
          if (selectedDate != null) {
            cell.selected = true;
          }

          // Redraws so the day views pick up the changed selected flags.
          refreshAdapter();

          if (selectedDate == null) {
            dateSelected = false;
          }
        }
        // Without a listener the selection still changes but nothing is reported. A rejected date
        // goes to onInvalidDateSelected with the clicked date.
        if (CustomCalendar.this.dateListener != null) {
          if (dateSelected) {
            // triggers parent action
            CustomCalendar.this.dateListener.onDateSelected(CustomCalendar.this.self, selectedDate);
          } else {
            CustomCalendar.this.dateListener.onInvalidDateSelected(selectedDate);
          }
        }
      }
    }
  }

  public interface OnDateSelectedListener {
    void onDateSelected(View view, Date date);

    void onInvalidDateSelected(Date date);
  }

  /**
   * Passed to every month view the adapter creates, so all day clicks land here.
   */
  final CalendarMonthView.OnCellClickListener cellClickHandler = new CellClickHandler();

  Context context;

  Calendar minDate;
  Calendar maxDate = null;
  Calendar today;
  /**
   * The day to highlight. setDateRange sets it to the maximum date when one is given and to the
   * minimum otherwise, and each accepted click replaces it.
   */
  private Calendar selectedDate;
  /**
   * Points into the month being shown. scrollMonth moves it, and the grid is rebuilt from it.
   */
  Calendar monthCursor;

  /**
   * Months, each a list of weeks of seven cells. After setDate or scrollMonth it holds exactly one
   * month, the one at monthCursor, matching the adapter's single row. Before the first setDate
   * call it is empty.
   */
  private final List<List<List<CalendarCell>>> monthRows = new ArrayList<List<List<CalendarCell>>>();

  private DateFormat weekdayFormat;
  private DateFormat monthTitleFormat;
  private Locale locale;

  private int dividerColor;
  private int dividerWidth;

  PlanType planType;

  private OnDateSelectedListener dateListener;
  /**
   * Lets the inner handler pass this calendar as the view argument of onDateSelected.
   */
  private final CustomCalendar self = this;

  private TypefaceResolver typefaceResolver;

  private int dayBackgroundResId;
  private int dayTextColorResId;
  private int dayTextSize;
  private int dayTypefaceId;
  private int arrowBackgroundResId;
  private int titleTextColor;
  private int titleTextSize;
  private int titleTypefaceId;
  private int headerTextColor;
  private int headerTextSize;
  private int headerTypefaceId;
  private int arrowColor;
  private CalendarAdapter adapter;

  public interface TypefaceResolver {
    Typeface getTypeface(int typefaceId);
  }

  CalendarData currentMonthData;

  boolean blockOldDates;
  private AttributeSet attrs;

  public CustomCalendar(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    this.attrs = attrs;
    adapter = new CalendarAdapter(this);

    // The default locale decides the weekday and month names and the first day of the week for
    // every grid.
    locale = Locale.getDefault();
    today = Calendar.getInstance(locale);
    CustomCalendar.setMidnight(today);

    weekdayFormat = new SimpleDateFormat("EEE", locale);
    // LLLL is the standalone full month name, so titles read as the month name followed by a
    // four-digit year.
    monthTitleFormat = new SimpleDateFormat("LLLL yyyy", locale);

    // Reads the CustomCalendar attributes from the layout XML. If no array comes back, every style
    // field keeps its zero default.
    final TypedArray ta = this.context.obtainStyledAttributes(this.attrs,
        CalendarResources.StyleableIds.CustomCalendar);
    if (ta == null)
      return;

    dividerColor = ta.getColor(CalendarResources.StyleableIds.CustomCalendar_divider_color,
        Color.BLACK);
    dividerWidth = ta.getDimensionPixelSize(
        CalendarResources.StyleableIds.CustomCalendar_divider_width, 0);

    dayBackgroundResId = ta.getResourceId(CalendarResources.StyleableIds.CustomCalendar_day_backgroundSelector,
        android.R.color.black);
    dayTextColorResId = ta.getResourceId(CalendarResources.StyleableIds.CustomCalendar_day_textSelector,
        android.R.color.black);
    // A size of 0 means the attribute was absent. getView applies only sizes above 0.
    dayTextSize = ta.getDimensionPixelSize(CalendarResources.StyleableIds.CustomCalendar_day_textSize, 0);
    // Typeface ids default to 0, and this id is handed to the resolver unchanged.
    dayTypefaceId = ta.getInt(CalendarResources.StyleableIds.CustomCalendar_day_typeface, 0);
    arrowBackgroundResId = ta.getResourceId(CalendarResources.StyleableIds.CustomCalendar_arrow_backgroundSelector,
        android.R.color.black);

    // The arrow tint reads the same title text color attribute as titleTextColor, so the two
    // always match.
    arrowColor = ta.getColor(CalendarResources.StyleableIds.CustomCalendar_title_textColor,
        Color.BLACK);
    titleTextColor = ta.getColor(CalendarResources.StyleableIds.CustomCalendar_title_textColor,
        Color.BLACK);
    titleTextSize = ta.getDimensionPixelSize(CalendarResources.StyleableIds.CustomCalendar_title_textSize, 0);
    titleTypefaceId = ta.getInt(CalendarResources.StyleableIds.CustomCalendar_title_typeface, 0);

    headerTextColor = ta.getColor(CalendarResources.StyleableIds.CustomCalendar_header_textColor,
        Color.BLACK);
    headerTextSize = ta.getDimensionPixelSize(CalendarResources.StyleableIds.CustomCalendar_header_textSize, 0);
    headerTypefaceId = ta.getInt(CalendarResources.StyleableIds.CustomCalendar_header_typeface, 0);
    // Hands the TypedArray back for reuse. No attribute may be read from it after this call.
    ta.recycle();
  }

  public void setTypeFaceResolver(final TypefaceResolver typefaceResolver) {
    this.typefaceResolver = typefaceResolver;
  }

  /**
   * Same as setDateRange with no maximum, so the grid opens on the minimum date's month.
   */
  public final void setDate(final PlanType planType, final Date minDate,
      final boolean blockOldDates, final OnDateSelectedListener dateListener) {
    setDateRange(planType, minDate, null, blockOldDates, dateListener);
  }

  public final void setDateRange(final PlanType planType, final Date minDate,
      final Date maxDate, final boolean blockOldDates, final OnDateSelectedListener dateListener) {
    this.minDate = Calendar.getInstance(locale);
    this.minDate.setTime(minDate);
    // Setting midnight makes the before and after comparisons against cell dates ignore the time
    // of day.
    CustomCalendar.setMidnight(this.minDate);

    monthCursor = Calendar.getInstance(locale);
    monthCursor.setTime(this.minDate.getTime());
    // Day 1 keeps the cursor inside its month when months are added. buildWeeks also sets day 1 on
    // its own copy.
    monthCursor.set(Calendar.DAY_OF_MONTH, 1);

    if (maxDate != null) {
      this.maxDate = Calendar.getInstance(locale);
      this.maxDate.setTime(maxDate);
      CustomCalendar.setMidnight(this.maxDate);
    } else {
      this.maxDate = null;
    }

    this.planType = planType;
    this.dateListener = dateListener;
    this.blockOldDates = blockOldDates;

    // Drops the previous month so the adapter's single row always reads index 0.
    monthRows.clear();

    selectedDate = Calendar.getInstance(locale);

    // With a maximum, both the selection and the shown month move to that date. The grid then
    // opens on the maximum's month instead of the minimum's.
    if (this.maxDate != null) {
      selectedDate.setTime(this.maxDate.getTime());
      monthCursor.setTime(this.maxDate.getTime());
    } else {
      selectedDate.setTime(this.minDate.getTime());
    }
    currentMonthData = new CalendarData(monthCursor.get(Calendar.MONTH),
        monthCursor.get(Calendar.YEAR), monthCursor.getTime(),
        monthTitleFormat.format(monthCursor.getTime()));

    // Builds the single month entry with the blockOldDates and selectedDate values just stored,
    // since buildWeeks reads both.
    monthRows.add(buildWeeks(currentMonthData, monthCursor));

    refreshAdapter();
  }

  /**
   * Moves the cursor by additive months and replaces the single month entry. A negative value goes
   * back, and 0 just rebuilds. Calendar.add keeps the day of month where the target month allows
   * it and clamps it otherwise; only month and year are read afterwards. The arrows call this with
   * 1 and -1.
   */
  public final void scrollMonth(final int additive) {
    monthCursor.add(Calendar.MONTH, additive);
    monthRows.clear();
    currentMonthData = new CalendarData(monthCursor.get(Calendar.MONTH),
        monthCursor.get(Calendar.YEAR), monthCursor.getTime(),
        monthTitleFormat.format(monthCursor.getTime()));
    monthRows.add(buildWeeks(currentMonthData, monthCursor));
    refreshAdapter();
  }

  public boolean getBlockOldDates() {
    return blockOldDates;
  }

  /**
   * Builds the week rows covering monthCal's month. The first and last weeks are padded with
   * neighbouring-month days so that every row has seven cells.
   */
  private List<List<CalendarCell>> buildWeeks(final CalendarData monthData, final Calendar monthCal) {
    final Calendar startWeekCal = Calendar.getInstance(locale);
    startWeekCal.setTime(monthCal.getTime());
    startWeekCal.set(Calendar.DAY_OF_MONTH, 1);
    final int originalDayOfWeek = startWeekCal.get(Calendar.DAY_OF_WEEK);
    // The number of days to step back to reach the start of the week. In a Monday-first locale
    // (first day 2), a 1st falling on a Thursday (5) gives -3. A 1st falling on a Sunday (1) gives
    // 1, and the positive case then steps back 1 - 7 = 6 days to the previous Monday.
    final int skippedDays = (startWeekCal.getFirstDayOfWeek() - originalDayOfWeek);

    startWeekCal.add(Calendar.DATE, skippedDays > 0 ? skippedDays - 7 : skippedDays);

    final List<List<CalendarCell>> weekRows = new ArrayList<List<CalendarCell>>();
    final int currMonth = monthCal.get(Calendar.MONTH);

    // Keeps adding weeks while a week starts in or before the target month. The year tests handle
    // the turn of the year. For a January target, a start in the previous December still passes
    // the year test. For a December target, a start in the next January is stopped by the break.
    while (startWeekCal.get(Calendar.MONTH) < monthData.month + 1
        || startWeekCal.get(Calendar.YEAR) < monthData.year) {

      if (startWeekCal.get(Calendar.YEAR) > monthData.year) {
        break;
      }

      new StringBuilder("Building week row starting at ").append(startWeekCal.getTime());

      final List<CalendarCell> week = new ArrayList<CalendarCell>();
      weekRows.add(week);

      boolean valid = false;

      for (int i = 0; i < 7; i++) {
        final Date date = startWeekCal.getTime();

        valid = true;

        // after() is strict, so with blockOldDates the minimum date itself is also marked
        // unselectable here.
        if (blockOldDates && !startWeekCal.after(minDate))
          valid = false;

        // Compares month, year and day separately, so a selected date with any time of day still
        // matches.
        final boolean isSelected = (startWeekCal.get(Calendar.MONTH) == selectedDate
            .get(Calendar.MONTH)
            && startWeekCal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && startWeekCal
            .get(Calendar.DATE) == selectedDate.get(Calendar.DATE));

        int value = 0;

        // Days from other months keep value 0 and are made unselectable, and the adapter then
        // hides them.
        if (startWeekCal.get(Calendar.MONTH) == currMonth) {
          value = startWeekCal.get(Calendar.DATE);
        } else {
          valid = false;
        }

        week.add(new CalendarCell(date, valid, isSelected, value,
            CalendarData.RangeState.EMPTY));
        startWeekCal.add(Calendar.DATE, 1);

      }
    }
    return weekRows;
  }

  /**
   * Clears the time fields and leaves the date fields unchanged, so two calendars on the same day
   * compare equal.
   */
  static void setMidnight(final Calendar c) {
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
  }

  /**
   * Attaches the adapter on first use, then asks the list to redraw from monthRows.
   */
  private void refreshAdapter() {
    if (getAdapter() == null) {
      setAdapter(adapter);
    }
    adapter.notifyDataSetChanged();
  }

  public int getDividerWidth() {
    return dividerWidth;
  }

  public int getDividerColor() {
    return dividerColor;
  }

  public int getDayBackgroundResId() {
    return dayBackgroundResId;
  }

  public int getDayTextColorResId() {
    return dayTextColorResId;
  }

  public int getDayTextSize() {
    return dayTextSize;
  }

  /**
   * Without a resolver each typeface getter returns null, and getView then keeps the view's
   * current typeface.
   */
  public Typeface getDayTypeface() {
    return typefaceResolver == null ? null : typefaceResolver.getTypeface(dayTypefaceId);
  }

  public int getArrowBackgroundResId() {
    return arrowBackgroundResId;
  }

  public int getTitleTextColor() {
    return titleTextColor;
  }

  public int getTitleTextSize() {
    return titleTextSize;
  }

  public Typeface getTitleTypeface() {
    return typefaceResolver == null ? null : typefaceResolver.getTypeface(titleTypefaceId);
  }

  public int getHeaderTextColor() {
    return headerTextColor;
  }

  public int getHeaderTextSize() {
    return headerTextSize;
  }

  public Typeface getHeaderTypeface() {
    return typefaceResolver == null ? null : typefaceResolver.getTypeface(headerTypefaceId);
  }

  public int getArrowColor() {
    return arrowColor;
  }

  /**
   * Supplies the list's single row: a CalendarMonthView filled from monthRows and the calendar's
   * style values.
   */
  private final class CalendarAdapter extends BaseAdapter {
    private final CustomCalendar calendar;
    private final LayoutInflater inflater;

    private CalendarAdapter(final CustomCalendar calendar) {
      this.calendar = calendar;
      inflater = LayoutInflater.from(CustomCalendar.this.getContext());
    }

    /**
     * The row never acts as a clickable list item. Day clicks go through the cell listener
     * instead.
     */
    public final boolean isEnabled(final int position) {
      return false;
    }

    /**
     * One row, which always shows the month at monthCursor.
     */
    public final int getCount() {
      return 1;
    }

    public final Object getItem(final int position) {
      return position;
    }

    public final long getItemId(final int position) {
      return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

      // A recycled view is reused as it is and refilled below.
      CalendarMonthView monthView = (CalendarMonthView) convertView;

      if (monthView == null) {

        // Rebuilds monthRows for the cursor before the first view is created. createView then
        // receives selectedDate to name the weekdays and puts its day of week back afterwards.
        scrollMonth(0);

        monthView = CalendarMonthView.createView(parent, inflater, weekdayFormat,
            cellClickHandler, selectedDate);
      }

      // Before setDate or setDateRange there are no weeks, so the view is returned unfilled.
      if (monthRows.size() != 0) {

        final CustomCalendar calendar = this.calendar;
        final CalendarData monthData = currentMonthData;
        // position is always 0, given that getCount returns 1.
        final List<List<CalendarCell>> weeks = monthRows.get(position);

        monthView.calendar = calendar;

        monthView.setDividerColor(monthView.calendar.getDividerColor());
        monthView.setDividerWidth(monthView.calendar.getDividerWidth());

        int tempHeaderColor = monthView.calendar.getHeaderTextColor();
        int tempHeaderSize = monthView.calendar.getHeaderTextSize();
        Typeface tempHeaderTypeface = monthView.calendar.getHeaderTypeface();

        // Child 0 of the grid is the weekday header. Week rows start at child 1.
        final CalendarWeekView header = (CalendarWeekView) monthView.gridView.getChildAt(0);

        for (int i = 0; i < header.getChildCount(); ++i) {
          final TextView textView = (TextView) header.getChildAt(i);

          textView.setTextColor(tempHeaderColor);

          // A size of 0 means the attribute was not set, so the layout's own size stays.
          if (tempHeaderSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempHeaderSize);
          }

          if (tempHeaderTypeface != null) {
            textView.setTypeface(tempHeaderTypeface);
          }
        }

        monthView.setDayBackground(monthView.calendar.getDayBackgroundResId());

        int tempTextColor = monthView.calendar.getDayTextColorResId();
        int tempTextSize = monthView.calendar.getDayTextSize();
        Typeface tempTypeface = monthView.calendar.getDayTypeface();

        final CalendarGridView grid = monthView.gridView;
        // Styles every week row after the header, including rows that are hidden further down.
        for (int rowIdx = 1; rowIdx < grid.getChildCount(); rowIdx++) {

          // The day text attribute is the resource id of a color state list, so the day text color
          // can change with the view's state.
          ColorStateList tempTextColorStates = grid.getResources().getColorStateList(tempTextColor);

          final CalendarWeekView row = (CalendarWeekView) grid.getChildAt(rowIdx);
          for (int i = 0; i < row.getChildCount(); ++i) {
            final TextView textView = (TextView) row.getChildAt(i);
            textView.setTextColor(tempTextColorStates);

            if (tempTextSize > 0) {
              textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTextSize);
            }

            if (tempTypeface != null) {
              textView.setTypeface(tempTypeface);
            }
          }
        }

        final ImageView arrowLeft = (ImageView) monthView
            .findViewById(CalendarResources.ViewIds.arrow_left);
        final ImageView arrowRight = (ImageView) monthView
            .findViewById(CalendarResources.ViewIds.arrow_right);

        // Both arrows share one background and one tint, taken from the calendar's attributes.
        arrowLeft.setBackgroundResource(monthView.calendar.getArrowBackgroundResId());
        arrowRight.setBackgroundResource(monthView.calendar.getArrowBackgroundResId());

        arrowLeft.setColorFilter(monthView.calendar.getArrowColor(), PorterDuff.Mode.SRC_ATOP);
        arrowRight.setColorFilter(monthView.calendar.getArrowColor(), PorterDuff.Mode.SRC_ATOP);

        int tempTitleColor = monthView.calendar.getTitleTextColor();
        int tempTitleSize = monthView.calendar.getTitleTextSize();
        Typeface tempTitleTypeface = monthView.calendar.getTitleTypeface();

        monthView.titleView.setTextColor(tempTitleColor);

        if (tempTitleSize > 0) {
          monthView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTitleSize);
        }

        if (tempTitleTypeface != null) {
          monthView.titleView.setTypeface(tempTitleTypeface);
        }

        new StringBuilder("Initializing CalendarMonthView ")
            .append(Integer.toString(System.identityHashCode(monthView))).append(" for ")
            .append(monthData);

        // The title comes from the label formatted when the month entry was built.
        monthView.titleView.setText(monthData.label);

        final View leftArrow = monthView.findViewById(CalendarResources.ViewIds.arrow_left);
        final View rightArrow = monthView.findViewById(CalendarResources.ViewIds.arrow_right);
        // Each arrow shifts the cursor by one month and rebuilds through scrollMonth. The
        // listeners are set again on every getView.
        rightArrow.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            scrollMonth(1);
          }
        });

        leftArrow.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            scrollMonth(-1);
          }
        });

        // Update rows.
        final int numRows = weeks.size();
        // The loop fills grid children 1 to 6. Rows past the month's week count are set to GONE so
        // they take no space.
        grid.setNumRows(numRows);
        for (int i = 0; i < 6; i++) {
          final CalendarWeekView weekRow = (CalendarWeekView) grid.getChildAt(i + 1);
          weekRow.setListener(monthView.listener);

          if (i < numRows) {
            weekRow.setVisibility(VISIBLE);
            final List<CalendarCell> week = weeks.get(i);

            // Update day cells.
            for (int c = 0; c < week.size(); c++) {
              final CalendarCell dateCell = week.get(c);
              final CalendarDayView dayView = (CalendarDayView) weekRow.getChildAt(c);

              final int value = dateCell.value;
              // Padding days are blanked, hidden while keeping their space, and forced
              // unselectable so the click handler ignores them.
              if (value == 0) {
                dayView.setText("");
                dateCell.selectable = false;
                dayView.setVisibility(View.INVISIBLE);
              } else {
                dayView.setText(Integer.toString(value));
                dayView.setVisibility(View.VISIBLE);
              }
              dayView.setSelectable(dateCell.selectable);
              dayView.setSelected(dateCell.selected);

              // Keeps the cell on its day view.
              dayView.setTag(dateCell);
            }
          } else {
            weekRow.setVisibility(GONE);
          }
        }
      }
      return monthView;
    }
  }
}
