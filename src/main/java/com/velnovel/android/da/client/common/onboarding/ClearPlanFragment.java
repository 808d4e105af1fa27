/*
 * Onboarding step with two rows. An options row advances the flow, and a clear row either clears
 * the plan or leaves a shared group. The plan type comes from the arguments, or from saved state
 * on recreation. Hide flags are written into the same arguments bundle by the setters and applied
 * when the view is created. stepListener, from the base class, supplies the onboarding mode and
 * plan configs and receives onStepCompleted and onClearPlan.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.activity.OnBoardingActivity.OnBoardingMode;
import com.velnovel.android.da.client.common.activity.OnBoardingActivity.SharedPlanAction;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.interfaces.PlanModeStep;
import com.velnovel.android.da.client.common.view.CustomTextView;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

public final class ClearPlanFragment extends BasePCStepFragment implements PlanModeStep {

    private LinearLayout additionalOptions;
    private LinearLayout clearSettings;
    /**
     * Chosen in onViewCreated and passed to onClearPlan on tap. It becomes LeaveGroup only in
     * AllPlans mode for a shared Mobile plan.
     */
    SharedPlanAction clearAction;

    /**
     * @return Create a new instance of this fragment using supplied
     *         configuration.
     */
    public static ClearPlanFragment newInstance(PlanModeTypeEnum planModeType) {
        // The setters later write into this bundle, so instances need arguments, as this factory
        // provides.
        ClearPlanFragment fragment = new ClearPlanFragment();
        Bundle b = new Bundle();
        b.putParcelable(BasePCStepFragment.PLAN_MODE_TYPE_ARG, planModeType);
        fragment.setArguments(b);

        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.onboarding_clear_plan, container, false);

        // On recreation the type is read from savedInstanceState under the same key instead of
        // from the arguments.
        if (savedInstanceState == null) {
            planModeType = getArguments().getParcelable(BasePCStepFragment.PLAN_MODE_TYPE_ARG);
        }
        else {
            planModeType = savedInstanceState.getParcelable(BasePCStepFragment.PLAN_MODE_TYPE_ARG);
        }

        additionalOptions = (LinearLayout) contentView.findViewById(R.id.additional_options);
        clearSettings = (LinearLayout) contentView.findViewById(R.id.clear_container);
        return contentView;

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both flags default to false, so a row stays visible unless a setter hid it beforehand.
        if (getArguments().getBoolean("HIDE_ADDITIONAL_OPTIONS", false))
            additionalOptions.setVisibility(View.GONE);
        else
            additionalOptions.setVisibility(View.VISIBLE);

        if (getArguments().getBoolean("HIDE_CLEAR_PLAN_SETTINGS", false))
            clearSettings.setVisibility(View.GONE);
        else
            clearSettings.setVisibility(View.VISIBLE);

        UiUtils.ensureInitialized();

        additionalOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The options row completes the step only when checkPrerequisite returns false.
                if (!stepListener.checkPrerequisite(ClearPlanFragment.this))
                    stepListener.onStepCompleted(planModeType);
            }
        });

        CustomTextView clearActionString = (CustomTextView) contentView.findViewById(R.id.touch_to_clear);
        String toClearString = resources.getString(R.string.PlanConfigScreen_Button_ClearPlan);
        clearAction = SharedPlanAction.ClearPlan;

        // Outside AllPlans mode, or for a non-Mobile config, the ClearPlan default set above
        // stands.
        if (OnBoardingMode.AllPlans == stepListener.getOnBoardingMode() && stepListener.getPlanConfig(planModeType).getPlanModeType() == PlanModeTypeEnum.Mobile) {
            if (stepListener.getPlanConfig(planModeType).getIsShared()) {
                clearAction = SharedPlanAction.LeaveGroup;
                toClearString = resources.getString(R.string.SharePlan_Button_LeaveSharedPlan);

            }
            else if ((planModeType != PlanModeTypeEnum.Roaming) && (!UiUtils.checkPlanConfig(stepListener.getPlanConfig(planModeType)))) {
                // At this point clearAction is still ClearPlan and the config check failed, so
                // this disables the clear row.
                updateStepState();
                clearAction = SharedPlanAction.ClearPlan;
                toClearString = resources.getString(R.string.PlanConfigScreen_Button_ClearPlan);
            }
            else {
                clearAction = SharedPlanAction.ClearPlan;
                toClearString = resources.getString(R.string.PlanConfigScreen_Button_ClearPlan);
            }
        }
        clearActionString.setText(toClearString);

        clearSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads clearAction at tap time, so the value settled in onViewCreated is used.
                stepListener.onClearPlan(clearAction, planModeType);
            }
        });

        UiUtils.ensureInitialized();
        // Sets the clear row's enabled state for the final clearAction.
        updateStepState();

        // For LeaveGroup: if the options row is hidden, the whole clear_plan_id block is hidden;
        // otherwise only the clear row is hidden.
        if (!clearAction.equals(SharedPlanAction.ClearPlan)) {
            if (additionalOptions.getVisibility() == View.GONE)
                ((LinearLayout) contentView.findViewById(R.id.clear_plan_id)).setVisibility(View.GONE);
            else {
                clearSettings.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The clear row takes taps only while there is something to clear: a configured plan, or a
     * shared group to leave.
     */
    private void updateStepState() {
        clearSettings.setEnabled((clearAction == SharedPlanAction.LeaveGroup)
                || UiUtils.checkPlanConfig(stepListener.getPlanConfig(planModeType)));
    }

    public final void setAdditionalOptionsHidden(boolean hidden) {
        // Takes effect on the next onViewCreated, and needs the arguments bundle that newInstance
        // sets.
        getArguments().putBoolean("HIDE_ADDITIONAL_OPTIONS", hidden);
    }

    public final void setClearSettingsHidden(boolean hidden) {
        getArguments().putBoolean("HIDE_CLEAR_PLAN_SETTINGS", hidden);
    }

    @Override
    public final void completeStep() {
        // Reports completion the same way an options-row tap does.
        stepListener.onStepCompleted(planModeType);
    }

    @Override
    public final PlanModeTypeEnum getPlanMode() {
        return planModeType;
    }

}
