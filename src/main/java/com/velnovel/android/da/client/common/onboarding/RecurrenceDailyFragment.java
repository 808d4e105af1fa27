package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Plan step that picks an hour value and writes it into the plan's start date.
 */
public final class RecurrenceDailyFragment extends BaseDaySelectorFragment {
    public NumberPicker dayPicker;

    /**
     * Create a new instance of this fragment for the given plan mode type.
     */
    public static RecurrenceDailyFragment newInstance(PlanModeTypeEnum planModeType) {
        RecurrenceDailyFragment fragment = new RecurrenceDailyFragment();
        Bundle args = new Bundle();
        // Arguments carry the plan mode so onViewCreated can restore it when there is no saved
        // state.
        args.putParcelable(PLAN_MODE_TYPE_ARG,
                                  planModeType
        );
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout...
        stepView = inflater.inflate(R.layout.onboarding_recurrence_daily,
                                           container,
                                           false
        );

        return stepView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore plan mode type.
        if (savedInstanceState == null) {
            // Must be set before syncPickerToStartDate, which looks up the plan by this mode.
            planModeType = getArguments().getParcelable(PLAN_MODE_TYPE_ARG);
        }
        else {
            planModeType = savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);
        }

        // Get day picker.
        dayPicker = (NumberPicker) stepView.findViewById(R.id.number_picker);

        // Configure day picker.
        UiUtils.setUpHourPicker(getActivity(),
                         dayPicker
        );

        // Sync picker value with plan settings.
        syncPickerToStartDate();

        // Add click event to 'apply recurrence' button.
        CustomTypeFaceButton applyRecurrence = (CustomTypeFaceButton) stepView.findViewById(R.id.button);
        applyRecurrence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set start date based on user selection...
                stepListener2.getPlanConfig(planModeType).setStartDate(UiUtils
                                                                                       .withHour(stepListener2
                                                                                                        .getPlanConfig(planModeType).getStartDate(), dayPicker.getValue()));

                // Move to next step.
                stepListener2.showStep(ContainerType.Recurrence, planModeType);
            }
        });
    }

    @Override
    public final void onSelectionChanged() {
        // Sync picker value with plan settings.
        syncPickerToStartDate();
    }

    /**
     * Uses the default time zone. For example, a start date at 14:30 sets the picker to 14.
     */
    private void syncPickerToStartDate() {
        // Get calendar representation of start date.
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance uses the device default time zone, so the hour read here is local
        // time.
        c.setTime(stepListener2.getPlanConfig(planModeType).getStartDate());

        // Get start date hour of day. (0-23)
        int dayOfMonth = c.get(Calendar.HOUR_OF_DAY);

        // Set picker's value.
        dayPicker.setValue(dayOfMonth);
    }
}
