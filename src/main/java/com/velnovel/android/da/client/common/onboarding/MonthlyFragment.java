/*
 * Shows a month grid of day squares plus a "can't remember" option for choosing the day a monthly
 * plan starts. onViewCreated reads the plan mode, adds 31 squares in five rows that all share one
 * click listener, and highlights the day taken from the plan config's start date;
 * onSelectionChanged repeats that highlight. A click highlights its square at once and disables
 * the clicked view. After a short delay it writes the chosen date into the plan config, notifies
 * the step listener and re-enables the squares.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.view.AutoSizeTextView;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.util.Calendar;
import java.util.Date;

public final class MonthlyFragment extends BaseDaySelectorFragment {
    private LinearLayout cantRememberContainer;
    AutoSizeTextView cantRememberText;

    public static MonthlyFragment newInstance(PlanModeTypeEnum planMode)
    {
        final MonthlyFragment fragment = new MonthlyFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLAN_MODE_TYPE_ARG, planMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        stepView = inflater.inflate(R.layout.onboarding_recurrence_monthly, container, false);
        return stepView;
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        squareCount = 0;

        if (null == savedInstanceState) {
            planModeType = (PlanModeTypeEnum)getArguments().getParcelable(PLAN_MODE_TYPE_ARG);
        }
        else {
            planModeType = savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);
        }

        // Find the rows of day squares in the calendar
        LinearLayout week1 = (LinearLayout)stepView.findViewById(R.id.row_1_container);
        LinearLayout week2 = (LinearLayout)stepView.findViewById(R.id.row_2_container);
        LinearLayout week3 = (LinearLayout)stepView.findViewById(R.id.row_3_container);
        LinearLayout week4 = (LinearLayout)stepView.findViewById(R.id.row_4_container);
        LinearLayout week5 = (LinearLayout)stepView.findViewById(R.id.row_5_number_container);
        cantRememberContainer =
            (LinearLayout)stepView.findViewById(R.id.cant_remember_text_view_container);
        cantRememberText =
            (AutoSizeTextView)stepView.findViewById(R.id.cant_remember_text_view);

        /*
         * A listener that will be invoked on square click, selecting the
         * square and updating the start date after a short delay
         */
        final View.OnClickListener listenerView = new View.OnClickListener() {
            // Shared by every click. The delayed runnable reads this field when it runs rather
            // than capturing a value, so the latest click's index is the one used.
            private int selectedIndex;
            private final Handler handler = new Handler();

            @Override
            public void onClick(final View v)
            {
                // prevents consecutive clicking
                v.setEnabled(false);

                // The tag must be an Integer; the "can't remember" container's tag is -1, set
                // below.
                selectedIndex = (Integer)v.getTag();
                selectSquare(selectedIndex);

                Runnable clickRunnable = new Runnable() {
                    @Override
                    public void run()
                    {
                        Calendar selectedDate;
                        boolean isLastDayOfMonth = false;

                        // list is 0 based
                        if (selectedIndex > 0) {
                            selectedDate = getDayCalendar(selectedIndex - 1);
                        }
                        else {
                            // Case where user cannot remember day
                            selectedDate = getDayCalendar(1);
                            DateUtils.moveToLastDayOfMonth(selectedDate);
                            isLastDayOfMonth = true;
                        }

                        // Get user selection and overwrite initially cached data
                        stepListener2.getPlanConfig(planModeType)
                                                   .setStartDate(selectedDate.getTime());

                        // An estimated last-day start goes to onStartDateEstimated instead of the
                        // ordinary container update.
                        if (isLastDayOfMonth) {
                            stepListener2.onStartDateEstimated(planModeType);
                        }
                        else {
                            stepListener2.onContainerUpdated(ContainerType.Recurrence, planModeType);
                        }

                        // Re-enable the squares and the clicked view
                        for (TextView day : squares) {
                            day.setEnabled(true);
                        }
                        cantRememberText.setEnabled(true);
                        cantRememberContainer.setEnabled(true);
                        v.setEnabled(true);
                    }
                };

                // Cancels any runnable still pending from an earlier click, so when clicks come
                // within 100 ms of each other only the last one writes a date.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(clickRunnable, 100L);
            }
        };

        // Four full rows of 7 and a last row of 3 give 7 × 4 + 3 = 31 day squares.
        addSquares(PeriodType.Monthly, week1, listenerView, 7);
        addSquares(PeriodType.Monthly, week2, listenerView, 7);
        addSquares(PeriodType.Monthly, week3, listenerView, 7);
        addSquares(PeriodType.Monthly, week4, listenerView, 7);
        addSquares(PeriodType.Monthly, week5, listenerView, 3);

        cantRememberContainer.setOnClickListener(listenerView);
        cantRememberContainer.setTag(Integer.valueOf(-1));

        // Hide 'not sure' when plan is configured
        if (stepListener2.getPlanConfig(planModeType).getIsConfigured()) {
            // INVISIBLE rather than GONE keeps the option's space in the layout.
            cantRememberContainer.setVisibility(View.INVISIBLE);
        }

        selectStartDate(stepListener2.getPlanConfig(planModeType).getStartDate());
    }

    @Override
    public void onSelectionChanged()
    {
        selectStartDate(stepListener2.getPlanConfig(planModeType).getStartDate());
    }

    /**
     * The day of month, 1 to 31 in the default time zone, is the value passed to selectSquare, the
     * same value scheme the click handler maps back through index − 1.
     */
    public void selectStartDate(Date startDate)
    {
        // Select the setup start date from the monthly layout
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        selectSquare(cal.get(Calendar.DAY_OF_MONTH));
    }
}
