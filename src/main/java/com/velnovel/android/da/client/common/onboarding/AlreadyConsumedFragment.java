package com.velnovel.android.da.client.common.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.OnBoardingActivity;
import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.interfaces.PlanModeStep;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import java.util.Date;

/**
 *  Plan setup step that lets the user enter the data already used
 *  in the current cycle.
 */
public final class AlreadyConsumedFragment extends BasePCStepFragment implements PlanModeStep
{
    LinearLayout alreadyUsedContainer;

    private LinearLayout buttonContainer;
    private LinearLayout entryContainer;
    private TextView headerText;
    EditText editText;
    private TextView mbButton;
    private TextView gbButton;
    private CustomTypeFaceButton skipButton;
    private LinearLayout itsOkContainer;
    private long savedUsage;
    private DataFormatter savedUnit;
    private String savedText;
    boolean userEdited; // True if the user has manually modified the adjustment value.
    private boolean consumedConfirmed; // Set once the user has proceeded from this step.

    public AlreadyConsumedFragment()
    {
        planSettings = ContainerType.AlreadyUsed;
    }

    /**
     *    Creates a new instance for the given plan mode and the usage of the current cycle.
     */
    public static AlreadyConsumedFragment newInstance(PlanModeTypeEnum planModeTypeEnum, long dataUsage)
    {
        AlreadyConsumedFragment fragment = new AlreadyConsumedFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLAN_MODE_TYPE_ARG, planModeTypeEnum);
        // Cycle usage under this key is read on every summary, field refresh and save, so
        // getArguments() must never be null on an instance built here.
        args.putLong("ARG_CYCLE_USAGE", dataUsage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.onboarding_already_consumed, container, false);
        // After recreation the plan mode comes from the saved state bundle, and on first creation
        // from the arguments.
        planModeType = (savedInstanceState == null ? getArguments() : savedInstanceState).getParcelable(PLAN_MODE_TYPE_ARG);

        alreadyUsedContainer = (LinearLayout) contentView.findViewById(R.id.already_used_container);
        buttonContainer = (LinearLayout) contentView.findViewById(R.id.button_container);
        entryContainer = (LinearLayout) contentView.findViewById(R.id.entry_container);
        itsOkContainer = (LinearLayout) contentView.findViewById(R.id.its_ok_container);

        headerText = (TextView) contentView.findViewById(R.id.header_text_view);
        editText = (EditText) contentView.findViewById(R.id.edit_text);
        mbButton = (TextView) contentView.findViewById(R.id.mb_button);
        gbButton = (TextView) contentView.findViewById(R.id.gb_button);
        skipButton = (CustomTypeFaceButton) contentView.findViewById(R.id.skip_set);
        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Set style depending on whether the configured plan was setup through Onboarding or the
        // already used screen was triggered again from the summary screen.
        IPlanConfig config = getPlanConfig(planModeType);
        if(config.getIsConfigured())
        {
            // Prior configured plan, hide the coupling fragment.
            alreadyUsedContainer.setVisibility(View.GONE);
            // The tag mirrors visibility as a Boolean. updateSummary unboxes it, so it must be set
            // before line 116 or the cast fails on null.
            alreadyUsedContainer.setTag(false);
        }
        else
        {
            // First time plan configured. Show the coupling fragment.
            UiUtils.animateVisibility(alreadyUsedContainer, View.VISIBLE);
            alreadyUsedContainer.setTag(true);
        }

        updateSummary();

        toggleEntry(getPlanConfig(planModeType).getIsConfigured());

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;

                // Any IME action saves the entered value and proceeds.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    saveUsageAdjustment(false);
                    proceed();
                }
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    UiUtils.hideKeyboard(editText.getContext());
                    editText.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });


        // Runs before the watcher is attached, so this first validation never marks the value as
        // user-edited.
        updateSubmitButton(editText.getText());
        UiUtils.showKeyboard(editText);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Text set from code while the field is unfocused is not counted as a user edit.
                if (editText.hasFocus())
                    userEdited = true;

                updateSubmitButton(s);
            }
        });
        // Initialize the fields with the current status.
        updateUsageFields(true);


        // Setup the callbacks for the add now, do later and skip buttons.
        CustomTypeFaceButton addNowButton = (CustomTypeFaceButton) contentView.findViewById(R.id.add_now);
        CustomTypeFaceButton doLaterButton = (CustomTypeFaceButton) contentView.findViewById(R.id.do_later);
        skipButton.setTag(true);

        addNowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Swap the contents to show the entry field.
                toggleEntry(true);
            }
        });

        doLaterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Do later reports true to the listener and proceeds without saving anything.
                stepListener.onAlreadyUsedChanged(true);
                proceed();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stepListener.onAlreadyUsedChanged(false);
                // Skip forces a save even when nothing was edited, so the current text is stored,
                // or zero if the entry is invalid.
                saveUsageAdjustment(true);
                proceed();
            }
        });

        // Setup the mb/gb views as a toggle.
        final TextView mb = mbButton;
        final TextView gb = gbButton;

        View.OnClickListener toggleListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user has modified the adjustment via the unit toggle.
                userEdited = true;

                // Each unit view's tag must hold its Boolean selected state. Tapping the unit that
                // is already selected changes nothing.
                boolean selected = (Boolean) v.getTag();
                if (!selected) {
                    // Swap the currently selected unit.
                    UiUtils.toggleSelection((TextView) v, (v == gb ? mb : gb));

                    // Update the adjustment values.
                    saveUsageAdjustment(false);
                }
            }

        };

        mb.setOnClickListener(toggleListener);
        gb.setOnClickListener(toggleListener);

        // Entire container will be clickable to proceed to the main screen when the plan previously set up.
        LinearLayout headerTextContainer = (LinearLayout) contentView.findViewById(R.id.header_text_view_container);
        // The header is only disabled outside AllPlans for an unconfigured plan. proceed() enables
        // it again.
        if (getOnBoardingMode() != OnBoardingActivity.OnBoardingMode.AllPlans &&
                !getPlanConfig(planModeType).getIsConfigured())
        {
            headerTextContainer.setEnabled(false);
        }

        headerTextContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap continues only when the entry area is visible or the prerequisite check
                // lets the step change go ahead (false).
                if (alreadyUsedContainer.getVisibility() == View.VISIBLE
                        || !stepListener.checkPrerequisite(AlreadyConsumedFragment.this))
                {
                    handleContinue();
                }
            }
        });

        // Set the visibility of the its_ok container depending on the onboarding mode.
        switch (getOnBoardingMode())
        {
            // In other modes the its_ok container keeps the visibility set in the layout.
            case MobileSetup: // Mobile
            case RoamingSetup: // Intl (Roaming)
                itsOkContainer.setVisibility(View.VISIBLE);
                break;
        }

        // The user hasn't modified the adjustment yet.
        userEdited = false;
    }

    /**
     * Shows or hides the already used container.
     */
    public void setAlreadyUsed(boolean show)
    {
        UiUtils.animateVisibility(alreadyUsedContainer, show ? View.VISIBLE : View.GONE);
        alreadyUsedContainer.setTag(show);
        animateTransitions = show;

        updateSummary();
    }


    /**
     * Updates the summary.
     */
    public void updateSummary()
    {
        IPlanConfig config = getPlanConfig(planModeType);

        // Grab the new usage.
        long usage = getAdjustedUsage() + getArguments().getLong("ARG_CYCLE_USAGE");

        // Ensure usage is never below zero.
        usage = Math.max(0, usage);
        String usageStr = DataFormatter.format(getActivity(), usage);

        // Grab the fonts and colors needed.
        Typeface regular = FontLoader.getTypeface(getActivity(), FontWeight.Regular);
        Typeface semiBold = FontLoader.getTypeface(getActivity(), FontWeight.SemiBold);
        int action = resolveThemeAttribute(R.attr.color_text_action);
        int defaultColor = resolveThemeAttribute(R.attr.color_text_default);

        // While the already used container is hidden, the caption shows the usage summary;
        // while it is shown, the caption prompts for the amount already consumed.
        if(!config.getIsConfigured())
        {
            // Relies on the Boolean tag set in onViewCreated, setAlreadyUsed or handleContinue.
            if(!(Boolean)alreadyUsedContainer.getTag())
                headerText.setText(UiUtils.buildHighlightedText(resources.getString(R.string.OnBoarding_Caption_DataUsedSummary), usageStr, defaultColor, action, regular, regular));
            else
                headerText.setText(UiUtils.buildHighlightedText(resources.getString(R.string.OnBoarding_AddDataConsumed), resources.getString(R.string.OnBoarding_AlreadyConsumed), defaultColor, defaultColor, regular, semiBold));
        }
        else
        {
            if(!(Boolean)alreadyUsedContainer.getTag())
            {
                headerText.setText(UiUtils.buildHighlightedText(resources.getString(R.string.OnBoarding_Caption_DataUsedSummary), usageStr, defaultColor, action, regular, regular));

            }
            else
            {
                headerText.setText(UiUtils.buildHighlightedText(getResources().getString(R.string.OnBoarding_Caption_Set_Data_Description), getResources().getString(R.string.OnBoarding_SubString_AlreadyConsumed), defaultColor, defaultColor, regular, semiBold));
            }
        }


    }

    final void proceed()
    {
        LinearLayout headerTextContainer = (LinearLayout) contentView.findViewById(R.id.header_text_view_container);

        headerTextContainer.setEnabled(true);
        // Once this is set, handleContinue can proceed even for a plan that is not yet configured.
        consumedConfirmed = true;

        stepListener.moveTo(ContainerType.AlreadyUsed, planModeType);
    }

    // Proceeds when the coupling fragment is visible and the plan is configured or this step
    // was already confirmed; otherwise shows the coupling fragment.
    final void handleContinue()
    {
        IPlanConfig config = getPlanConfig(planModeType);

        // Saves only when the entry area is already shown. Otherwise the first call just reveals
        // it and starts plan setup.
        if(alreadyUsedContainer.getVisibility() == View.VISIBLE && (config.getIsConfigured() || consumedConfirmed))
        {
            saveUsageAdjustment(false);
            proceed();
        }
        else
        {
            // Perform the coupling fragment's presentation.
            UiUtils.animateVisibility(alreadyUsedContainer, View.VISIBLE);
            alreadyUsedContainer.setTag(true);
            stepListener.showPlanSetup(planModeType);
        }

        updateSummary();
    }

    /**
     * Updates the usage fields.
     * @param updateSavedParams If true, remembers the displayed text, value and unit.
     */
    public void updateUsageFields(boolean updateSavedParams)
    {
        // Uses the same sum and zero clamp as updateSummary, so the field and the caption agree.
        long adjusted = Math.max(0, getAdjustedUsage() + getArguments().getLong("ARG_CYCLE_USAGE"));

        // Determine the units selected.
        DataFormatter unit = DataFormatter.fromBytes(adjusted);
        // Any unit other than Mebibyte is shown as Gibibyte, so the field only ever offers these
        // two units.
        if(unit == DataFormatter.Mebibyte)
        {
            UiUtils.toggleSelection(mbButton, gbButton);
        }
        else
        {
            UiUtils.toggleSelection(gbButton, mbButton);
            unit = DataFormatter.Gibibyte;
        }

        // Format usage (no unit).
        String usageStr = DataFormatter.format(null, adjusted, unit, false);
        // The saved value lets an unchanged field be saved with the exact value, rather than one
        // re-parsed from the formatted text.
        if(updateSavedParams)
        {
            savedText = usageStr;
            savedUsage = adjusted;
            savedUnit = unit;
        }

        UiUtils.setInputText(editText, usageStr);
    }


    /**
     * Returns the adjusted amount for the current interval according to the configuration settings.
     */
    private long getAdjustedUsage()
    {
        IPlanConfig config = getPlanConfig(planModeType);
        long usageAdjustment;
        // The plan's effective adjustment is used until the user edits. After an edit, the raw
        // stored adjustment applies, unless a configured plan's adjustment has not expired.
        if (!userEdited || (config.getIsConfigured() && DateUtils.isWithinCurrentCycle(config, config.getUsageLimitAdjustmentDate())))
        {
            // The stored usage limit adjustment is only used once the user has edited the usage.
            usageAdjustment = config.getPlanAdjustmentValueAtTime(null);
        }
        else
        {
            usageAdjustment = config.getUsageLimitAdjustment();
        }

        return usageAdjustment;
    }

    private void updateSubmitButton(Editable s)
    {
        // Validation only runs for unconfigured plans, and its result is ignored here. The button
        // label is the same in every case.
        if(!getPlanConfig(planModeType).getIsConfigured())
        {
            UiUtils.isValidInput(s, true);
        }

        skipButton.setText(resources.getString(R.string._OnBoarding_Button_SetPlan_Title));
    }

    // Save the currently entered usage adjustment.
    // If shared, the adjustment date is moved to the boundary of the current interval.
    private void saveUsageAdjustment(boolean forceSave)
    {
        IPlanConfig config = getPlanConfig(planModeType);
        // Without an edit or a forced save, nothing is stored and no event is tracked.
        if (userEdited || forceSave)
        {
            if(getPlanConfig(planModeType).getIsRoaming())
            {
                trackEvent(LeanplumEventsEnum.EVENT_DATA_USE_ADJUSTED_ROAMING);
            }
            else
            {
                trackEvent(LeanplumEventsEnum.EVENT_DATA_USE_ADJUSTED_SHARED_INDIVIDUAL);
            }

            // Calculate usage
            Long usage = null;
            // An invalid entry leaves usage null, which resets the adjustment to zero below.
            if (UiUtils.isValidInput(editText.getText(), true))
            {
                // Determine the units.
                DataFormatter unit;
                if (((Boolean) mbButton.getTag()))
                    unit = DataFormatter.Mebibyte;
                else
                    unit = DataFormatter.Gibibyte;

                // If the text and the selected units match what was displayed, reuse the saved value
                // instead of re-parsing the string.
                if (editText.getText().toString().equals(savedText) && savedUnit == unit)
                {
                    usage = savedUsage;
                }
                else
                {
                    usage = DataFormatter.parse(editText.getText().toString(), unit);
                }
            }

            Date adjustDate = new Date();
            // A non-shared plan dates the adjustment now. A shared plan dates it to the start of
            // the current interval.
            if (config.getIsShared())
                adjustDate = DateUtils.getBoundary(adjustDate, config.getIntervalType(), config.getIntervalCount(), config.getStartDate(), BillingPeriodBoundary.StartBoundary);

            // Change the adjustment value if a new usage value has been entered by the user.
            if(usage != null)
            {
                // Stored as a difference from cycle usage, so adding the cycle usage back
                // reproduces the entered total. For example, 2 GB entered with 0.5 GB used stores
                // 1.5 GB. Entries below cycle usage store a negative value.
                config.setUsageLimitAdjustment(usage - getArguments().getLong("ARG_CYCLE_USAGE"));
            }
            else
            {
                config.setUsageLimitAdjustment(0L);
            }
            config.setUsageLimitAdjustmentDate(adjustDate);

            // Update the adjustment summary.
            updateSummary();
        }
    }

    /**
     * Exactly one of the button row and the entry field is visible: true shows the entry and hides
     * the buttons.
     */
    final void toggleEntry(boolean entryShown)
    {
        buttonContainer.setVisibility(entryShown ? View.GONE : View.VISIBLE);
        entryContainer.setVisibility(entryShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void completeStep()
    {
        // Completing the step follows the same path as tapping the header: the first call reveals
        // the entry, and later calls save and proceed.
        handleContinue();
    }

    @Override
    public PlanModeTypeEnum getPlanMode()
    {
        return planModeType;
    }
}
