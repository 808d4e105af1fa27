/*
 * Presents seven day squares for a weekly plan and records a tap as the plan's start day. The
 * square matching the stored start date's day of week is selected on creation and on each
 * onSelectionChanged. A tap selects its square at once and, 100 ms later, stores the corresponding
 * date in the plan config for planModeType and reports the recurrence step completed.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.util.Calendar;

/**
 * Fragment for the weekly recurrence step in plan set up
 */
public final class WeeklyRecurrenceFragment extends BaseDaySelectorFragment
{
    /**
     * Required constructor. Use newInstance().
     */
    public WeeklyRecurrenceFragment()
    {
    };

    /**
     * Launched from the wizard with no current selection
     * 
     * @param planModeType
     *            the plan mode. primary or secondary
     * @return WeeklyRecurrenceFragment
     */
    public static WeeklyRecurrenceFragment newInstance(PlanModeTypeEnum planModeType)
    
    {
        // The plan mode is kept in the arguments so onViewCreated can recover it after recreation.
        WeeklyRecurrenceFragment fragment = new WeeklyRecurrenceFragment();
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
        stepView = inflater.inflate(R.layout.onboarding_recurrence_weekly, container, false);
        return stepView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // planModeType must be set before selectStartDayOfWeek, which looks up the plan config
        // with it.
        if (savedInstanceState == null)
        {
            planModeType = getArguments().getParcelable(PLAN_MODE_TYPE_ARG);
        }
        else
        {
            planModeType = savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);
        }
        final LinearLayout weekSquareContainer = (LinearLayout) stepView.findViewById(R.id.weekly_container);
        addSquares(PeriodType.Weekly, weekSquareContainer, new View.OnClickListener()
        {
            // Holds the tag of the last tapped square. The runnable reads it when it runs, so
            // every runnable queued by quick taps stores the latest day.
            int selectedDay;
            Runnable updateRunnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Tags share the DAY_OF_WEEK numbering used by
                                            // selectStartDayOfWeek, so a tag of 2 is passed to
                                            // getDayCalendar as 1. The start date is stored before
                                            // the step is reported done.
                                            Calendar calendar = getDayCalendar(selectedDay - 1);
                                            stepListener2.getPlanConfig(planModeType).setStartDate(calendar.getTime());
                                            stepListener2.onStepCompleted(ContainerType.Recurrence, planModeType);
                                        }
                                    };

            @Override
            public void onClick(View v)
            {
                selectedDay = (Integer) v.getTag();
                selectSquare(selectedDay);
                (new Handler()).postDelayed(updateRunnable, 100);
            }
        }, 7);

        selectStartDayOfWeek();
    }

    /***************************************************
     * Helper methods
     ***************************************************/

    @Override
    public void onSelectionChanged()
    {
        selectStartDayOfWeek();
    }

    /**
     * Initialize the start date view with the user's selection
     */
    private void selectStartDayOfWeek()
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(stepListener2.getPlanConfig(planModeType).getStartDate());
        // selectSquare takes both tap tags and Calendar.DAY_OF_WEEK values, 1 for Sunday to 7 for
        // Saturday, so a stored Monday start selects square 2.
        selectSquare(calendar.get(Calendar.DAY_OF_WEEK));
    }
}
