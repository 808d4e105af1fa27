/*
 * Drives the prepaid recurrence step: the user picks a start date on one calendar, then either a
 * preset day count (7, 30, 60 or 90) or a custom end date on a second calendar. Each choice is
 * written into the plan config that stepListener2 returns for planModeType, as a Daily interval
 * with a day count, and onRecurrenceSelected follows 100 ms later via updateRunnable.
 * onSelectionChanged loads both calendars from that config and, in the SelectStartDate state,
 * shows only the start calendar. refreshEndingView then swaps it for the presets or the end
 * calendar.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;
import com.velnovel.android.library.calendarview.CustomCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Fragment for the PayG Recurrence Screen
 */
public final class PrePaidRecurrenceFragment extends BaseDaySelectorFragment implements CustomCalendar.OnDateSelectedListener, CustomCalendar.TypefaceResolver
{
    /**
     * This is used to determine the target of a custom calendar date selection
     */
    public enum CalendarDateTarget
    {
        /**
         * Stored as each calendar's view tag, so onDateSelected can tell which calendar fired by
         * comparing the tag with these constants.
         */
        StartDate,
        EndDate
    }

    /**
     * The start date calendar
     */
    private CustomCalendar                            startDateCalendar;

    /**
     * The end date calendar
     */
    CustomCalendar                                    endDateCalendar;

    /**
     * The top level container of the custom "ending" views
     */
    LinearLayout                                      endingChoicesContainer;

    /**
     * The list of text views for number of days
     */
    private List<TextView>                            rateViews;

    /**
     * The initial selection state
     */
    public RecurrenceSelectionFragment.SelectionState selectionState = RecurrenceSelectionFragment.SelectionState.SelectStartDate;

    /**
     * The View the user clicks to change the visible ending calendar view
     */
    private Button                                    customEndDateButton;

    /**
     * One shared runnable, posted 100 ms after a preset or a custom end date is chosen. It reads
     * planModeType when it runs.
     */
    final Runnable                                    updateRunnable = new Runnable()
                                                                     {
                                                                         @Override
                                                                         public void run()
                                                                         {
                                                                             stepListener2.onRecurrenceSelected(planModeType);
                                                                         }
                                                                     };

    /**
     * Required constructor. Use newInstance().
     */
    public PrePaidRecurrenceFragment()
    {
    };

    /**
     * Get a new instance of the PayG recurrence fragment
     * 
     * @return PrePaidRecurrenceFragment
     */
    public static PrePaidRecurrenceFragment newInstance(PlanModeTypeEnum planModeType)
    {
        // The plan mode travels in the arguments bundle so it survives recreation, and
        // onViewCreated reads it back.
        PrePaidRecurrenceFragment fragment = new PrePaidRecurrenceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PLAN_MODE_TYPE_ARG, planModeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /***************************************************
     * Lifecycle methods
     ***************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        stepView = inflater.inflate(R.layout.onboarding_recurrence_pre_paid, container, false);

        endingChoicesContainer = (LinearLayout) stepView.findViewById(R.id.ending_choices_container);
        startDateCalendar = (CustomCalendar) stepView.findViewById(R.id.start_date_calendar_view);
        endDateCalendar = (CustomCalendar) stepView.findViewById(R.id.end_date_calendar_view);

        // The tags let the shared onDateSelected callback route each date. Both calendars resolve
        // typefaces through this fragment's getTypeface.
        startDateCalendar.setTag(CalendarDateTarget.StartDate);
        endDateCalendar.setTag(CalendarDateTarget.EndDate);
        endDateCalendar.setTypeFaceResolver(this);
        startDateCalendar.setTypeFaceResolver(this);
        customEndDateButton = (Button) stepView.findViewById(R.id.custom_end_date_button);

        planData = DataAssistantApplication.getInstance().theme;
        return stepView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null)
        {
            // planModeType must be set here, before onSelectionChanged and the config lookups
            // below use it. A fresh start reads it from the arguments, a recreation from saved
            // state.
            planModeType = getArguments().getParcelable(PLAN_MODE_TYPE_ARG);
        }
        else
        {
            planModeType = savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);
        }

        TextView rateTextView1 = (TextView) stepView.findViewById(R.id.recurrence_rate_one);
        TextView rateTextView2 = (TextView) stepView.findViewById(R.id.recurrence_rate_two);
        TextView rateTextView3 = (TextView) stepView.findViewById(R.id.recurrence_rate_three);
        TextView rateTextView4 = (TextView) stepView.findViewById(R.id.recurrence_rate_four);

        // The same format string is filled with each preset count. The count is also stored as the
        // view's Integer tag, which the click listener reads back as the day count.
        String format = getResources().getString(R.string.OnBoarding_PAYG_Selection_NDays);
        rateTextView1.setText(UiUtils.formatString(format, "7"));
        rateTextView2.setText(UiUtils.formatString(format, "30"));
        rateTextView3.setText(UiUtils.formatString(format, "60"));
        rateTextView4.setText(UiUtils.formatString(format, "90"));

        // Tags come from Integer.valueOf, which returns shared instances for values from -128 to
        // 127. Because of that, selectRateView's reference comparison matches another
        // Integer.valueOf of the same preset count.
        rateTextView1.setTag(Integer.valueOf(7));
        rateTextView2.setTag(Integer.valueOf(30));
        rateTextView3.setTag(Integer.valueOf(60));
        rateTextView4.setTag(Integer.valueOf(90));

        this.rateViews = new ArrayList<TextView>();
        rateViews.add(rateTextView1);
        rateViews.add(rateTextView2);
        rateViews.add(rateTextView3);
        rateViews.add(rateTextView4);

        // Loads both calendars from the stored dates. In the initial SelectStartDate state it
        // shows the start calendar with the ending views hidden.
        onSelectionChanged();

        // For a configured plan, a throwaway view tagged with the stored count selects the preset
        // with that tag and clears the others. Unconfigured plans clear all presets.
        if (stepListener2.getPlanConfig(planModeType).getIsConfigured())
        {
            TextView rateTextView = new TextView(getActivity());
            rateTextView.setTag(Integer.valueOf(stepListener2.getPlanConfig(planModeType).getIntervalCount()));
            selectRateView(rateTextView);
        }
        else
        {
            selectRateView(null);
        }

        attachRateListeners();

        // Opens the custom end date: the preset list is hidden and the end calendar shown in its
        // place.
        customEndDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                endDateCalendar.setVisibility(View.VISIBLE);
                endingChoicesContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handle a date selected on either the start date or the end date calendar view
     */
    @Override
    public void onDateSelected(View dateRow, Date date)
    {
        // Reference comparison is sound for enum tags. A picked start date is stored, and both
        // calendars are redrawn from the value read back from the config. onStartDateChanged is
        // notified last, so listeners see the stored date.
        if (dateRow.getTag() == CalendarDateTarget.StartDate)
        {
            stepListener2.getPlanConfig(planModeType).setStartDate(date);
            startDateCalendar.setDate(CustomCalendar.PlanType.PREPAID, stepListener2.getPlanConfig(planModeType).getStartDate(), false, this);
            endDateCalendar.setDate(CustomCalendar.PlanType.PREPAID, stepListener2.getPlanConfig(planModeType).getStartDate(), true, this);
            stepListener2.onStartDateChanged(planModeType);
        }
        else
        // Set End Date
        {
            // The end calendar highlights the range from the stored start to the picked date
            // before the day count is worked out.
            endDateCalendar.setDateRange(CustomCalendar.PlanType.PREPAID, stepListener2.getPlanConfig(planModeType).getStartDate(), date, true, this);
            // Counts whole days between start and the picked date, truncated. A start at midnight
            // and an end 30 days later at midnight give 2,592,000,000 / 86,400,000 = 30. A pick 10
            // hours after the start yields 0, and an earlier pick yields less, so nothing is
            // stored or posted.
            final int days = (int) ((date.getTime() - stepListener2.getPlanConfig(planModeType).getStartDate().getTime()) / (1000 * 60 * 60 * 24));
            if (days >= 1)
            {
                stepListener2.getPlanConfig(planModeType).setIntervalCount(days);
                stepListener2.getPlanConfig(planModeType).setIntervalType(IntervalTypeEnum.Daily);
                (new Handler()).postDelayed(updateRunnable, 100);
            }
        }
    }

    /**
     * Called when a calendar date is unselected
     */
    @Override
    public void onInvalidDateSelected(Date date)
    {
        new StringBuilder("Calendar widget unselected: ").append(date);
    }

    /**
     * Shows the start date calendar view
     */
    public void showStartDateCalendar()
    {
        startDateCalendar.setVisibility(View.VISIBLE);
        endingChoicesContainer.setVisibility(View.GONE);
        endDateCalendar.setVisibility(View.GONE);
    }

    /**
     * Swaps out the custom end date calendar Or a rate view
     * 
     * @param planMode
     *            the plan mode. primary or secondary
     * @param resumeEdit
     *            whether this was a re-launch of edit or a start from scratch
     */
    public void refreshEndingView(PlanModeTypeEnum planMode, boolean resumeEdit)
    {
        // Acts only while the start calendar is visible, and hides it. Otherwise the current
        // ending view is left unchanged.
        if (startDateCalendar.getVisibility() == View.VISIBLE)
        {
            startDateCalendar.setVisibility(View.GONE);
            // An unset count of -1 or a resumed edit always shows the preset list, with the stored
            // count's preset highlighted if it is one of the four.
            if ((stepListener2.getPlanConfig(planModeType).getIntervalCount() == -1) || resumeEdit)
            {

                TextView rateTextView = new TextView(getActivity());
                rateTextView.setTag(Integer.valueOf(stepListener2.getPlanConfig(planMode).getIntervalCount()));
                selectRateView(rateTextView);
                endDateCalendar.setVisibility(View.GONE);
                endingChoicesContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                TextView rateTextView = new TextView(getActivity());
                rateTextView.setTag(Integer.valueOf(stepListener2.getPlanConfig(planMode).getIntervalCount()));

                // Returns true when the stored count is a preset. A preset count such as 30, or a
                // list that is already showing, keeps the list; a custom count such as 45 opens
                // the end calendar instead.
                boolean fromRates = selectRateView(rateTextView);

                if (fromRates || endingChoicesContainer.getVisibility() == View.VISIBLE || stepListener2.getPlanConfig(planMode).getIntervalCount() == -1)
                {
                    endDateCalendar.setVisibility(View.GONE);
                    endingChoicesContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    endDateCalendar.setVisibility(View.VISIBLE);
                    endingChoicesContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Toggle the rate view selection
     * 
     * @param selected
     *            The TextView that is the selected view
     * @return True if the selected view matched one of the rate views, false otherwise.
     */
    public boolean selectRateView(View selected)
    {
        // Selects every rate view whose tag is the same object as the selected view's tag and
        // clears the rest, and a null argument clears all. Returns whether any view was selected,
        // so a throwaway view carrying a non-preset count returns false.
        boolean updated = false;
        for (TextView toggleButton : rateViews)
        {
            if (selected == null || (selected != null && selected.getTag() != toggleButton.getTag()))
            {
                toggleButton.setSelected(false);
                continue;
            }
            toggleButton.setSelected(true);
            updated = true;
        }

        return updated;
    }

    @Override
    public Typeface getTypeface(int decimal)
    {
        Typeface result = null;
        try
        {
            // The int is used as an index into FontWeight.values(). An index outside that array is
            // logged and null is returned.
            result = FontLoader.getTypeface(context, FontWeight.values()[decimal]);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            Log.w("PCRPrePaidFragment", "Typeface id not found");
        }

        return result;
    }

    /***************************************************
     * Helper methods
     ***************************************************/

    @Override
    public void onSelectionChanged()
    {
        // Both calendars are redrawn from the config each time: the start calendar with just the
        // start date, the end calendar with the range from start to expiration.
        Date start = stepListener2.getPlanConfig(planModeType).getStartDate();
        Date end = stepListener2.getPlanConfig(planModeType).getExpirationDate();

        startDateCalendar.setDate(CustomCalendar.PlanType.PREPAID, start, false, this);
        endDateCalendar.setDateRange(CustomCalendar.PlanType.PREPAID, start, end, true, this);

        // Only SelectStartDate changes visibility here; any other state keeps the views as they
        // are.
        switch (selectionState)
        {
            case SelectStartDate :
                showStartDateCalendar();
                break;
            default :
                break;
        }
    }

    /**
     * Attach the listeners to the number day rate views
     */
    private void attachRateListeners()
    {
        // One listener serves all four presets. It highlights the tapped one, takes its Integer
        // tag as the day count, stores it as a Daily interval and posts updateRunnable 100 ms
        // later.
        View.OnClickListener rateListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectRateView(v);
                final int days = (Integer) v.getTag();

                stepListener2.getPlanConfig(planModeType).setIntervalCount(days);
                stepListener2.getPlanConfig(planModeType).setIntervalType(IntervalTypeEnum.Daily);

                (new Handler()).postDelayed(updateRunnable, 100);
            }
        };

        for (TextView rateView : rateViews)
        {
            rateView.setOnClickListener(rateListener);
        }
    }
}
