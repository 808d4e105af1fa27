package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnovel.android.da.client.common.application.ActivityType;
import com.velnovel.android.da.client.common.data.ContainerType;
import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.data.PlanCycleTypeEnum;
import com.velnovel.android.da.client.common.data.PlanGroupTypeEnum;
import com.velnovel.android.da.client.common.date.CarrierPlanText;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.NoStartDateDialog;
import com.velnovel.android.da.client.common.dialog.OnBoardingAllSetDialog;
import com.velnovel.android.da.client.common.dialog.PlanNotSetDialog;
import com.velnovel.android.da.client.common.interfaces.OnBoardingView;
import com.velnovel.android.da.client.common.interfaces.PlanModeStep;
import com.velnovel.android.da.client.common.onboarding.AlreadyConsumedFragment;
import com.velnovel.android.da.client.common.onboarding.BaseDaySelectorFragment;
import com.velnovel.android.da.client.common.onboarding.ClearPlanFragment;
import com.velnovel.android.da.client.common.onboarding.DailyThirtyFragment;
import com.velnovel.android.da.client.common.onboarding.MonthlyFragment;
import com.velnovel.android.da.client.common.onboarding.NoPlanOnboardingFragment;
import com.velnovel.android.da.client.common.onboarding.OnBoardingScrollFragment;
import com.velnovel.android.da.client.common.onboarding.OnboardingAnnoyanceFragment;
import com.velnovel.android.da.client.common.onboarding.PickMobileTypeFragment;
import com.velnovel.android.da.client.common.onboarding.PlanSetupFragment;
import com.velnovel.android.da.client.common.onboarding.PrePaidRecurrenceFragment;
import com.velnovel.android.da.client.common.onboarding.RecurrenceDailyFragment;
import com.velnovel.android.da.client.common.onboarding.RecurrenceSelectionFragment;
import com.velnovel.android.da.client.common.onboarding.SharedPlanOnboardingFragment;
import com.velnovel.android.da.client.common.onboarding.WeeklyRecurrenceFragment;
import com.velnovel.android.da.common.preferences.RateAppPreference;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Plan set-up ("My Plans"). Each plan is set up in steps, one fragment each, shown one below the
 * other in the scroll page: the data limit (whose header also shows the plan), the renewal (with
 * the fragment of the chosen cycle in its calendar), the data already used, and for a new mobile
 * plan first the choice between an individual and a shared plan. A step reports itself done; the
 * next one then appears, and once all are done the plan is saved.
 * In MobileSetup / RoamingSetup one plan is set up and the app goes on to the next screen; in
 * AllPlans every configured plan is shown for editing (each edit is saved when its steps are done
 * again) and unconfigured plans offer a tile that opens their set-up.
 */
public class OnBoardingActivity extends SetupActivity implements OnBoardingView {

    public enum OnBoardingMode {
        AllPlans, MobileSetup, RoamingSetup
    }

    public enum SharedPlanAction {
        ClearPlan, LeaveGroup
    }

    /** Where the plan being set up stands: the step now open. */
    public enum OnBoardingStep {
        Step0PickMobilePlan, Step1SetDataLimit, Step2SetRecurrence, Step3SetAlreadyUsed
    }

    /** Days a new prepaid plan runs until the user picks its end. */
    public static int DEFAULT_INTERVAL_COUNT = 30;

    private static final EnumSet<ContainerType> INDIVIDUAL_STEPS = EnumSet.of(ContainerType.Limit, ContainerType.Recurrence, ContainerType.AlreadyUsed);
    private static final EnumSet<ContainerType> SHARED_STEPS = EnumSet.of(ContainerType.Limit, ContainerType.Recurrence, ContainerType.CreateShared);

    Fragment mobileClearFragment;

    private OnBoardingMode onBoardingMode;
    private OnBoardingScrollFragment scrollFragment;
    private OnboardingAnnoyanceFragment annoyanceFragment;
    private PickMobileTypeFragment pickFragment;
    private SharedPlanOnboardingFragment sharedFragment;
    private SharedPlanPlanConfig sharedPlanConfig;
    private PlanGroupTypeEnum planGroupType = PlanGroupTypeEnum.Individual;
    /** The plan whose steps are open for editing, null when none is. */
    private PlanModeTypeEnum editedMode;
    /** A step whose action waits until the plan being edited is set. */
    private PlanModeStep deferredStep;
    private PlanModeTypeEnum clearedMode;
    private SharedPlanDevice deviceToRemove;
    private boolean alreadyUsedLater;
    private boolean setupComplete;
    private boolean built;

    private final Map<PlanModeTypeEnum, IPlanConfig> plans = new EnumMap<PlanModeTypeEnum, IPlanConfig>(PlanModeTypeEnum.class);
    private final Map<PlanModeTypeEnum, EnumSet<ContainerType>> doneSteps = new EnumMap<PlanModeTypeEnum, EnumSet<ContainerType>>(PlanModeTypeEnum.class);
    private final Map<PlanModeTypeEnum, PlanSetupFragment> limitFragments = new EnumMap<PlanModeTypeEnum, PlanSetupFragment>(PlanModeTypeEnum.class);
    private final Map<PlanModeTypeEnum, RecurrenceSelectionFragment> recurrenceFragments = new EnumMap<PlanModeTypeEnum, RecurrenceSelectionFragment>(PlanModeTypeEnum.class);
    private final Map<PlanModeTypeEnum, PlanCycleTypeEnum> cycleTypes = new EnumMap<PlanModeTypeEnum, PlanCycleTypeEnum>(PlanModeTypeEnum.class);
    private final Map<PlanModeTypeEnum, BaseDaySelectorFragment> cycleFragments = new EnumMap<PlanModeTypeEnum, BaseDaySelectorFragment>(PlanModeTypeEnum.class);
    private final Map<PlanModeTypeEnum, AlreadyConsumedFragment> alreadyUsedFragments = new EnumMap<PlanModeTypeEnum, AlreadyConsumedFragment>(PlanModeTypeEnum.class);

    public OnBoardingActivity() {
        super(R.string.Title_MyPlans, true, true, R.layout.phone_layout_empty_no_scroll, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBoardingMode = (OnBoardingMode) getIntent().getSerializableExtra("PLAN_STATE");
        if (onBoardingMode == null) {
            onBoardingMode = OnBoardingMode.AllPlans;
        }
        if (onBoardingMode != OnBoardingMode.AllPlans) {
            // A set-up is a step of its own: no way into the other screens until it is done
            setDrawerEnabled(false);
        }
        scrollFragment = new OnBoardingScrollFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, scrollFragment).commit();
    }

    @Override
    protected void initOnResume() {
        super.initOnResume();
        if (!built) {
            built = true;
            buildSteps();
            if (onBoardingMode == OnBoardingMode.MobileSetup) {
                asyncFetchCarrierDetails();
            }
        }
    }

    @Override
    protected final DataSource createDataSource() {
        return null;
    }

    @Override
    protected final boolean hasDrawer() {
        return onBoardingMode == OnBoardingMode.AllPlans;
    }

    //region Building the steps

    private void buildSteps() {
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (onBoardingMode == OnBoardingMode.AllPlans) {
            boolean anyPlan = false;
            for (PlanModeTypeEnum mode : new PlanModeTypeEnum[] {PlanModeTypeEnum.Mobile, PlanModeTypeEnum.Roaming}) {
                loadPlan(mode);
                if (getPlanConfig(mode).getIsConfigured()) {
                    anyPlan = true;
                    doneSteps.get(mode).addAll(steps(mode));
                    addPlanSteps(t, mode);
                } else {
                    t.add(containerId(mode, ContainerType.Limit), NoPlanOnboardingFragment.newInstance(mode));
                }
            }
            t.commitNow();
            scrollFragment.setNoPlansVisible(!anyPlan);
            if ((sharedFragment != null) && (sharedFragment.getView() != null)) {
                // The admin's cog: how the plan's data is shared among its devices
                sharedFragment.getView().findViewById(R.id.ic_plan_role_cog).setOnClickListener(new MobileClickListener(this));
            }
        } else {
            final PlanModeTypeEnum mode = (onBoardingMode == OnBoardingMode.MobileSetup) ? PlanModeTypeEnum.Mobile : PlanModeTypeEnum.Roaming;
            loadPlan(mode);
            editedMode = mode;
            if (getPlanConfig(mode).getIsConfigured()) {
                doneSteps.get(mode).addAll(steps(mode));
            } else if (mode == PlanModeTypeEnum.Mobile) {
                pickFragment = new PickMobileTypeFragment();
                pickFragment.setArguments(new Bundle());
                t.add(R.id.mobile_pick_container, pickFragment);
                annoyanceFragment = new OnboardingAnnoyanceFragment();
                t.add(R.id.annoyance_container, annoyanceFragment);
            }
            addPlanSteps(t, mode);
            t.commitNow();
        }
    }

    /** The steps already done get their fragments; the first open one comes with showNextStep. */
    private void addPlanSteps(FragmentTransaction t, PlanModeTypeEnum mode) {
        final PlanSetupFragment limit = PlanSetupFragment.newInstance(mode);
        limitFragments.put(mode, limit);
        t.add(containerId(mode, ContainerType.Limit), limit);
        final EnumSet<ContainerType> done = doneSteps.get(mode);
        if (done.contains(ContainerType.Limit)) {
            t.add(containerId(mode, ContainerType.Recurrence), newRecurrenceFragment(mode));
        }
        if (done.contains(ContainerType.Limit) && done.contains(ContainerType.Recurrence)) {
            if (getPlanConfig(mode).getIsShared()) {
                t.add(R.id.mobile_shared_container, newSharedFragment());
            } else {
                t.add(containerId(mode, ContainerType.AlreadyUsed), newAlreadyUsedFragment(mode));
            }
        }
        if (onBoardingMode == OnBoardingMode.AllPlans) {
            final ClearPlanFragment clear = ClearPlanFragment.newInstance(mode);
            if (mode == PlanModeTypeEnum.Mobile) {
                mobileClearFragment = clear;
            }
            t.add(containerId(mode, ContainerType.Container), clear);
        }
    }

    private void loadPlan(PlanModeTypeEnum mode) {
        doneSteps.put(mode, EnumSet.noneOf(ContainerType.class));
        if ((mode == PlanModeTypeEnum.Mobile) && syncGetIsSharedPlanActive()) {
            planGroupType = PlanGroupTypeEnum.CreateShared;
            plans.put(mode, getSharedPlanPlanConfig());
        } else {
            plans.put(mode, syncFetchPlanByType(mode).get(0));
        }
    }

    private EnumSet<ContainerType> steps(PlanModeTypeEnum mode) {
        return getPlanConfig(mode).getIsShared() ? SHARED_STEPS : INDIVIDUAL_STEPS;
    }

    /** The container of a plan's step; Container stands for its clear-plan row. */
    private static int containerId(PlanModeTypeEnum mode, ContainerType type) {
        final boolean mobile = mode == PlanModeTypeEnum.Mobile;
        switch (type) {
            case Limit:
                return mobile ? R.id.mobile_limit_container : R.id.roaming_limit_container;
            case Recurrence:
                return mobile ? R.id.mobile_recurrence_container : R.id.roaming_recurrence_container;
            case AlreadyUsed:
                return mobile ? R.id.mobile_already_used_container : R.id.roaming_already_used_container;
            case CreateShared:
                return R.id.mobile_shared_container;
            default:
                return mobile ? R.id.mobile_clear_container : R.id.roaming_clear_container;
        }
    }

    private RecurrenceSelectionFragment newRecurrenceFragment(PlanModeTypeEnum mode) {
        final RecurrenceSelectionFragment fragment = RecurrenceSelectionFragment.newInstance(mode);
        recurrenceFragments.put(mode, fragment);
        return fragment;
    }

    private AlreadyConsumedFragment newAlreadyUsedFragment(PlanModeTypeEnum mode) {
        final IPlanConfig plan = getPlanConfig(mode);
        final long now = System.currentTimeMillis();
        final long cycleUsage = syncFetchTotalUsage(DateUtils.getCurrentCycleStart(plan).getTime(), now,
                Collections.singletonList(syncFetchPlanByType(mode).get(0)), UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly);
        final AlreadyConsumedFragment fragment = AlreadyConsumedFragment.newInstance(mode, cycleUsage);
        alreadyUsedFragments.put(mode, fragment);
        return fragment;
    }

    private SharedPlanOnboardingFragment newSharedFragment() {
        sharedFragment = SharedPlanOnboardingFragment.newInstance(PlanModeTypeEnum.Mobile);
        final SharedPlanGroup group = getSharedPlanPlanConfig().getSharedPlanGroup();
        if (getSharedPlanPlanConfig().getIsConfigured() && (group != null)) {
            final Bundle args = sharedFragment.getArguments();
            final SharedPlanDevice device = syncFetchSharedPlanDevice();
            args.putString("ARG_USER_PIN", group.getGroupPin());
            args.putBoolean("IS_ADMIN", (device != null) && device.getIsAdmin());
            if (device != null) {
                args.putString("ARG_DEVICE_NAME", device.getSharedPlanUser().getDisplayName());
            }
            args.putParcelableArrayList("ARG_DEVICES_GROUP_LIST", new ArrayList<SharedPlanDevice>(syncFetchAllSharedPlanDevices()));
        }
        return sharedFragment;
    }

    private BaseDaySelectorFragment newCycleFragment(PlanCycleTypeEnum cycleType, PlanModeTypeEnum mode) {
        switch (cycleType) {
            case Daily:
                return RecurrenceDailyFragment.newInstance(mode);
            case Daily30:
                return DailyThirtyFragment.newInstance(mode);
            case Weekly:
                return WeeklyRecurrenceFragment.newInstance(mode);
            case PrePaid:
                return PrePaidRecurrenceFragment.newInstance(mode);
            default:
                return MonthlyFragment.newInstance(mode);
        }
    }

    //endregion

    //region Step progress

    private EnumSet<ContainerType> done(PlanModeTypeEnum mode) {
        return doneSteps.get(mode);
    }

    /** A step of the plan is done: the next one shows, and with the last one the plan is saved. */
    private void completeStep(ContainerType type, PlanModeTypeEnum mode) {
        editedMode = mode;
        done(mode).add(type);
        showNextStep();
        if (done(mode).containsAll(steps(mode))) {
            finishPlan(mode);
        }
    }

    /** The step is open again for editing. */
    private void reopenStep(ContainerType type, PlanModeTypeEnum mode) {
        editedMode = mode;
        done(mode).remove(type);
        showNextStep();
    }

    private void recurrenceDone(PlanModeTypeEnum mode) {
        final RecurrenceSelectionFragment recurrence = recurrenceFragments.get(mode);
        recurrence.hasConfiguredPlan = true;
        recurrence.updatePlanType();
        recurrence.collapseCalendar(mode);
        completeStep(ContainerType.Recurrence, mode);
    }

    private void finishPlan(PlanModeTypeEnum mode) {
        final IPlanConfig plan = getPlanConfig(mode);
        plan.setIsConfigured(true);
        savePlan(plan);
        updateGaState(plan, true);
        editedMode = null;
        if (onBoardingMode == OnBoardingMode.AllPlans) {
            final PlanModeStep step = deferredStep;
            deferredStep = null;
            if (step != null) {
                step.completeStep();
            }
            return;
        }
        setupComplete = true;
        markOnboardingComplete(true);
        if (alreadyUsedLater) {
            showDialog(OnBoardingAllSetDialog.newInstance(mode, true, 0), false);
        } else {
            preferencesEditor.putBoolean(RateAppPreference.ALL_SET_DIALOG_PENDING, true).commit();
            showAllSetDialog(plan);
        }
    }

    private void savePlan(IPlanConfig plan) {
        if (plan.getIsShared()) {
            syncUpdateSharedPlanConfig((SharedPlanPlanConfig) plan);
        } else {
            syncUpdatePlan((PlanConfig) plan);
        }
    }

    /** Starts this screen afresh, e.g. after a plan was cleared. */
    private void restart() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
    }

    //endregion

    //region OnBoardingView

    @Override
    public final OnBoardingStep getNavigator() {
        final PlanModeTypeEnum mode = editedMode;
        if (mode == null) {
            // Nothing is edited: every plan shown is set
            return OnBoardingStep.Step3SetAlreadyUsed;
        }
        if ((mode == PlanModeTypeEnum.Mobile) && (pickFragment != null)) {
            return OnBoardingStep.Step0PickMobilePlan;
        }
        final EnumSet<ContainerType> done = done(mode);
        if ((done == null) || !done.contains(ContainerType.Limit)) {
            return OnBoardingStep.Step1SetDataLimit;
        }
        return done.contains(ContainerType.Recurrence) ? OnBoardingStep.Step3SetAlreadyUsed : OnBoardingStep.Step2SetRecurrence;
    }

    /**
     * Another plan's set-up is open and not finished: the user is asked to set it first, and the
     * step's action runs once it is set. Returns true when the action was deferred.
     */
    @Override
    public final boolean checkPrerequisite(PlanModeStep step) {
        final PlanModeTypeEnum mode = step.getPlanMode();
        if ((editedMode != null) && (editedMode != mode) && !done(editedMode).containsAll(steps(editedMode))) {
            deferredStep = step;
            showDialog(PlanNotSetDialog.newInstance(editedMode), false);
            return true;
        }
        editedMode = mode;
        return false;
    }

    /** Shows the steps the edited plan has reached. Safe to call any number of times. */
    @Override
    public final void showNextStep() {
        final PlanModeTypeEnum mode = editedMode;
        if (mode == null) {
            return;
        }
        final PlanSetupFragment limit = limitFragments.get(mode);
        if ((limit != null) && (limit.getView() != null)) {
            limit.applyStepLayout();
            limit.updateHeaderText(getPlanConfig(mode));
        }
        final EnumSet<ContainerType> done = done(mode);
        if (!done.contains(ContainerType.Limit)) {
            return;
        }
        RecurrenceSelectionFragment recurrence = recurrenceFragments.get(mode);
        if (recurrence == null) {
            recurrence = newRecurrenceFragment(mode);
            new Handler().post(new ShowFragmentRunnable(this, recurrence, containerId(mode, ContainerType.Recurrence)));
        } else if (!done.contains(ContainerType.Recurrence) && (recurrence.getView() != null)) {
            recurrence.updatePlanType();
            recurrence.expandCalendar(mode);
        }
        if (!done.contains(ContainerType.Recurrence)) {
            return;
        }
        if (getPlanConfig(mode).getIsShared()) {
            if (sharedFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.mobile_shared_container, newSharedFragment()).commit();
            }
        } else if (!alreadyUsedFragments.containsKey(mode)) {
            getSupportFragmentManager().beginTransaction().add(containerId(mode, ContainerType.AlreadyUsed), newAlreadyUsedFragment(mode)).commit();
        }
        if ((mode == PlanModeTypeEnum.Mobile) && (mobileClearFragment != null) && done.containsAll(steps(mode))) {
            new Handler().post(new ShowClearFragmentRunnable(this));
        }
    }

    /** Invites members to the shared plan: its PIN is shared, or a new one asked for when it expired. */
    @Override
    public final void showSummary() {
        final SharedPlanGroup group = getSharedPlanPlanConfig().getSharedPlanGroup();
        if (group == null) {
            return;
        }
        if (group.getHasPinExpired()) {
            asyncSendGroupPinUpdateRequest(group.getGroupPin(), SharedPlanPinRequestTypeEnum.Renew);
        } else {
            final String pin = group.getGroupPin().toUpperCase();
            UiUtils.shareText(this, String.format(getString(R.string.SharePlan_SharePin_Message),
                    String.format("http://sharepin.example:12715/app/sharepin?group_pin=%s", pin), pin));
        }
    }

    /** The name the user gave this device: the shared plan group is created under it. */
    @Override
    public final void showMessage(String name) {
        sharedFragment.getArguments().putString("ARG_DEVICE_NAME", name);
        sharedFragment.refreshViews();
        syncUpdateSharedPlanDeviceAndUserDisplayName(name);
        asyncSendGroupCreateRequest(name);
    }

    @Override
    public final void setBusy(boolean isBusy) {
        setDataDisabledMsgDisplayed(isBusy);
    }

    /** The plan changed elsewhere: its unsaved edits give way to the engine's copy. */
    @Override
    public final void onPlanChanged(PlanModeTypeEnum plan) {
        final EnumSet<ContainerType> done = done(plan);
        if (plan == PlanModeTypeEnum.Mobile) {
            sharedPlanConfig = null;
        }
        loadPlan(plan);
        doneSteps.put(plan, done);
        refreshUsageData(ContainerType.Limit, plan);
        refreshUsageData(ContainerType.Recurrence, plan);
    }

    @Override
    public final boolean isSetupComplete() {
        return setupComplete;
    }

    @Override
    public final void updateUsageData(ContainerType planDataItem, PlanModeTypeEnum plan) {
        completeStep(planDataItem, plan);
    }

    @Override
    public final PlanGroupTypeEnum getSummaryDataItem() {
        return planGroupType;
    }

    @Override
    public final void updateSummaryData(PlanGroupTypeEnum plan) {
        setSummaryData(plan);
        final PlanSetupFragment limit = limitFragments.get(PlanModeTypeEnum.Mobile);
        if ((limit != null) && (limit.getView() != null)) {
            limit.updateLabels();
        }
    }

    @Override
    public final View getContentView() {
        return contentView;
    }

    @Override
    public final IPlanConfig getPlanConfig(PlanModeTypeEnum planModeType) {
        return plans.get(planModeType);
    }

    /** Redraws the step from the plan. */
    @Override
    public final void refreshUsageData(ContainerType containerType, PlanModeTypeEnum planModeType) {
        switch (containerType) {
            case Limit:
                final PlanSetupFragment limit = limitFragments.get(planModeType);
                if ((limit != null) && (limit.getView() != null)) {
                    limit.updateHeaderText(getPlanConfig(planModeType));
                }
                break;
            case Recurrence:
                final RecurrenceSelectionFragment recurrence = recurrenceFragments.get(planModeType);
                if ((recurrence != null) && (recurrence.getView() != null)) {
                    recurrence.updatePlanType();
                }
                break;
            case AlreadyUsed:
                final AlreadyConsumedFragment alreadyUsed = alreadyUsedFragments.get(planModeType);
                if ((alreadyUsed != null) && (alreadyUsed.getView() != null)) {
                    alreadyUsed.updateSummary();
                }
                break;
            default:
                break;
        }
    }

    /** A shared plan's quota can change only while the devices' allocations fit in it. */
    @Override
    public final boolean isInRange(long usage, long total) {
        return (total < 0) || (usage <= total);
    }

    /** The renewal changed: its details are asked for again. */
    @Override
    public final void showPlanDetails(PlanModeTypeEnum planModeType) {
        editedMode = planModeType;
        done(planModeType).remove(ContainerType.Recurrence);
        done(planModeType).remove(ContainerType.AlreadyUsed);
        showNextStep();
    }

    @Override
    public final void showPlanWarning(PlanModeTypeEnum planModeType) {
        showDialog(PlanNotSetDialog.newInstance(planModeType), false);
    }

    @Override
    public final void showPlanError(PlanModeTypeEnum planModeType) {
        showDialog(DialogType.SharedPlanServerErrorDialog);
    }

    @Override
    public final void enablePlan(PlanModeTypeEnum planModeType) {
        setPlanEnabled(planModeType, true);
    }

    @Override
    public final void disablePlan(PlanModeTypeEnum planModeType) {
        setPlanEnabled(planModeType, false);
    }

    @Override
    public final void refreshOnBoarding() {
        if ((scrollFragment == null) || (scrollFragment.getView() == null) || (editedMode == null)) {
            return;
        }
        final ContainerType type;
        switch (getNavigator()) {
            case Step2SetRecurrence:
                type = ContainerType.Recurrence;
                break;
            case Step3SetAlreadyUsed:
                type = getPlanConfig(editedMode).getIsShared() ? ContainerType.CreateShared : ContainerType.AlreadyUsed;
                break;
            default:
                type = ContainerType.Limit;
                break;
        }
        final ScrollView scrollView = scrollFragment.getScrollView();
        final View target = scrollView.findViewById(containerId(editedMode, type));
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, target.getTop() + ((View) target.getParent()).getTop());
            }
        });
    }

    /** The step is open again for editing. */
    @Override
    public final void setUsageData(ContainerType planDataItem, PlanModeTypeEnum plan) {
        reopenStep(planDataItem, plan);
    }

    /** The renewal header shows this cycle: its calendar gets the cycle's fragment. */
    @Override
    public final void setPlanCycleType(PlanModeTypeEnum planMode, PlanCycleTypeEnum cycleType) {
        final IPlanConfig plan = getPlanConfig(planMode);
        if ((cycleType == PlanCycleTypeEnum.PrePaid) && !plan.getIsConfigured() && !done(planMode).contains(ContainerType.Recurrence)
                && (cycleTypes.get(planMode) != PlanCycleTypeEnum.PrePaid)) {
            plan.setIntervalCount(DEFAULT_INTERVAL_COUNT);
        }
        if (cycleTypes.get(planMode) != cycleType) {
            cycleTypes.put(planMode, cycleType);
            final BaseDaySelectorFragment fragment = newCycleFragment(cycleType, planMode);
            cycleFragments.put(planMode, fragment);
            getSupportFragmentManager().beginTransaction().replace(
                    (planMode == PlanModeTypeEnum.Mobile) ? R.id.mobile_calendar_container : R.id.roaming_calendar_container, fragment).commit();
        } else if (cycleFragments.get(planMode).getView() != null) {
            cycleFragments.get(planMode).onSelectionChanged();
        }
    }

    @Override
    public final void setSummaryData(PlanGroupTypeEnum plan) {
        planGroupType = plan;
    }

    @Override
    public final OnBoardingMode getOnBoardingMode() {
        return onBoardingMode;
    }

    @Override
    public final void showWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    /** A plan without a set-up opens its own. */
    @Override
    public final void setPlanMode(PlanModeTypeEnum plan) {
        final Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.putExtra("PLAN_STATE", (plan == PlanModeTypeEnum.Mobile) ? OnBoardingMode.MobileSetup : OnBoardingMode.RoamingSetup);
        startActivity(intent);
    }

    /** Turns tracking against the plan on or off. */
    @Override
    public final void setPlanEnabled(PlanModeTypeEnum planModeType, boolean isEnabled) {
        final IPlanConfig plan = getPlanConfig(planModeType);
        plan.setIsConfigured(isEnabled);
        savePlan(plan);
        updateGaState(plan, isEnabled);
    }

    @Override
    public final SharedPlanPlanConfig getSharedPlanPlanConfig() {
        if (sharedPlanConfig == null) {
            sharedPlanConfig = syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        }
        return sharedPlanConfig;
    }

    @Override
    public final void finishSharedPlan() {
        completeStep(ContainerType.CreateShared, PlanModeTypeEnum.Mobile);
    }

    @Override
    public final void onClearPlan(SharedPlanAction sharedPlanAction, PlanModeTypeEnum plan) {
        clearedMode = plan;
        if (sharedPlanAction == SharedPlanAction.LeaveGroup) {
            showDialog(DialogType.AbandonSharePlan);
        } else {
            showDialog(DialogType.ClearPlanConfirmationDialog);
        }
    }

    /** The member's remove control: the device leaves the shared plan once the user confirms. */
    @Override
    public final void addDevice(SharedPlanDevice device) {
        deviceToRemove = device;
        Bundle args = new Bundle();
        args.putString("device_to_delete", device.getDeviceFullName());
        showDialog(DialogFragmentBase.create(DialogType.SharedPlanRemoveMemberConfirmationDialog, args), false);
    }

    @Override
    public final void onPlanGroupClicked(PlanGroupTypeEnum planGroupType) {
        pickFragment.animateToPlanType(planGroupType);
    }

    @Override
    public final void onPlanGroupSelected(PlanGroupTypeEnum planGroupType) {
        this.planGroupType = planGroupType;
        if (planGroupType == PlanGroupTypeEnum.CreateShared) {
            plans.put(PlanModeTypeEnum.Mobile, getSharedPlanPlanConfig());
        }
        getSupportFragmentManager().beginTransaction().remove(pickFragment).commit();
        pickFragment = null;
        final PlanSetupFragment limit = limitFragments.get(PlanModeTypeEnum.Mobile);
        limit.updateLabels();
        limit.updateHeaderText(getPlanConfig(PlanModeTypeEnum.Mobile));
        limit.applyStepLayout();
    }

    @Override
    public final void onJoinSharedPlanSelected() {
        startActivity(new Intent(this, JoinSharedPlanActivity.class));
    }

    /** Where the picked plan type's image flies to: the limit step's circle. */
    @Override
    public final View getPlanImageView() {
        return limitFragments.get(PlanModeTypeEnum.Mobile).getCircleCenterView();
    }

    @Override
    public final void onContainerUpdated(ContainerType containerType, PlanModeTypeEnum plan) {
        recurrenceDone(plan);
    }

    @Override
    public final void onStepCompleted(ContainerType containerType, PlanModeTypeEnum plan) {
        recurrenceDone(plan);
    }

    @Override
    public final void showStep(ContainerType containerType, PlanModeTypeEnum plan) {
        recurrenceDone(plan);
    }

    @Override
    public final void moveTo(ContainerType containerType, PlanModeTypeEnum plan) {
        completeStep(containerType, plan);
    }

    /** The clear-plan row's "Additional options": the plan's further settings. */
    @Override
    public final void onStepCompleted(PlanModeTypeEnum plan) {
        final Intent intent = new Intent(this, ActivityType.AdditionalOptions.activityClass);
        intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan);
        startActivity(intent);
    }

    @Override
    public final void toggleContainer(ContainerType containerType, PlanModeTypeEnum plan) {
        recurrenceFragments.get(plan).toggleCalendar(plan);
    }

    /** The data already used is edited again. */
    @Override
    public final void showPlanSetup(PlanModeTypeEnum plan) {
        reopenStep(ContainerType.AlreadyUsed, plan);
    }

    /** A prepaid plan's start or end is picked again. */
    @Override
    public final void onDateHeaderClicked(PlanModeTypeEnum plan, boolean isStartDate) {
        final RecurrenceSelectionFragment recurrence = recurrenceFragments.get(plan);
        final PrePaidRecurrenceFragment prePaid = (PrePaidRecurrenceFragment) cycleFragments.get(plan);
        recurrence.expandCalendar(plan);
        prePaid.showStartDateCalendar();
        if (isStartDate) {
            prePaid.selectionState = RecurrenceSelectionFragment.SelectionState.SelectStartDate;
            recurrence.setSelectionState(RecurrenceSelectionFragment.SelectionState.SelectStartDate);
        } else {
            prePaid.refreshEndingView(plan, true);
            prePaid.selectionState = RecurrenceSelectionFragment.SelectionState.SelectEndDate;
            recurrence.setSelectionState(RecurrenceSelectionFragment.SelectionState.SelectEndDate);
        }
        recurrence.updatePlanType();
    }

    /** A prepaid plan's start was picked: its end comes next. */
    @Override
    public final void onStartDateChanged(PlanModeTypeEnum plan) {
        final RecurrenceSelectionFragment recurrence = recurrenceFragments.get(plan);
        final PrePaidRecurrenceFragment prePaid = (PrePaidRecurrenceFragment) cycleFragments.get(plan);
        prePaid.refreshEndingView(plan, false);
        prePaid.selectionState = RecurrenceSelectionFragment.SelectionState.SelectEndDate;
        recurrence.setSelectionState(RecurrenceSelectionFragment.SelectionState.SelectEndDate);
        recurrence.updatePlanType();
    }

    /** "Can't remember": the renewal is taken as the month's last day, which can be set later. */
    @Override
    public final void onStartDateEstimated(PlanModeTypeEnum plan) {
        recurrenceDone(plan);
        showDialog(NoStartDateDialog.newInstance(plan, true), false);
    }

    /** A prepaid plan's end was picked. */
    @Override
    public final void onRecurrenceSelected(PlanModeTypeEnum plan) {
        recurrenceFragments.get(plan).setSelectionState(RecurrenceSelectionFragment.SelectionState.BothSelected);
        recurrenceDone(plan);
    }

    @Override
    public final void onAlreadyUsedChanged(boolean doLater) {
        alreadyUsedLater = doLater;
    }

    //endregion

    //region Engine answers and dialogs

    @Override
    public void onFetchedCarrierDetails(List<Carrier> carriers) {
        super.onFetchedCarrierDetails(carriers);
        if ((annoyanceFragment != null) && (annoyanceFragment.getView() != null) && (carriers != null) && !carriers.isEmpty()) {
            final TextView text = new TextView(this);
            text.setText(new CarrierPlanText(this, CarrierPlanText.findNonRecurringCarrier(carriers),
                    CarrierPlanText.findRecurringCarrier(carriers)).buildPlanDetailsText());
            text.setMovementMethod(LinkMovementMethod.getInstance());
            final int padding = getResources().getDimensionPixelSize(R.dimen.root_horizontal_padding);
            text.setPadding(padding, padding, padding, padding);
            // Welcome's lookup may answer here too: the latest answer replaces the sentence
            annoyanceFragment.getPingCarrierFrame().removeAllViews();
            annoyanceFragment.getPingCarrierFrame().addView(text);
        }
    }

    @Override
    protected void handleSharedPlanResponse(SharedPlanResponse response) {
        super.handleSharedPlanResponse(response);
        final SharedPlanRequestTypeEnum type = response.getRequestType();
        if ((type == SharedPlanRequestTypeEnum.SendGroupCreateRequest) || (type == SharedPlanRequestTypeEnum.SendGroupPinUpdateRequest)) {
            sharedPlanConfig = null;
            final SharedPlanGroup group = getSharedPlanPlanConfig().getSharedPlanGroup();
            if ((group == null) || (group.getGroupPin() == null)) {
                showDialog(DialogType.SharedPlanServerErrorDialog);
            } else if (sharedFragment != null) {
                sharedFragment.onPinReceived(group.getGroupPin());
            }
        } else if ((type == SharedPlanRequestTypeEnum.SendGroupLeaveRequest) || (type == SharedPlanRequestTypeEnum.SendDeviceDeletionRequest)) {
            restart();
        }
    }

    @Override
    protected void onNoInternetOrFailure(SharedPlanResponse response) {
        super.onNoInternetOrFailure(response);
        showDialog(DialogType.NoInternetDialog);
    }

    /** The right-hand (confirming) button of the clear, leave and remove dialogs. */
    @Override
    public final void onUpdated(DialogFragmentBase dialog) {
        super.onUpdated(dialog);
        switch (dialog.getDialogType()) {
            case ClearPlanConfirmationDialog:
                syncResetPlan((PlanConfig) getPlanConfig(clearedMode));
                restart();
                break;
            case AbandonSharePlan:
                asyncSendGroupLeaveRequest(getSharedPlanPlanConfig().getSharedPlanGroup().getGroupPin());
                break;
            case SharedPlanRemoveMemberConfirmationDialog:
                asyncSendDeviceDeletionRequest(getSharedPlanPlanConfig().getSharedPlanGroup().getGroupPin(), deviceToRemove);
                break;
            default:
                break;
        }
    }

    /** The all-set dialog closed: the set-up is over. */
    @Override
    public void onDialogDismissed(DialogFragmentBase dialog) {
        super.onDialogDismissed(dialog);
        if ((dialog.getDialogType() == DialogType.OnBoardingAllSet) && setupComplete) {
            proceedWhenReady();
            launchNextScreen();
        }
    }

    //endregion
}
