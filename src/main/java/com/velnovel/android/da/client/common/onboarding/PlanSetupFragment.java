/*
 * Collects a plan's data limit (in MB or GB, or unlimited), whether it is recurring or prepaid,
 * and its renewal interval, and writes these into the plan config that the host activity
 * (stepListener) returns for planModeType. onAttach must bind stepListener before onCreateView,
 * which binds the views and snapshots the config into originalConfig; onViewCreated then lays out
 * the current navigator step and wires the controls. Pressing Next saves the values, slides the
 * center circle to the left, and when the slide ends reconciles the start date and configured flag
 * against the snapshot. Tapping the top container, or completeStep, slides the circle back to the
 * center so the values can be edited again.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.activity.OnBoardingActivity;
import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.data.PlanGroupTypeEnum;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.interfaces.IntervalSetter;
import com.velnovel.android.da.client.common.interfaces.OnBoardingView;
import com.velnovel.android.da.client.common.interfaces.PlanModeStep;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.daq.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment to Enter Data Limit & Interval
 */
public final class PlanSetupFragment extends BasePCStepFragment implements IntervalSetter, PlanModeStep {


    /**
     * Header area above the form. Its click handler returns to editing. It is disabled in
     * Step1SetDataLimit and when the circle returns to the center, and re-enabled when the Next
     * animation ends.
     */
    RelativeLayout topContainer;
    private TextView circleCenterView;
    private LinearLayout planTypeContainer;
    private LinearLayout enterDataContainer;
    private LinearLayout renewalPeriodContainer;
    private LinearLayout bottomContainer;
    private TextView circleLeftView;
    private IcomoonIconButton intervalButton;
    private CustomTypeFaceButton nextButton;
    /**
     * These form two exclusive pairs, recurring/prepaid and MB/GB. Each pair is wired by
     * setupToggleButtons, so selecting one deselects the other.
     */
    Button recurringButton, prePaidButton, mbButton;
    private Button gbButton;

    EditText dataLimitEdit;
    CheckBox unlimitedCheckBox;

    /**
     * Set by updateIntervalLabel from the config's interval type and count. It is read by the Next
     * handler to choose the count and type for non-shared recurring plans, so it must be set
     * before Next can be pressed.
     */
    IntervalOption intervalOption;
    private View rootView;
    /**
     * False until the first Next animation ends, then true for the fragment's lifetime. It decides
     * whether the start date is reconciled or only set for an untouched prepaid plan.
     */
    boolean configTouched;
    /**
     * Snapshot of the config as it was before the latest save. It is compared against the live
     * config to detect a change of recurrence, interval count or interval type.
     */
    IPlanConfig originalConfig;

    /**
     * planSettings is passed unchanged to setUsageData and updateUsageData so the host knows this
     * step edits the limit.
     */
    public PlanSetupFragment() {
        planSettings = ContainerType.Limit;
    }

    /**
     * The mode travels as a parcelable argument because fragments can be re-created by the
     * framework; onCreateView reads it back under the same key.
     */
    public static PlanSetupFragment newInstance(PlanModeTypeEnum planModeType) {
        PlanSetupFragment fragment = new PlanSetupFragment();
        final Bundle args = new Bundle();
        args.putParcelable(PLAN_MODE_TYPE_ARG, planModeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.onboarding_set_data, container, false);

        context = getActivity();

        // A saved state bundle, when present, takes precedence over the creation arguments as the
        // source of the plan mode.
        if (savedInstanceState != null) {
            planModeType = savedInstanceState.getParcelable(PLAN_MODE_TYPE_ARG);

        } else {
            planModeType = getArguments().getParcelable(PLAN_MODE_TYPE_ARG);
        }

        // A copy, so later edits to the live config made by this fragment do not also change the
        // snapshot used for comparison in the Next animation.
        originalConfig = stepListener.getPlanConfig(planModeType).copy();

        bottomContainer = (LinearLayout) rootView.findViewById(R.id.bottom_container);
        planTypeContainer = (LinearLayout) rootView.findViewById(R.id.plan_type_container);
        enterDataContainer = (LinearLayout) rootView.findViewById(R.id.enter_data_container);
        nextButton = (CustomTypeFaceButton) rootView.findViewById(R.id.button);

        recurringButton = (Button) rootView.findViewById(R.id.recurring_button);
        prePaidButton = (Button) rootView.findViewById(R.id.pre_paid_button);
        mbButton = (Button) rootView.findViewById(R.id.mb_button);
        gbButton = (Button) rootView.findViewById(R.id.gb_button);
        dataLimitEdit = (EditText) rootView.findViewById(R.id.edit_text);
        unlimitedCheckBox = (CheckBox) rootView.findViewById(com.zendesk.sdk.R.id.checkbox);
        intervalButton = (IcomoonIconButton) rootView.findViewById(R.id.renewal_button);
        renewalPeriodContainer = (LinearLayout) rootView.findViewById(R.id.data_renewal_period_container);
        topContainer = (RelativeLayout) rootView.findViewById(R.id.top_container);

        // Tints the edit field's underline with the theme highlight color; SRC_ATOP keeps the
        // drawable's shape and replaces its color.
        dataLimitEdit.getBackground().setColorFilter(resolveThemeAttribute(R.attr.color_text_highlight), PorterDuff.Mode.SRC_ATOP);

        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both circles start hidden; applyStepLayout just below makes the right one visible for
        // the current step.
        getCircleCenterView().setVisibility(View.INVISIBLE);
        getCircleLeftView().setVisibility(View.INVISIBLE);

        // Only once the header circle labels are set can updateHeaderText and the step layout
        // reflect the config.
        UiUtils.setupRootLayout((LinearLayout)rootView.findViewById(R.id.root));

        updateLabels();

        applyStepLayout();

        updateHeaderText(stepListener.getPlanConfig(planModeType));

        topContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Returning to edit is allowed only while setup is not complete, outside the
                // plan-picking step, and only when checkPrerequisite reports false for this
                // fragment.
                if (!stepListener.isSetupComplete()) {
                    if (stepListener.getNavigator() != OnBoardingActivity.OnBoardingStep.Step0PickMobilePlan) {
                        if (!stepListener.checkPrerequisite(PlanSetupFragment.this)) {
                            animateCircleToCenter();
                        }
                    }
                }
            }
        });

        UiUtils.ensureInitialized();

        // A zero delay still defers the selection to a later pass of the main looper, after the
        // current view setup finishes. It selects recurring or prepaid from the config without
        // touching the other button.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (stepListener.getPlanConfig(planModeType).getIsRecurring()) {
                            recurringButton.setSelected(true);
                        } else {
                            prePaidButton.setSelected(true);
                        }
                    }
                },
                0);

        // setupIntervalMenu must precede updateIntervalLabel, because the label update writes into
        // intervalButton and sets intervalOption. updateDataLimitField preselects GB for an empty
        // field before the MB/GB pair gets its listener.
        setupToggleButtons(recurringButton, prePaidButton);
        setupIntervalMenu();
        updateIntervalLabel();
        updateDataLimitField();
        setupToggleButtons(mbButton, gbButton);

        UiUtils.setupNumericInput(dataLimitEdit);
        UiUtils.setupInputListener(dataLimitEdit);

        // Only afterTextChanged does work: each edit re-evaluates whether Next may be enabled.
        dataLimitEdit.addTextChangedListener(new TextWatcher() {
            public void
            beforeTextChanged(final CharSequence s, final int start, final int count,
                              final int after) {

            }

            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            public void afterTextChanged(final Editable s) {
                updateNextButtonState(s);
            }
        });

        // A configured plan with a negative usage limit is unlimited, so the box starts checked
        // and the number and unit controls start dimmed and disabled.
        if ((stepListener.getPlanConfig(planModeType).getIsConfigured()) && (stepListener.getPlanConfig(planModeType).getUsageLimit() < 0)) {
            unlimitedCheckBox.setChecked(true);
            setDataLimitEnabled(false);
        }

        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.checkbox_delegate);
        TextView tv = (TextView) rootView.findViewById(R.id.unlimited_text);

        // Clicks on the row and the label toggle the box by hand. The new checked state is then
        // used both to enable Next and, inverted, to enable the limit controls.
        final View.OnClickListener unlimitedCheckListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!stepListener.isSetupComplete()) {
                    unlimitedCheckBox.setChecked(!unlimitedCheckBox.isChecked());
                    updateNextButtonState(dataLimitEdit.getText());
                    setDataLimitEnabled(!unlimitedCheckBox.isChecked());
                }
            }
        };

        ll.setOnClickListener(unlimitedCheckListener);
        tv.setOnClickListener(unlimitedCheckListener);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!stepListener.isSetupComplete()) {
                    final IPlanConfig planConfig = stepListener.getPlanConfig(planModeType);

                    // Captured before the limit is overwritten so a change can be detected for
                    // shared plans.
                    long originalUsageLimit = planConfig.getUsageLimit();
                    long newUsageLimit;

                    if (!unlimitedCheckBox.isChecked()) {
                        // The unit defaults to GiB unless MB is selected. An empty field is parsed
                        // as "0", so parse receives a number string rather than an empty one.
                        DataFormatter dataLimitFormat = DataFormatter.Gibibyte;
                        if (mbButton.isSelected()) {
                            dataLimitFormat = DataFormatter.Mebibyte;
                        }

                        String textBoxValue = UiUtils.getNumericText(dataLimitEdit.getText());
                        newUsageLimit = DataFormatter.parse((textBoxValue.length() == 0 ? "0" : textBoxValue), dataLimitFormat);
                    } else {
                        newUsageLimit = -1;    // UsageLimit of < 0 == unlimited, but we use -1 as a convention here
                    }
                    planConfig.setUsageLimit(newUsageLimit);

                    // The range check is asked only for shared plans whose limit actually changed.
                    if (planConfig.getIsShared() && (originalUsageLimit != planConfig.getUsageLimit())) {
                        stepListener.isInRange(originalUsageLimit, planConfig.getUsageLimit());
                    }

                    // Re-renders the field from the saved bytes, picking the unit from the stored
                    // value, so the text reflects what was stored rather than what was typed.
                    updateDataLimitField();

                    if (planConfig.getIsShared()) {
                        // Shared plans are always 1 month recurring plans
                        planConfig.setIsRecurring(true);
                    } else {
                        planConfig.setIsRecurring(recurringButton.isSelected());
                    }

                    // Prepaid plans get a Daily type only on first configuration, and a configured
                    // prepaid plan keeps its type. Recurring non-shared plans map intervalOption,
                    // for example Day30 to count 30 with Daily. Shared plans are fixed at 1
                    // Monthly.
                    if (!planConfig.getIsRecurring()) {
                        if (!planConfig.getIsConfigured()) {
                            planConfig.setIntervalType(IntervalTypeEnum.Daily);
                        }
                    } else if (!planConfig.getIsShared()) {

                        switch (intervalOption) {
                            case Day:
                                planConfig.setIntervalCount(1);
                                planConfig.setIntervalType(IntervalTypeEnum.Daily);
                                break;

                            case Week:
                                planConfig.setIntervalCount(1);
                                planConfig.setIntervalType(IntervalTypeEnum.Weekly);
                                break;

                            case Day30:
                                planConfig.setIntervalCount(30);
                                planConfig.setIntervalType(IntervalTypeEnum.Daily);
                                break;

                            case Month:
                                planConfig.setIntervalCount(1);
                                planConfig.setIntervalType(IntervalTypeEnum.Monthly);
                                break;
                        }
                    } else {
                        planConfig.setIntervalCount(1);
                        planConfig.setIntervalType(IntervalTypeEnum.Monthly);
                    }

                    // The step advances here and again in onAnimationEnd below, so the host sees
                    // two step changes per Next press.
                    stepListener.showNextStep();

                    // The circle slides horizontally to the root's horizontal padding while
                    // keeping its current y. For example, a center at x=400 with 32px padding
                    // translates by -368 and 0.
                    final View centerView = getCircleCenterView();
                    final TextView leftView = getCircleLeftView();

                    // Compensate for horizontal padding
                    int[] screenLocCenter = new int[2];
                    centerView.getLocationOnScreen(screenLocCenter);
                    final int endX = resources.getDimensionPixelSize(R.dimen.root_horizontal_padding);
                    final int endY = screenLocCenter[1];

                    final TranslateAnimation animation = new TranslateAnimation(
                            0, endX - screenLocCenter[0],
                            0, endY - screenLocCenter[1]);
                    animation.setDuration(500L);
                    // fillAfter holds the circle at its end point until clearAnimation runs in
                    // onAnimationEnd, where it is hidden and replaced by the left circle.
                    animation.setFillAfter(true);
                    animation.setInterpolator(ACCELERATE_INTERPOLATOR);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            centerView.clearAnimation();
                            centerView.setVisibility(View.GONE);
                            leftView.setVisibility(View.VISIBLE);

                            // When the plan was touched or is configured and either snapshot or
                            // live config is recurring, any change of recurrence, count or type
                            // gets a new start date. When both are prepaid, the flag set below
                            // keeps the old snapshot instead of refreshing it.
                            boolean dateSet = false;
                            boolean originalConfigCopied = false;
                            if (configTouched || stepListener.getPlanConfig(planModeType).getIsConfigured()) {
                                if (originalConfig.getIsRecurring() || stepListener.getPlanConfig(planModeType).getIsRecurring()) {
                                    if (originalConfig.getIsRecurring() != stepListener.getPlanConfig(planModeType).getIsRecurring() ||
                                            originalConfig.getIntervalCount() != stepListener.getPlanConfig(planModeType).getIntervalCount() ||
                                            originalConfig.getIntervalType() != stepListener.getPlanConfig(planModeType).getIntervalType()) {
                                        updateStartDate();
                                        dateSet = true;
                                    }
                                } else {
                                    originalConfigCopied = true;
                                }
                            }

                            // Refreshing the snapshot here means the next Next press compares
                            // against the values just saved.
                            if (!originalConfigCopied) {
                                originalConfig = stepListener.getPlanConfig(planModeType).copy();
                            }

                            // After an interval change, a plan that is now prepaid starts today at
                            // the default interval count. The plan is then marked unconfigured and
                            // its details screen is shown.
                            if (dateSet) {
                                if (!stepListener.getPlanConfig(planModeType).getIsRecurring()) {
                                    Calendar calendar = Calendar.getInstance();
                                    DateUtils.normalize(calendar);
                                    stepListener.getPlanConfig(planModeType).setStartDate(calendar.getTime());
                                    stepListener.getPlanConfig(planModeType).setIntervalCount(OnBoardingActivity.DEFAULT_INTERVAL_COUNT);
                                }

                                stepListener.getPlanConfig(planModeType).setIsConfigured(false);

                                stepListener.showPlanDetails(planModeType);
                            } else if (!stepListener.getPlanConfig(planModeType).getIsConfigured() && !stepListener.getPlanConfig(planModeType).getIsRecurring() && !configTouched) {
                                updateStartDate();
                            }

                            // Re-enables the header tap that brings the form back, and marks the
                            // config as touched for later passes.
                            topContainer.setEnabled(true);
                            configTouched = true;
                            stepListener.updateUsageData(planSettings, planModeType);

                            stepListener.showNextStep();
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }
                    });

                    centerView.startAnimation(animation);

                }
            }
        });
        nextButton.setEnabled((dataLimitEdit.length() <= 0) || !unlimitedCheckBox.isChecked());

        // A configured plan shows the set-plan label on the button; a new plan shows Next.
        if (stepListener.getPlanConfig(planModeType).getIsConfigured()) {
            nextButton.setText(resources.getString(R.string._OnBoarding_Button_SetPlan_Title));
        } else {
            nextButton.setText(resources.getString(R.string.Next));
        }

        updateNextButtonState(dataLimitEdit.getText());
        // A new plan gets a start date matching its default interval before the user changes
        // anything.
        if (!stepListener.getPlanConfig(planModeType).getIsConfigured()) {
            updateStartDate();
        }
    }

    /**
     * A host that does not implement OnBoardingView leaves stepListener null, which makes
     * applyStepLayout throw IllegalArgumentException during onViewCreated.
     */
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            stepListener = (OnBoardingView) activity;
        } catch (final ClassCastException ce) {
            stepListener = null;
        }
    }

    /**
     * Picks a description by recurrence, interval type, interval count and mobile versus roaming.
     * Daily with any count other than 1 uses the 30-day text. Prepaid plans whose expiration date
     * is before now get the expired suffix. The limit, or the unlimited label for a negative
     * limit, is passed as the highlighted part in semi-bold, with the rest in light weight, both
     * in the header's current color.
     */
    public final void updateHeaderText(final IPlanConfig planConfig) {
        final TextView header = (TextView) rootView.findViewById(R.id.header_text_view);
        final int color = header.getCurrentTextColor();
        final Typeface face = FontLoader.getTypeface(getActivity(), FontWeight.Light);
        final Typeface boldFace = FontLoader.getTypeface(getActivity(), FontWeight.SemiBold);

        String str = "";
        boolean mobile = (planConfig.getPlanModeType() == PlanModeTypeEnum.Mobile);

        if (planConfig.getIsRecurring()) {
            switch (planConfig.getIntervalType()) {
                case Daily:
                    if (planConfig.getIntervalCount() == 1) {
                        if (mobile) {
                            str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileDaily);
                        } else {
                            str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingDaily);
                        }
                    } else {
                        if (mobile) {
                            str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobile30Day);
                        } else {
                            str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoaming30Day);
                        }
                    }
                    break;
                case Weekly:
                    if (mobile) {
                        str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileWeekly);
                    } else {
                        str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingWeekly);
                    }
                    break;
                default:
                    if (mobile) {
                        // Only a CreateShared group gets the shared join text; Individual and
                        // every other group use the monthly mobile description.
                        if (stepListener.getSummaryDataItem() == PlanGroupTypeEnum.Individual) {
                            str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileMonthly);
                        } else if (stepListener.getSummaryDataItem() == PlanGroupTypeEnum.CreateShared) {
                            str = getString(R.string.OnBoarding_Shared_JoinPlan);
                        } else {
                            str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileMonthly);
                        }
                    } else {
                        str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingMonthly);
                    }
                    break;
            }
        } else {
            if (mobile) {
                str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobilePrepaid);
            } else {
                str = getResources().getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingPrepaid);
            }

            boolean isExpiredPlan = false;
            if (planConfig != null) {
                final Date t = new Date();
                final Date expirationDate = planConfig.getExpirationDate();
                if (expirationDate != null) {
                    isExpiredPlan = (expirationDate.compareTo(t) < 0);
                }
            }

            if (isExpiredPlan) {
                str = str + " - "
                        + getResources().getString(R.string.Plan_Summary_Expired_Exclamation);
            }
        }

        header.setText(UiUtils
                .buildHighlightedText(str,
                        (planConfig.getUsageLimit() < 0
                                ? getResources().getString(R.string.PlanConfigScreen_Unlimited)
                                : DataFormatter.format(getActivity(), planConfig.getUsageLimit())),
                        color, color, face, boldFace));
    }

    /**
     * INVISIBLE rather than GONE keeps the text container's space in the layout, so hiding it does
     * not shift the circles.
     */
    private void setTextContainerVisible(final boolean visible) {
        if (rootView != null) {
            final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.text_container);
            if (visible) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Configures visibility per navigator step. Step0 hides the form and both circles. Step1 shows
     * the center circle and the form, with containers depending on the plan group. Steps 2 and 3
     * show the left circle and text on the activity background. Any other step returns without
     * changes. It throws when no listener is attached.
     */
    public final void applyStepLayout() {
        if (stepListener == null) {
            throw new IllegalArgumentException("mCallback is null!");
        }

        boolean selectPlanMode = false;

        switch (stepListener.getNavigator()) {
            case Step0PickMobilePlan:
                stepListener.trackEvent(LeanplumEventsEnum.EVENT_SCREEN_SELECT_PLAN_TYPE);
                setTextContainerVisible(false);
                getCircleCenterView().setVisibility(View.INVISIBLE);
                getCircleLeftView().setVisibility(View.INVISIBLE);
                bottomContainer.setVisibility(View.GONE);

                animateTransitions = false;
                topContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                break;
            case Step1SetDataLimit:
                selectPlanMode = false;
                setTextContainerVisible(false);
                getCircleCenterView().setVisibility(View.VISIBLE);
                getCircleLeftView().setVisibility(View.INVISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                topContainer.setEnabled(false);

                // Mobile plans vary by group: Individual shows type, data and, for recurring plans
                // only, the renewal row. CreateShared shows only the data entry. JoinShared shows
                // none of them and hides Next. Roaming plans keep the layout's own visibility.
                if (stepListener.getPlanConfig(planModeType).getPlanModeType() == PlanModeTypeEnum.Mobile) {
                    switch (stepListener.getSummaryDataItem()) {
                        case Individual:
                            stepListener.trackEvent(LeanplumEventsEnum.EVENT_SCREEN_SET_MOBILE_PLAN);

                            selectPlanMode = true;
                            planTypeContainer.setVisibility(View.VISIBLE);
                            enterDataContainer.setVisibility(View.VISIBLE);

                            if (stepListener.getPlanConfig(planModeType).getIsRecurring()) {
                                recurringButton.setSelected(true);
                                renewalPeriodContainer.setVisibility(View.VISIBLE);
                            } else {
                                prePaidButton.setSelected(true);
                                renewalPeriodContainer.setVisibility(View.GONE);
                            }
                            break;
                        case CreateShared:
                            stepListener.trackEvent(LeanplumEventsEnum.EVENT_SCREEN_SET_SHARED_PLAN);

                            selectPlanMode = true;
                            planTypeContainer.setVisibility(View.GONE);
                            enterDataContainer.setVisibility(View.VISIBLE);
                            renewalPeriodContainer.setVisibility(View.GONE);

                            break;
                        case JoinShared:
                            selectPlanMode = false;
                            planTypeContainer.setVisibility(View.GONE);
                            enterDataContainer.setVisibility(View.GONE);
                            renewalPeriodContainer.setVisibility(View.GONE);
                            break;
                        default:
                            selectPlanMode = true;
                            break;
                    }
                } else {
                    selectPlanMode = true;
                }

                // Without an editable section there is nothing to submit, so the Next button is
                // removed.
                if (!selectPlanMode) {
                    nextButton.setVisibility(View.GONE);
                }

                animateTransitions = true;
                topContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                break;
            case Step2SetRecurrence:
            case Step3SetAlreadyUsed:
                setTextContainerVisible(true);
                getCircleCenterView().setVisibility(View.INVISIBLE);
                getCircleLeftView().setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.GONE);

                animateTransitions = false;
                topContainer.setBackgroundColor(resolveThemeAttribute(R.attr.activity_background));

                break;
            default:
                return;
        }
    }

    /**
     * Sets the center circle's text and the left circle's icon. Roaming has its own pair; mobile
     * is chosen by plan group, and unknown groups fall back to the JoinShared pair.
     */
    public final void updateLabels() {

        int labelStringId;
        int labelIconId;

        if (planModeType == PlanModeTypeEnum.Roaming) {
            labelStringId = R.string.ic_plan_create_roaming;
            labelIconId = R.string.ic_roaming;
        } else {
            switch (stepListener.getSummaryDataItem()) {
                case Individual:
                    labelStringId = R.string.ic_plan_create_individual;
                    labelIconId = R.string.ic_mobile;

                    break;
                case CreateShared:
                    labelStringId = R.string.ic_plan_create_shared;
                    labelIconId = R.string.ic_shared;

                    break;
                case JoinShared:
                    labelStringId = R.string.ic_plan_join_shared;
                    labelIconId = R.string.ic_shared;

                    break;
                default:
                    labelStringId = R.string.ic_plan_join_shared;
                    labelIconId = R.string.ic_shared;

                    break;
            }
        }

        getCircleCenterView().setText(labelStringId);
        getCircleLeftView().setText(labelIconId);
    }

    /**
     * Looked up once from rootView and cached, so rootView must already be inflated; the same
     * holds for getCircleLeftView.
     */
    public final TextView getCircleCenterView() {
        if (circleCenterView == null) {
            circleCenterView = (TextView) rootView.findViewById(R.id.circle_target_center);
        }

        return circleCenterView;
    }

    final TextView getCircleLeftView() {
        if (circleLeftView == null) {
            circleLeftView = (TextView) rootView.findViewById(R.id.circle_target_left);
        }

        return circleLeftView;
    }

    /**
     * Runs only when the center circle is hidden, that is after Next moved it left. The left
     * circle slides to the horizontal center, computed from the center circle's width: a 1080px
     * root and 200px circle give x=440. When it ends, the center circle reappears, usage data is
     * set, and the header tap is disabled.
     */
    public final void animateCircleToCenter() {
        if (getCircleCenterView().getVisibility() != View.VISIBLE) {
            // The step advances before the slide starts and again when it ends, mirroring the Next
            // animation.
            stepListener.showNextStep();

            setTextContainerVisible(false);
            final int width = rootView.getMeasuredWidth();

            final View leftView = getCircleLeftView();
            final View centerView = getCircleCenterView();

            int[] screenLocLeft = new int[2];
            leftView.getLocationOnScreen(screenLocLeft);
            final int relStartXLeft = width / 2 - centerView.getMeasuredWidth() / 2;
            final int relStartYLeft = screenLocLeft[1];

            final TranslateAnimation animationLeft = new TranslateAnimation(
                    0, relStartXLeft - screenLocLeft[0],
                    0, relStartYLeft - screenLocLeft[1]);
            animationLeft.setDuration(500L);
            animationLeft.setFillAfter(true);
            animationLeft.setInterpolator(ACCELERATE_INTERPOLATOR);

            animationLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    leftView.clearAnimation();
                    leftView.setVisibility(View.GONE);
                    getCircleCenterView().setVisibility(View.VISIBLE);

                    stepListener.setUsageData(planSettings, planModeType);
                    stepListener.showNextStep();
                    topContainer.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });

            leftView.startAnimation(animationLeft);
        }
    }

    /**
     * Makes two buttons mutually exclusive while setup is not complete. Only the recurring/prepaid
     * pair also shows or hides the renewal row; the MB/GB pair changes selection alone.
     */
    private void setupToggleButtons(final Button b1, final Button b2) {
        b1.setEnabled(true);
        b2.setEnabled(true);

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!stepListener.isSetupComplete()) {
                    Button selectedButton = (Button) v;
                    Button alternateButton = (v == b1) ? b2 : b1;
                    selectedButton.setSelected(true);
                    alternateButton.setSelected(false);
                    if (selectedButton == prePaidButton) {
                        renewalPeriodContainer.setVisibility(View.GONE);
                    } else if (selectedButton == recurringButton) {
                        renewalPeriodContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        b1.setOnClickListener(onClickListener);
        b2.setOnClickListener(onClickListener);
    }

    /**
     * Each string resource id serves both as the menu item id and as its title, with order 0 to 3
     * following the array. A chosen item maps to a count and type: Daily to 1 Daily, 30 days to 30
     * Daily, Weekly to 7 Weekly, and anything else to Monthly with count -1.
     */
    private void setupIntervalMenu() {
        final int[] IDS = {
                R.string.OnBoarding_Selector_Daily,
                R.string.OnBoarding_Selector_Weekly,
                R.string.OnBoarding_Selector_30Days,
                R.string.OnBoarding_Selector_Monthly};

        final PopupMenu popup = new PopupMenu(getActivity(), intervalButton);

        int stableId = 0;
        for (final int id : IDS) {
            popup.getMenu().add(0, id, stableId++, id);
        }

        final PlanSetupFragment fragment = this;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int value;
                IntervalTypeEnum intervalType;

                switch (item.getItemId()) {
                    case R.string.OnBoarding_Selector_Daily:
                        value = 1;
                        intervalType = IntervalTypeEnum.Daily;
                        break;
                    case R.string.OnBoarding_Selector_30Days:
                        value = 30;
                        intervalType = IntervalTypeEnum.Daily;
                        break;
                    case R.string.OnBoarding_Selector_Weekly:
                        value = 7;
                        intervalType = IntervalTypeEnum.Weekly;
                        break;
                    default:
                        value = -1;
                        intervalType = IntervalTypeEnum.Monthly;
                        break;
                }

                // The button shows the picked title directly; setInterval then stores the choice
                // and resets the label from the config.
                intervalButton.setText((String) item.getTitle());

                ((IntervalSetter) fragment).setInterval(value, intervalType);

                return true;
            }
        });

        intervalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!stepListener.isSetupComplete()) {
                    // The menu opens only while the form's bottom container is visible, which
                    // applyStepLayout limits to Step1SetDataLimit.
                    if (bottomContainer.getVisibility() == View.VISIBLE) {
                        popup.show();
                    }
                }
            }
        });
    }


    /**
     * The config is written first because updateStartDate and updateIntervalLabel both read the
     * new interval from it.
     */
    @Override
    public final void setInterval(final int value, final IntervalTypeEnum intervalType) {
        stepListener.getPlanConfig(planModeType).setIntervalCount(value);
        stepListener.getPlanConfig(planModeType).setIntervalType(intervalType);

        updateStartDate();

        updateIntervalLabel();
    }

    /**
     * Maps the config back to a picker option and label. Monthly and any unlisted type give Month,
     * and Weekly gives Week whatever its count. Daily gives Day for count 1 and Day30 for any
     * other count, so 2 Daily shows as 30 days.
     */
    private void updateIntervalLabel() {
        int intervalLabel;
        switch (stepListener.getPlanConfig(planModeType).getIntervalType()) {
            case Monthly:
                intervalOption = IntervalOption.Month;
                intervalLabel = R.string.OnBoarding_Selector_Monthly;
                break;
            case Weekly:
                intervalOption = IntervalOption.Week;
                intervalLabel = R.string.OnBoarding_Selector_Weekly;
                break;
            case Daily:
                if (stepListener.getPlanConfig(planModeType).getIntervalCount() == 1) {
                    intervalOption = IntervalOption.Day;
                    intervalLabel = R.string.OnBoarding_Selector_Daily;
                } else {
                    intervalOption = IntervalOption.Day30;
                    intervalLabel = R.string.OnBoarding_Selector_30Days;
                }
                break;
            default:
                intervalOption = IntervalOption.Month;
                intervalLabel = R.string.OnBoarding_Selector_Monthly;
                break;

        }
        intervalButton.setText(resources.getString(intervalLabel));
    }

    /**
     * For an unconfigured plan or one marked -1, the typed text is kept and GB is preselected only
     * when the field is empty. Otherwise the unit is chosen from the stored byte count, and the
     * field is rewritten in that unit with the matching unit button selected.
     */
    final void updateDataLimitField() {

        String dataLimitString = dataLimitEdit.getText().toString();

        final IPlanConfig planConfig = stepListener.getPlanConfig(planModeType);
        long usageLimit = planConfig.getUsageLimit();

        if (!planConfig.getIsConfigured() || (usageLimit == -1)) {
            if (TextUtils.isEmpty(dataLimitString)) {
                gbButton.setSelected(true);
            }
        } else {
            DataFormatter displayUnit = DataFormatter.fromBytes(usageLimit);

            switch (displayUnit) {
                case Mebibyte:
                    gbButton.setSelected(false);
                    mbButton.setSelected(true);
                    break;

                case Gibibyte:
                default:
                    gbButton.setSelected(true);
                    mbButton.setSelected(false);
                    break;
            }

            dataLimitString = DataFormatter.format(null, usageLimit, displayUnit, false);
        }

        UiUtils.setInputText(dataLimitEdit, dataLimitString);
    }

    /**
     * Dims the number field and unit buttons to a quarter opacity and disables them while
     * unlimited is checked, and restores full opacity otherwise.
     */
    final void setDataLimitEnabled(final boolean enabled) {
        float alphaValue = (enabled ? 1.0f : .25f);
        dataLimitEdit.setAlpha(alphaValue);
        mbButton.setAlpha(alphaValue);
        gbButton.setAlpha(alphaValue);

        mbButton.setEnabled(enabled);
        gbButton.setEnabled(enabled);

        dataLimitEdit.setEnabled(enabled);
    }

    /**
     * Starts from the calendar BaseDaySelectorFragment gives for day 1. Recurring plans normalize
     * it by interval: Monthly and Weekly use their own normalizers, and 1-day Daily only clears
     * the time. Multi-day Daily and prepaid plans start from now, normalized, and unlisted types
     * keep the calendar unchanged.
     */
    final void updateStartDate() {
        Calendar calendar = BaseDaySelectorFragment.getDayCalendar(1);

        if (stepListener.getPlanConfig(planModeType).getIsRecurring()) {
            switch (stepListener.getPlanConfig(planModeType).getIntervalType()) {
                case Monthly:
                    DateUtils.normalize(calendar);
                    break;
                case Weekly:
                    DateUtils.normalizeWeekly(calendar);
                    break;
                case Daily:
                    if (stepListener.getPlanConfig(planModeType).getIntervalCount() == 1) {
                        DateUtils.clearTime(calendar);
                    } else {
                        calendar = Calendar.getInstance();
                        DateUtils.normalize(calendar);
                    }
                    break;

                default:
                    break;
            }
        } else {
            calendar = Calendar.getInstance();
            DateUtils.normalize(calendar);
        }

        stepListener.getPlanConfig(planModeType).setStartDate(calendar.getTime());
    }

    /**
     * A checked unlimited box enables Next even when the text fails validation.
     */
    private void updateNextButtonState(final Editable s) {
        boolean isEnabled = UiUtils.isValidInput(s, false);
        isEnabled = unlimitedCheckBox.isChecked() ? true : isEnabled;
        nextButton.setEnabled(isEnabled);
    }

    /**
     * Lets the host return to editing through the same slide the header tap uses, without the
     * tap's setup and prerequisite checks.
     */
    @Override
    public final void completeStep() {
        animateCircleToCenter();
    }

    @Override
    public final PlanModeTypeEnum getPlanMode() {
        return planModeType;
    }

    /**
     * The four renewal choices the picker offers. Day30 is stored as 30 Daily rather than as a
     * type of its own.
     */
    public enum IntervalOption {
        Day,
        Week,
        Day30,
        Month
    }
}
