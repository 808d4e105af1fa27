/*
 * Builds the recurrence step for one plan mode: a mobile or roaming layout, a clickable renewal
 * header over a collapsible calendar, and start/end date headers. For a recurring plan it shows a
 * renewal sentence whose highlighted part depends on the interval type. For a non-recurring plan
 * it shows start and end dates, coloured by selectionState. Header clicks first ask the step
 * listener's checkPrerequisite; when that returns true the click is stored in pendingClickTarget
 * and replayed by completeStep. updatePlanType maps the config to a cycle type, reports it and
 * then redraws through updateDisplay.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.data.PlanCycleTypeEnum;
import com.velnovel.android.da.client.common.date.BestFitDateFormat;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.interfaces.PlanModeStep;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RecurrenceSelectionFragment extends BaseDaySelectorFragment
    implements PlanModeStep
{
    /**
     * Drives which of the start and end texts is highlighted in the non-recurring display, and
     * whether the end date is recomputed.
     */
    public static enum SelectionState
    {
        SelectStartDate,
        SelectEndDate,
        BothSelected
    }

    /**
     * Ids chosen in onCreateView to match the mobile or roaming layout.
     */
    private int calendarContainerId, textViewId;

    private CustomTextView recurrenceText;
    LinearLayout renewalHeaderContainer;

    private LinearLayout prePaidHeader;
    LinearLayout leftHeaderContainer, rightHeaderContainer;

    private CustomTextView startingDayText;
    private CustomTextView endingDayText;

    /**
     * Holds one of the three header containers whose click was deferred; completeStep compares it
     * by identity to choose the action to replay.
     */
    LinearLayout pendingClickTarget;

    /**
     * When false, updateEndDateText blanks the end date instead of computing it.
     */
    private boolean endDateEnabled = false;

    public SelectionState selectionState = SelectionState.SelectStartDate;
    public LinearLayout calendarContainer;

    private View rootView;

    /**
     * Set in onViewCreated from the config; while false, the recurring display draws its
     * highlighted part in the default colour.
     */
    public boolean hasConfiguredPlan = false;

    /**
     * The container type passed to toggleContainer when the renewal header is clicked or replayed.
     */
    public RecurrenceSelectionFragment()
    {
        planSettings = ContainerType.Recurrence;
    }

    public static RecurrenceSelectionFragment newInstance(PlanModeTypeEnum planMode)
    {
        final RecurrenceSelectionFragment fragment = new RecurrenceSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLAN_MODE_TYPE_ARG, planMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        this.inflater = inflater;

        // planModeType must be set before getPlanConfig is called below, since the layout choice
        // depends on the config for that mode.
        if (null == savedInstanceState) {
            planModeType = (PlanModeTypeEnum)getArguments().getParcelable(PLAN_MODE_TYPE_ARG);
        }
        else {
            planModeType = savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);
        }

        // Any plan mode other than Mobile gets the roaming layout.
        if (stepListener2.getPlanConfig(planModeType).getPlanModeType() == PlanModeTypeEnum.Mobile) {
            rootView = inflater.inflate(R.layout.onboarding_recurrence_mobile, container, false);
            calendarContainerId = R.id.mobile_calendar_container;
            textViewId = R.id.mobile_text_view;
        }
        else {
            rootView = inflater.inflate(R.layout.onboarding_recurrence_roaming, container, false);
            calendarContainerId = R.id.roaming_calendar_container;
            textViewId = R.id.roaming_text_view;
        }

        calendarContainer = (LinearLayout)rootView.findViewById(calendarContainerId);
        recurrenceText = (CustomTextView)rootView.findViewById(textViewId);
        renewalHeaderContainer = (LinearLayout)rootView.findViewById(R.id.renewal_header_container);
        prePaidHeader = (LinearLayout)rootView.findViewById(R.id.pre_paid_header);
        leftHeaderContainer
            = (LinearLayout)rootView.findViewById(R.id.left_header_container);
        rightHeaderContainer
            = (LinearLayout)rootView.findViewById(R.id.right_header_container);
        startingDayText = (CustomTextView)rootView.findViewById(R.id.starting_day_text);
        endingDayText = (CustomTextView)rootView.findViewById(R.id.ending_day_text);
        return rootView;
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A configured plan starts with the calendar collapsed; an unconfigured one shows it open.
        if (stepListener2.getPlanConfig(planModeType).getIsConfigured()) {
            calendarContainer.setVisibility(View.GONE);
        }
        else {
            calendarContainer.setVisibility(View.VISIBLE);
        }

        renewalHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The prerequisite is checked only while the calendar is not visible, so a click
                // on an open calendar always toggles it closed directly.
                if ((calendarContainer.getVisibility() != View.VISIBLE) &&
                    stepListener2.checkPrerequisite(RecurrenceSelectionFragment.this)) {
                    // Call was deferred to prompt, so note the click until after
                    // the prompt was closed
                    pendingClickTarget = renewalHeaderContainer;
                    return;
                }

                stepListener2.toggleContainer(planSettings, planModeType);
            }
        });

        leftHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A true result from checkPrerequisite means the listener deferred the click; the
                // start header passes true and the end header false to onDateHeaderClicked.
                if (!stepListener2.checkPrerequisite(RecurrenceSelectionFragment.this)) {
                    stepListener2.onDateHeaderClicked(planModeType, true);
                } else {
                    // Call was deferred to prompt, so note the click until after
                    // the prompt was closed
                    pendingClickTarget = leftHeaderContainer;
                    return;
                }
            }
        });

        rightHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!stepListener2.checkPrerequisite(RecurrenceSelectionFragment.this)) {
                    stepListener2.onDateHeaderClicked(planModeType, false);
                } else {
                    // Call was deferred to prompt, so note the click until after
                    // the prompt was closed
                    pendingClickTarget = rightHeaderContainer;
                    return;
                }
            }
        });

        UiUtils.ensureInitialized();

        UiUtils.ensureInitialized();

        UiUtils.ensureInitialized();

        // A configured non-recurring plan already has both dates, so both are shown and the end
        // date is computed. Every other case starts over at picking the start date with the end
        // text blank.
        if (stepListener2.getPlanConfig(planModeType).getIsConfigured() &&
            !stepListener2.getPlanConfig(planModeType).getIsRecurring()) {
            selectionState = SelectionState.BothSelected;
            endDateEnabled = true;
        }
        else {
            endDateEnabled = false;
            selectionState = SelectionState.SelectStartDate;
        }

        // Determine if the plan has been configured beyond the default settings
        if (stepListener2.getPlanConfig(planModeType).getIsConfigured()) {
            hasConfiguredPlan = true;
        }

        updatePlanType();
    }

    /**
     * Switches to the 'Select End Date' step
     */
    public void selectEndDate()
    {
        selectionState = SelectionState.SelectEndDate;
        endDateEnabled = false;
    }

    /**
     * Update the plan type
     */
    public void updatePlanType()
    {
        PlanCycleTypeEnum newCycleType;
        if (stepListener2.getPlanConfig(planModeType).getIsRecurring()) {
            prePaidHeader.setVisibility(View.GONE);
            renewalHeaderContainer.setVisibility(View.VISIBLE);

            // For example, Daily with count 1 maps to Daily, Daily with count 30 maps to Daily30,
            // and every interval type other than Daily and Weekly falls to Monthly.
            switch (stepListener2.getPlanConfig(planModeType).getIntervalType()) {
            case Daily:
                newCycleType = stepListener2.getPlanConfig(planModeType)
                                           .getIntervalCount() == 1 ? PlanCycleTypeEnum.Daily
                                                                    : PlanCycleTypeEnum.Daily30;
                break;
            case Weekly:
                newCycleType = PlanCycleTypeEnum.Weekly;
                break;
            default:
                newCycleType = PlanCycleTypeEnum.Monthly;
                break;
            }
        }
        else {
            prePaidHeader.setVisibility(View.VISIBLE);
            renewalHeaderContainer.setVisibility(View.GONE);
            newCycleType = PlanCycleTypeEnum.PrePaid;
        }

        // Report the selected cycle type, then refresh the display
        stepListener2.setPlanCycleType(planModeType, newCycleType);
        updateDisplay(planModeType);
    }

    /**
     * The parameter shadows the planSettings field. The end date is start plus intervalCount whole
     * days in milliseconds; with count 30, start plus 30 × 86400000. If a 23- or 25-hour day
     * shifts the sum to 23:00 the previous evening, the added hour carries it back into the
     * intended day before getStartOfDay trims it.
     */
    private void updateEndDateText(IPlanConfig planSettings)
    {
        if (endDateEnabled) {
            long endDate =
                planSettings.getStartDate().getTime() +
                    (((long)planSettings.getIntervalCount()) * 86400000L);
            Calendar cal = Calendar.getInstance();

            // Add 1 hour to the date to prevent rounding from moving the date
            // back by a day
            cal.setTime(DateUtils.getStartOfDay(new Date(endDate + 3600000L)));
            endingDayText.setText(formatDate(cal));
        }
        else {
            endingDayText.setText("");
        }
    }

    /**
     * Set the selection state
     *
     * @param state The state of the date selection
     */
    public void setSelectionState(SelectionState state)
    {
        // Only SelectEndDate turns endDateEnabled on; other states keep its current value.
        selectionState = state;
        if (selectionState == SelectionState.SelectEndDate) {
            endDateEnabled = true;
        }
    }

    /**
     * Redraws from the plan config for planMode. The recurring branch fills recurrenceText. The
     * non-recurring branch fills the start date and, in SelectEndDate and BothSelected only, the
     * end date; in SelectStartDate the end text keeps its previous content.
     */
    private void updateDisplay(PlanModeTypeEnum planMode)
    {
        Date startDate = stepListener2.getPlanConfig(planMode).getStartDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        int actionTextColor
            = resolveThemeAttribute(R.attr.color_text_action);

        int defaultTextColor
            = resolveThemeAttribute(R.attr.color_text_default);

        Typeface regularWeightTypeface
            = FontLoader.getTypeface(getActivity(), FontWeight.Regular);

        Typeface semiBoldWeightTypeface
            = FontLoader.getTypeface(getActivity(), FontWeight.SemiBold);

        if (stepListener2.getPlanConfig(planMode).getIsRecurring()) {
            if (!hasConfiguredPlan) {
                // Use the default text color until the plan is configured
                actionTextColor = defaultTextColor;
            }

            String localizableText;
            String dateStatement;

            switch (stepListener2.getPlanConfig(planMode).getIntervalType()) {
            case Daily:
            {
                // A one-day interval shows the hour of the start time, HOUR_OF_DAY 0–23 used as an
                // index into the hour labels. Other daily counts show the full start date.
                if (stepListener2.getPlanConfig(planMode).getIntervalCount() == 1) {
                    List<String> dayHours = UiUtils.getHourLabels();
                    localizableText = resources.getString(R.string.OnBoarding_Caption_DailyRenewal_Description);
                    dateStatement = dayHours.get(cal.get(Calendar.HOUR_OF_DAY));
                }
                else {
                    localizableText = resources.getString(R.string.OnBoarding_Caption_Renewal_Description30Days);
                    Date dateToStart = cal.getTime();
                    dateStatement =
                        BestFitDateFormat.getFormat("MMM d, yyyy", Locale.getDefault()).format(dateToStart);
                }
                break;
            }
            case Weekly:
                localizableText = resources.getString(R.string.OnBoarding_Caption_Renewal_Description_Weekly);
                // Make day of the week 0 - 6
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
                dateStatement = formatDayName(dayOfWeek);
                break;
            default:
            {
                localizableText = getResources().getString(R.string.OnBoarding_Caption_Renewal_Description);
                dateStatement = String.valueOf(
                    UiUtils.getDisplayDayOfMonth(getActivity(),
                                                 cal.get(Calendar.DAY_OF_MONTH)));
                break;
            }
            }

            // The sentence text and the date statement are combined, with the date part in the
            // action colour and the semi-bold typeface.
            Spannable renewalStatement =
                UiUtils.buildHighlightedText(localizableText, dateStatement, defaultTextColor,
                                        actionTextColor, regularWeightTypeface,
                                        semiBoldWeightTypeface);
            recurrenceText.setText(renewalStatement);
        }
        else {
            int selectedTextColor
                = resolveThemeAttribute(R.attr.color_text_highlight);

            // Show the start date
            startingDayText.setText(formatDate(cal));

            // Set highlight on selected text, and default on all other text
            switch (selectionState) {
            case SelectStartDate:
                startingDayText.setTextColor(selectedTextColor);
                endingDayText.setTextColor(actionTextColor);
                break;
            case SelectEndDate:
                startingDayText.setTextColor(actionTextColor);
                endingDayText.setTextColor(selectedTextColor);

                // Reset the end date text
                updateEndDateText(stepListener2.getPlanConfig(planModeType));
                break;
            case BothSelected:
                startingDayText.setTextColor(actionTextColor);
                endingDayText.setTextColor(actionTextColor);

                updateEndDateText(stepListener2.getPlanConfig(planModeType));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Builds "MMM d, yyyy"-style text and enlarges the day. With month "Mar" and day 5, start is 3
     * and end is 3 + 1 + 1 = 5, so the span covers " 5". With day 12, end is 6, covering " 12".
     * The space before the day is included in the enlarged span.
     */
    @SuppressLint("SimpleDateFormat")
    private static Spannable formatDate(Calendar calendar)
    {
        // Get the date month year
        SimpleDateFormat abbrevMonthFormat = new SimpleDateFormat("MMM");
        String abbrevMonthName = abbrevMonthFormat.format(calendar.getTime());
        int year = calendar.get(Calendar.YEAR);
        String dateStatement =
            String.format("%s %d, %d", abbrevMonthName,
                          calendar.get(Calendar.DAY_OF_MONTH), year);

        // We want to set the day text to a bigger size, so we find the range
        // in which the day text is stored
        Spannable spanRange = new SpannableString(dateStatement);
        int start = abbrevMonthName.length();
        int end = start + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).length() + 1;
        spanRange.setSpan(new RelativeSizeSpan(1.6f),
                          start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanRange;
    }

    public void expandCalendar(PlanModeTypeEnum planMode)
    {
        // Does nothing when the calendar is already visible, so a repeat call neither restarts the
        // animation nor redraws.
        if (calendarContainer.getVisibility() != View.VISIBLE) {
            calendarContainer.clearAnimation();
            UiUtils.animateVisibility(calendarContainer, View.VISIBLE);
            animateTransitions = true;
            updateDisplay(planMode);
        }
    }

    public void collapseCalendar(PlanModeTypeEnum planMode)
    {
        // clearAnimation stops a running expand before the collapse animation starts.
        calendarContainer.clearAnimation();
        UiUtils.animateVisibility(calendarContainer, View.GONE);
        animateTransitions = false;
        updateDisplay(planMode);
    }

    /**
     * Show or hide calendar
     *
     * @return true if calendar is hidden, false if shown
     */
    public boolean toggleCalendar(PlanModeTypeEnum planMode)
    {
        // Only GONE counts as hidden here; a calendar that is INVISIBLE is collapsed. The return
        // value is false after expanding and true after collapsing.
        final boolean calendarShown = (calendarContainer.getVisibility() == View.GONE);
        if (calendarShown) {
            expandCalendar(planMode);
        }
        else {
            collapseCalendar(planMode);
        }
        return !calendarShown;
    }

    @Override
    public void completeStep()
    {
        // Replays at most one deferred header click, then clears it, so a second call does nothing
        // until another click is deferred.
        if (pendingClickTarget != null) {
            if (pendingClickTarget == renewalHeaderContainer) {
                stepListener2.toggleContainer(planSettings, planModeType);
            }
            else if (pendingClickTarget == leftHeaderContainer) {
                stepListener2.onDateHeaderClicked(planModeType, true);
            }
            else if (pendingClickTarget == rightHeaderContainer) {
                stepListener2.onDateHeaderClicked(planModeType, false);
            }
            pendingClickTarget = null;
        }
    }

    @Override
    public PlanModeTypeEnum getPlanMode()
    {
        return planModeType;
    }
}
