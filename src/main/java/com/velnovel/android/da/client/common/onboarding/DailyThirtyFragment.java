/*
 * Shows a calendar for choosing the start of a plan that renews every 30 days. The calendar is
 * filled from the plan config's start date for planModeType when the view is created and again
 * whenever onSelectionChanged fires. A pick comes back through onDateSelected, which writes a
 * 30-day daily recurrence into that same config and tells the step listener. The fragment also
 * serves the calendar as its typeface resolver.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;
import com.velnovel.android.library.calendarview.CustomCalendar;

import java.util.Date;

public final class DailyThirtyFragment extends BaseDaySelectorFragment
    implements CustomCalendar.OnDateSelectedListener, CustomCalendar.TypefaceResolver
{
    private CustomCalendar calendar;

    /**
     * Puts the plan mode in the arguments bundle so onCreateView can read it back when the
     * fragment is first created.
     */
    public static DailyThirtyFragment newInstance(PlanModeTypeEnum planMode)
    {
        final DailyThirtyFragment fragment = new DailyThirtyFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLAN_MODE_TYPE_ARG, planMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        stepView = inflater.inflate(R.layout.onboarding_recurrence_daily_thirty,
                                    container, false);

        // A new fragment takes the plan mode from its arguments; a recreated one reads it from the
        // saved state under the same key.
        if (null == savedInstanceState) {
            planModeType = (PlanModeTypeEnum)getArguments().getParcelable(PLAN_MODE_TYPE_ARG);
        }
        else {
            planModeType = savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);
        }

        planData = DataAssistantApplication.getInstance().theme;
        return stepView;
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        calendar = (CustomCalendar)stepView.findViewById(R.id.start_date_calendar_view);
        calendar.setTypeFaceResolver(this);
        updateCalendar();
    }

    @Override
    public void onSelectionChanged()
    {
        updateCalendar();
    }

    /**
     * Runs on creation and on each selection change, so the calendar shows the config's current
     * start date; this fragment is passed as the date listener.
     */
    private void updateCalendar()
    {
        calendar.setDate(CustomCalendar.PlanType.RECURRING_30_DAYS,
                         stepListener2.getPlanConfig(planModeType).getStartDate(),
                         false, this);
    }

    /**
     * The id is used as an index into FontWeight's declared constants; a negative or too-large id
     * logs a warning and returns null.
     */
    @Override
    public Typeface getTypeface(int typefaceId)
    {
        Typeface result = null;
        try {
            result = FontLoader.getTypeface(context, FontWeight.values()[typefaceId]);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Log.w("PCRDailyThirtyFragment", "Typeface id not found");
        }
        return result;
    }

    @Override
    public void onDateSelected(View currentView, Date selectedDate)
    {
        // Each pick also rewrites interval count 30, daily interval type and recurring, so the
        // config becomes a 30-day daily plan whatever cycle it held before.
        stepListener2.getPlanConfig(planModeType).setStartDate(selectedDate);
        stepListener2.getPlanConfig(planModeType).setIntervalCount(30);
        stepListener2.getPlanConfig(planModeType).setIntervalType(IntervalTypeEnum.Daily);
        stepListener2.getPlanConfig(planModeType).setIsRecurring(true);

        // Sent only after all four setters, so the listener sees the finished config.
        stepListener2.onContainerUpdated(ContainerType.Recurrence, planModeType);
    }

    @Override
    public void onInvalidDateSelected(Date selectedDate)
    {
        new StringBuilder("Calendar widget unselected: ").append(selectedDate);
    }
}
