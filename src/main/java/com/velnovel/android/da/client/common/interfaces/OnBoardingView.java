/*
 * Declares what an onboarding screen offers to the code that drives it. It covers navigation
 * between steps, the summary, the welcome screen and containers, plus per-plan state keyed by
 * PlanModeTypeEnum: config lookup, enabling, cycle type, warnings and errors. Usage data is keyed
 * by ContainerType, summary data by PlanGroupTypeEnum, and shared plans are handled through
 * devices and a SharedPlanPlanConfig. Many members take a PlanModeTypeEnum, so one implementation
 * serves several plans at once.
 */
package com.velnovel.android.da.client.common.interfaces;

import android.view.View;

import com.velnovel.android.da.client.common.activity.OnBoardingActivity;
import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.data.PlanCycleTypeEnum;
import com.velnovel.android.da.client.common.data.PlanGroupTypeEnum;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

public interface OnBoardingView
{
	OnBoardingActivity.OnBoardingStep getNavigator();

	/**
	 * The step arrives as a PlanModeStep, so the implementation can read its plan through
	 * getPlanMode and finish it through completeStep.
	 */
	boolean checkPrerequisite(final PlanModeStep planModuleStep);

	void showNextStep();
	
	void showSummary();
	
	void showMessage(final String messageId);
	
	void setBusy(final boolean isBusy);

	void onPlanChanged(final PlanModeTypeEnum plan);
	
	boolean isSetupComplete();

	/**
	 * updateUsageData, refreshUsageData and setUsageData all take a ContainerType with a
	 * PlanModeTypeEnum, so usage data is addressed per container and per plan.
	 */
	void updateUsageData(final ContainerType planDataItem, final PlanModeTypeEnum plan);
	
	PlanGroupTypeEnum getSummaryDataItem();
	
	void updateSummaryData(final PlanGroupTypeEnum plan);
	
	View getContentView();
	
	IPlanConfig getPlanConfig(final PlanModeTypeEnum planModeType);
	
	void refreshUsageData(final ContainerType containerType, final PlanModeTypeEnum planModeType);
	
	/**
	 * Both arguments are raw longs, and the answer is a single boolean test over them.
	 */
	boolean isInRange(final long usage, final long total);
	
	void showPlanDetails(final PlanModeTypeEnum planModeType);
	
	void showPlanWarning(final PlanModeTypeEnum planModeType);
	
	void showPlanError(final PlanModeTypeEnum planModeType);
	
	/**
	 * enablePlan and disablePlan act on one plan; setPlanEnabled further down takes the same plan
	 * type with an explicit boolean instead.
	 */
	void enablePlan(final PlanModeTypeEnum planModeType);
	
	void disablePlan(final PlanModeTypeEnum planModeType);
	
	void refreshOnBoarding();
	
	void setUsageData(ContainerType planDataItem, PlanModeTypeEnum plan);
	
	void setPlanCycleType(PlanModeTypeEnum planMode, PlanCycleTypeEnum cycleType);	
	
	void setSummaryData(PlanGroupTypeEnum plan);
	
	OnBoardingActivity.OnBoardingMode getOnBoardingMode();
	
	void showWelcome();
	
	void trackEvent(final LeanplumEventsEnum eventType);
	
	void setPlanMode(PlanModeTypeEnum plan);
	
	void setPlanEnabled(final PlanModeTypeEnum planModeType, final boolean isEnabled);
	
	SharedPlanPlanConfig getSharedPlanPlanConfig();
	
	void finishSharedPlan();
	
	/**
	 * The request names both a SharedPlanAction and a plan, so a single entry point receives every
	 * kind of clear.
	 */
	void onClearPlan(final OnBoardingActivity.SharedPlanAction sharedPlanAction, final PlanModeTypeEnum plan);
	
	void addDevice(final SharedPlanDevice device);
	
	void onAlreadyUsedChanged(boolean alreadyUsedLater);
	
	View getPlanImageView();
	
	void onJoinSharedPlanSelected();
	
	void onPlanGroupClicked(PlanGroupTypeEnum planGroup);
	
	void onPlanGroupSelected(PlanGroupTypeEnum planGroup);
	
	/**
	 * The boolean separates the start-date header from the other date header of the same plan.
	 */
	void onDateHeaderClicked(PlanModeTypeEnum planModeType, boolean isStartDate);
	
	void onStepCompleted(PlanModeTypeEnum planModeType);
	
	/**
	 * Overload of the call above that also names the ContainerType of the finished step.
	 */
	void onStepCompleted(ContainerType containerType, PlanModeTypeEnum planModeType);
	
	void onContainerUpdated(ContainerType containerType, PlanModeTypeEnum planModeType);
	
	void showStep(ContainerType containerType, PlanModeTypeEnum planModeType);
	
	void toggleContainer(ContainerType containerType, PlanModeTypeEnum planModeType);
	
	void moveTo(ContainerType containerType, PlanModeTypeEnum planModeType);
	
	void onRecurrenceSelected(PlanModeTypeEnum planModeType);
	
	void onStartDateChanged(PlanModeTypeEnum planModeType);
	
	void onStartDateEstimated(PlanModeTypeEnum planModeType);
	
	void showPlanSetup(PlanModeTypeEnum planModeType);
}
