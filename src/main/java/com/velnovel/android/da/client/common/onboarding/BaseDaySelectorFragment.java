/*
 * Builds a row of tappable square TextViews for picking a day, labelled either with day numbers of
 * a month or with abbreviated weekday names, and tracks which square is selected. addSquares
 * inflates squares into a parent layout and tags each one with its 1-based position. selectSquare
 * later highlights the square whose tag matches. Weekday labels and full day names come from
 * getDayCalendar, which maps a 0-based index onto consecutive days of one fixed month.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.ThemeMode;
import com.velnovel.android.da.client.common.date.BestFitDateFormat;
import com.velnovel.android.da.client.common.interfaces.OnBoardingView;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.daq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Base class for fragments with day selector squares
 */
public class BaseDaySelectorFragment extends BasePCStepFragment
{
    /**
     * Monthly labels each square with its 1-based number; Weekly labels it with the short weekday
     * name of its 0-based index.
     */
    public enum PeriodType
    {
        Weekly,
        Monthly;
    }

    protected static final SimpleDateFormat SHORT_DAY_FORMAT = new SimpleDateFormat("EEE", Locale.getDefault());
    protected static final SimpleDateFormat LONG_DAY_FORMAT = new SimpleDateFormat("EEEE", Locale.getDefault());

    /**
     * Running total of squares added so far. addSquares continues numbering from it, so repeated
     * calls extend the sequence rather than restart it.
     */
    protected int squareCount = 0;
    protected List<TextView> squares = new ArrayList<TextView>();

    protected OnBoardingView stepListener2;
    protected ThemeMode planData;
    protected View stepView;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Same cast as the parent's onAttach, but stored in a separate field; it stays null
            // when the host does not implement OnBoardingView.
            stepListener2 = (OnBoardingView) activity;
        }
        catch (ClassCastException e)
        {
            stepListener2 = null;
        }
    }

    protected final void addSquares(PeriodType type, LinearLayout parent, View.OnClickListener listener, int count)
    {
        // Exclusive end of this batch: with 7 squares already added and count 3, the loop runs for
        // squareCount 7, 8 and 9 and creates squares tagged 8, 9 and 10.
        int height = count + squareCount;
        TextView square;
        
        while (squareCount < height)
        {
            square = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.onboarding_renewal_square,
                        parent,
                        false);
            
            int currentNum = squareCount + 1;

            // Weekly squares take the short day name of the 0-based index, so the first square
            // shows the weekday of the fixed month's first day.
            if (type == PeriodType.Monthly)
            {
                square.setText(String.valueOf(currentNum));
            }
            else
            {
                // Show the short day name
                square.setText(BestFitDateFormat.getFormat("EEE", Locale.getDefault()).format(getDayCalendar(squareCount).getTime()));
            }

            // The tag holds the 1-based number that selectSquare compares against and that click
            // listeners can read back.
            square.setTag(currentNum);
            parent.addView(square);
            squares.add(square);
            
            square.setOnClickListener(listener);

            squareCount++;
        }
    }

    protected static Calendar getDayCalendar(int day)
    {
        // Index 0 maps to day 1 of a fixed month and each following index to the next day, so
        // consecutive indexes give consecutive weekdays.
        Calendar today = Calendar.getInstance();
        DateUtils.clearTime(today);
        today.set(Calendar.YEAR, 2013);
        today.set(Calendar.MONTH, Calendar.DECEMBER);
        today.set(Calendar.DAY_OF_MONTH, day + 1);

        return today;
    }

    protected static String formatDayName (int day)
    {
        return BestFitDateFormat.getFormat("EEEE", Locale.getDefault()).format(getDayCalendar(day).getTime());
    }

    protected final void selectSquare(int day)
    {
        for (TextView square : squares)
        {
            // day must use the same 1-based numbering as the tags. Every non-matching square is
            // deselected, so only the match stays highlighted.
            if (day == (Integer) square.getTag())
            {
                square.setSelected(true);
            }
            else
            {
                square.setSelected(false);
            }
        }
    }

    /**
     * Does nothing by default; subclasses can override it to react to a selection.
     */
    public void onSelectionChanged()
    {

    }
}
