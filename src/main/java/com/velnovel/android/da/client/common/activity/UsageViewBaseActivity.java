/*
 * Base activity for the usage screens: it keeps a selected plan, an interval type and a cached
 * date range, and fetches usage for the plans shown on screen. setLoading drives the cycle.
 * refetchAllUsage records the request parameters, cancels old requests and asks the engine for
 * usage per plan, keyed by the returned guid. onFetchedUsage then files each answer into a
 * per-plan series, and totals are recomputed once no request is pending. initOnResume restores the
 * plan and time scale from class-scoped preferences and registers three observers, which onPause
 * removes. It also runs the one-time startup checks: alerts, the data-disabled dialog and the
 * rate-the-app prompt. Dialog callbacks turn button presses into preference writes and navigation.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.velnovel.android.da.client.common.PlanModeCodes;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.DataSource;
import com.velnovel.android.da.client.common.data.UsageRequest;
import com.velnovel.android.da.client.common.data.UsageSeries;
import com.velnovel.android.da.client.common.data.UsageStat;
import com.velnovel.android.da.client.common.date.BestFitDateFormat;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.client.common.dialog.AlarmDialog;
import com.velnovel.android.da.client.common.dialog.AutoTriggeredNotificationDialog;
import com.velnovel.android.da.client.common.dialog.DatabaseMigrationDialog;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.OnBoardingAllSetDialog;
import com.velnovel.android.da.client.common.events.AppEvents;
import com.velnovel.android.da.client.common.interfaces.DataChangeListener;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.IntervalSelector;
import com.velnovel.android.da.client.common.interfaces.ScreenControl;
import com.velnovel.android.da.client.common.interfaces.UsageMarker;
import com.velnovel.android.da.client.common.interfaces.UsageSeriesHolder;
import com.velnovel.android.da.client.common.onboarding.DateHeaderFragment;
import com.velnovel.android.da.client.common.onboarding.LegendFragment;
import com.velnovel.android.da.client.common.view.PlanSelector;
import com.velnovel.android.da.common.preferences.RateAppPreference;
import com.velnovel.android.da.common.util.AnalyticsTracker;
import com.velnovel.android.da.common.util.AutomaticRuleNames;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.DateUtils;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.da.common.util.InstallSource;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.NumberUtils;
import com.velnovel.android.da.common.util.PlanConfigDurationCalculator;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.da.common.util.VersionParser;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RemoteConfig;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.daq.R;
import com.reporting.crash.CrashReporter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses tune behaviour through the boolean fields set before resume and through the
 * overridable hooks: getPlanKey, canRefreshUsage, requestUsage, createSeries, shouldFetchAlerts
 * and requiresDataEnabled.
 */
public class UsageViewBaseActivity extends DataManagerServiceActivity implements DataChangeListener, ScreenControl, UsageSeriesHolder, IntervalSelector {

    /**
     * Static, so it is shared by every instance in the process; it becomes true only after a guid
     * other than "-1" has been sent to the crash reporter, so every resume retries until then.
     */
    private static boolean guidRegistered = false;
    /**
     * Cache for getEarliestStartDate; onPlanChanged clears it so the next read asks the engine
     * again.
     */
    protected Date earliestUsageDate;
    /**
     * Overwritten on every getEndDate call; onPlanChanged also resets it to null.
     */
    protected Date endDate;
    /**
     * Holds the cached start of the displayed range: getRangeStart fills it lazily from
     * getRangeEnd, and setDate recomputes it after the end.
     */
    protected Date getSelectedPlan;
    /**
     * The three observers are added in initOnResume and deleted in onPause, so callbacks only
     * arrive while the activity is resumed.
     */
    private final NoOpObserver noOpObserver = new NoOpObserver();
    private final RefreshObserver planObserver = new RefreshObserver();
    private final AlertObserver alertObserver = new AlertObserver();
    /**
     * Created on first use by getSeries and reused afterwards.
     */
    private Comparator<IUsageSeries> seriesComparator = null;
    /**
     * Refreshed from the engine preference on every refreshSeriesTotals.
     */
    public boolean servicesSuppressed = false;
    /**
     * Keyed by getPlanKey, which by default is the plan mode type name, so plans sharing a mode
     * type share one series.
     */
    protected HashMap<String, IUsageSeries> usageSeriesMap;
    /**
     * Sorted copy of the map values; set to null whenever the map changes so getSeries rebuilds
     * and re-sorts it.
     */
    protected List<IUsageSeries> usageSeriesList;
    /**
     * Guid of each outstanding usage request mapped to the plan it was made for; an empty map
     * means every requested series has been answered.
     */
    protected Map<String, IPlanConfig> pendingRequests = new HashMap<String, IPlanConfig>();
    /**
     * Cached end of the displayed range, read through getRangeEnd and replaced by setDate.
     */
    protected Date endBoundaryDate;
    /**
     * Chosen in refreshSeriesTotals from the largest single series total, not from the sum.
     */
    protected DataFormatter usageUnit = DataFormatter.Mebibyte;
    protected long totalUsage = 0;
    /**
     * Time scale used when no plan is selected; persisted under the scoped key "Time Scale".
     */
    protected IntervalTypeEnum defaultIntervalType;
    /**
     * Always either null or a plan found in the visible list, because setSelectedPlan clears it
     * when the plan has no index there.
     */
    protected PlanConfig selectedPlan;
    /**
     * Built lazily by getVisiblePlans; setting it to null forces a rebuild from the engine's plan
     * list.
     */
    protected List<PlanConfig> visiblePlans;
    protected boolean loading;
    /**
     * Request parameters of the last refetch; isRequestStale compares them with freshly built
     * ones.
     */
    protected DataSource lastRequestKey;
    public UsageMarker appSettings;
    protected UsageCategoryEnum usageCategory = UsageCategoryEnum.Data;
    protected UsageFilterEnum usageFilter = UsageFilterEnum.NonZeroRatedOnly;
    protected boolean appUsageMode;
    protected boolean legendVisible;
    protected boolean dateHeaderVisible;
    protected DateHeaderFragment dateHeaderFragment;
    protected LegendFragment legendFragment;
    protected boolean planSelectorVisible;
    protected Date referenceDate;
    protected PlanSelector planPicker;
    protected boolean locationMode;
    protected boolean hasProgressBar;
    protected SmoothProgressBar progressBar;
    protected boolean returningFromDetail;
    protected boolean dataEnabledFlag = false;
    protected boolean seriesExclusive = true;
    protected boolean seriesSelectable;
    protected boolean showAllSeries;
    protected boolean pagingEnabled;
    /**
     * Range start saved across an orientation change under "OrientationChangeStartDate" in the
     * "mdm_preferences" file.
     */
    protected Date orientationChangeStartDate;
    protected boolean sharedPlanDialogPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("<--> %s::onCreate()", getClass().getName());
        // Pick up the data manager from our app class
        appSettings = DataAssistantApplication.getInstance().getDataManager();
        // The saved key is removed in onPause, so a date survives into onCreate only if
        // storeOrientationStartDate wrote it after this activity's last onPause.
        final SharedPreferences p = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        this.orientationChangeStartDate = p.contains("OrientationChangeStartDate") ? new Date(p.getLong("OrientationChangeStartDate", 0)) : null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The progress bar is shown before the superclass resumes.
        showProgressBar(true);
        super.onResume();
        // Cleared after the superclass resume so that the next getVisiblePlans call rebuilds the
        // list from the engine.
        visiblePlans = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        showProgressBar(false);
        // Pending requests are cancelled and forgotten, so a response that arrives late is dropped
        // by onFetchedUsage.
        cancelPendingRequests();
        // With no request key, isRequestStale is false. setLoading(false) below then leaves
        // loading false, so the next setLoading(true) always refetches.
        lastRequestKey = null;
        setLoading(false);
        AppEvents.dataChanged.deleteObserver(noOpObserver);
        AppEvents.alertsChanged.deleteObserver(alertObserver);
        AppEvents.plansChanged.deleteObserver(planObserver);
        // The saved orientation date is cleared in memory and in preferences; commit writes
        // synchronously before the activity goes further.
        this.orientationChangeStartDate = null;
        final SharedPreferences.Editor editor = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();
        editor.remove("OrientationChangeStartDate");
        editor.commit();
    }

    /**
     * Shows the onboarding "all set" dialog once. The pending flag is cleared before the dialog is
     * built, so a second call does nothing even if the dialog never appears.
     */
    protected final void showAllSetDialog(IPlanConfig selectedPlan) {
        final SharedPreferences sp = preferences;
        final boolean isFirstRun = sp.getBoolean(RateAppPreference.ALL_SET_DIALOG_PENDING, false);
        if (isFirstRun) {
            final boolean isFirstRate = sp.getBoolean(RateAppPreference.RATE_APP_PENDING, false);
            preferencesEditor.putBoolean(RateAppPreference.ALL_SET_DIALOG_PENDING, false).commit();
            // The rate prompt is offered only when rating is pending and the plan is not shared.
            final boolean showRateApp = isFirstRate && !selectedPlan.getIsShared();
            final PlanModeTypeEnum planModeTypeEnum = selectedPlan.getPlanModeType();
            final boolean automaticDataMonitoringEnabled = getBooleanPreference("alerts_enabled", true);
            // Counts enabled alert rules of the plan; it stays 0 when the "alerts_enabled"
            // preference is false. The shared and non-shared rule lists are fetched through
            // different engine calls.
            int alertCount = 0;

            if (automaticDataMonitoringEnabled) {
                if (selectedPlan.getIsShared()) {
                    final List<? extends IAlertRule> rules = syncFetchSharedPlanAlertRulesForSharedPlan((SharedPlanPlanConfig)selectedPlan);
                    for (int i = 0; i < rules.size(); i++) {
                        final IAlertRule rule = rules.get(i);
                        if (rule.getEnabled()) {
                            alertCount++;
                        }
                    }
                } else {
                    final List<? extends IAlertRule> rules = syncFetchAlertRulesForPlan((PlanConfig)selectedPlan);
                    for (int i = 0; i < rules.size(); i++) {
                        IAlertRule rule = rules.get(i);
                        if (rule.getEnabled()) {
                            alertCount++;
                        }
                    }
                }
            }

            final DialogFragmentBase dialog = OnBoardingAllSetDialog.newInstance(planModeTypeEnum, showRateApp, alertCount);
            showDialog(dialog, false);
        }
    }

    /**
     * Matches a usage response to the plan it was requested for by its guid.
     */
    @Override
    public void onFetchedUsage(UsageResponse response) {
        final String cookie = response.getGuid();
        // Guids are removed by cancelPendingRequests and refetchAllUsage, so answers to superseded
        // ranges end here and never touch the series.
        if (!pendingRequests.containsKey(cookie)) {
            Logger.log("Request [%s] no longer required", cookie);
            return;
        }
        handleUsageResponse(pendingRequests.get(response.getGuid()), response);
    }

    @Override
    public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> triggeredAlerts) {

        // Do not display an alarm if the app is paused or if there are no alerts
        if (!AsyncHandler.getInstance().getIsPaused() && triggeredAlerts.size() > 0) {
            // Take the first triggered alert and display it to the user.
            final DialogFragmentBase alertDialog = AlarmDialog.newInstance(triggeredAlerts.get(0));
            showDialog(alertDialog, false);
        }
        // Startup flag 4 is set whether or not a dialog was shown, and the survey check runs
        // afterwards; showSurvey only acts when startupFlags equals 6.
        setStartupFlag(4, true);
        showSurvey();
    }

    /**
     * Re-reads the plan picker's selection and interval, then rebuilds the current range and
     * reloads.
     */
    @Override
    public final void clearCache() {
        if (isEngineConnected()) {
            final int scopedIntPreference = getPlanPicker().selectedIndex;
            // An index outside the visible list, such as -1, selects no plan at all.
            if ((scopedIntPreference < 0) || (scopedIntPreference >= getVisiblePlans().size())) {
                setSelectedPlan((PlanConfig) null);
            } else {
                setSelectedPlan(getVisiblePlans().get(scopedIntPreference));
            }
            setIntervalType(getPlanPicker().intervalType);
            // returningFromDetail stays true until a later setLoading call with false.
            returningFromDetail = true;
            showCurrentRange();
            setLoading(true);
        }
    }

    /**
     * Moving 1 ms before the range start lands inside the previous interval; setDate then snaps
     * start and end to that interval's boundaries.
     */
    @Override
    public final void showEarlierRange() {
        setDate(new Date(getRangeStart().getTime() - 1L));
    }

    /**
     * One millisecond past the range end falls in the next interval, which setDate snaps to;
     * computeRangeEnd keeps the result from passing the current end.
     */
    @Override
    public final void showLaterRange() {
        setDate(new Date(getRangeEnd().getTime() + 1L));
    }

    /**
     * With seriesExclusive set, tapping toggles a series. A hidden series is always shown, while a
     * visible one is hidden only when at least two are visible, so the last visible series stays.
     * For example, with A and B visible, tapping A hides it, and tapping B next leaves B visible.
     * Otherwise the tapped series becomes the only visible one.
     */
    @Override
    public final void addSeries(IUsageSeries series) {
        if (seriesExclusive) {
            boolean added = series.isVisible();
            setSeriesVisible(series, !(getSeriesVisibleCount() >= 2) || !series.isVisible());
            // Totals are refreshed only when the visibility really changed.
            if (series.isVisible() != added) {
                notifyIfSeriesLoaded();
            }
        } else {
            showOnlySeries(series);
            notifyIfSeriesLoaded();
        }
    }

    /**
     * Sets the given series visible and every other series hidden, each change being persisted by
     * setSeriesVisible.
     */
    private void showOnlySeries(IUsageSeries series) {
        for (IUsageSeries candidate : getSeries()) {
            setSeriesVisible(candidate, candidate == series);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragmentBase dialog) {
        switch (dialog.getDialogType()) {
            case AlarmDialog:
                handleTriggeredAlert(dialog.getArguments(), true);
                break;
            case EnableDataDialog:
                // When the mobile data setting can be read, data is switched on directly;
                // otherwise the system settings screen opens.
                if (StringUtils2.getMobileDataSetting(context) != null) {
                    StringUtils2.enableMobileData(context);
                } else {
                    startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
                }
                // Resetting the displayed flag lets initOnResume show the data-disabled dialog
                // again on a later resume.
                setDataDisabledMsgDisplayed(false);
                break;
            case UpgradeWidgetDialog:
                preferencesEditor.putBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", true).commit();
                break;
            case SharedPlansAvailableDialog:
                preferencesEditor.putBoolean("SharedPlanDialogShown", true).commit();
                break;
            case ZeroRatingAvailableDialog:
                preferencesEditor.putBoolean("ZeroRatingAvailableDialogShown", true).commit();
                break;
            case ShowSurveyDialog:
                syncUpdatePreference("on_boarding_survey_presented", "true");
                final Intent intent = new Intent(this, SurveyActivity.class);
                intent.putExtra("survey.show.no.thanks", false);
                intent.putExtra("survey.end.page.text", getString(R.string.Survey_EndPage_Text_Alternative));
                startActivity(intent);
                break;
            // The removal is acknowledged to the engine before onboarding opens.
            case SharedPlanNoLongerInGroupDialog:
                syncAcknowledgeDeviceRemoved();
                openOnBoarding(false);
                sharedPlanDialogPending = false;
                break;
            default:
                Logger.log("Unexpected dialog type [%s]", dialog.getDialogType().name());
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragmentBase dialog) {
        switch (dialog.getDialogType()) {
            case AlarmDialog:
                handleTriggeredAlert(dialog.getArguments(), false);
                break;
            case UpgradeWidgetDialog:
                preferencesEditor.putBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", true).commit();
                openOnBoarding(false);
                break;
            case SharedPlansAvailableDialog:
                preferencesEditor.putBoolean("SharedPlanDialogShown", true).commit();
                openOnBoarding(false);
                break;
            case ZeroRatingAvailableDialog:
                preferencesEditor.putBoolean("ZeroRatingAvailableDialogShown", true).commit();
                openOnBoarding(false);
                break;
            case ShowSurveyDialog:
                syncUpdatePreference("on_boarding_survey_presented", "true");
                trackEvent(LeanplumEventsEnum.EVENT_ON_BOARDING_SURVEY_SKIP);
                break;
            // Inside onboarding the screen is simply reopened; elsewhere the pending flag is
            // cleared and usage reloaded.
            case SharedPlanNoLongerInGroupDialog:
                syncAcknowledgeDeviceRemoved();
                if (this instanceof OnBoardingActivity) {
                    openOnBoarding(false);
                    sharedPlanDialogPending = false;
                    break;
                }
                sharedPlanDialogPending = false;
                setLoading(true);
                break;
            default:
                Logger.log("Unexpected dialog type [%s]", dialog.getDialogType().name());
                break;
        }
    }

    /**
     * Dismissing the no-longer-in-group dialog also clears the pending flag and reloads usage.
     */
    @Override
    public void onDialogDismissed(DialogFragmentBase dialog) {
        super.onDialogDismissed(dialog);
        switch (dialog.getDialogType()) {
            case SharedPlanNoLongerInGroupDialog:
                sharedPlanDialogPending = false;
                setLoading(true);
                break;
            default:
                new StringBuilder("Ignored dismiss event for ").append(dialog.getDialogType().name());
                break;
        }
    }

    /**
     * Offers the survey to existing users after a delay. The first eligible call only stores the
     * current time as "on_boarding_survey_epoch_time". A call more than 60 000 ms later shows the
     * notification when remote config allows it. For example, if the time is stored at T, a call
     * at T+30 s does nothing and a call at T+90 s shows the dialog.
     */
    protected final void showSurvey() {
        if (startupFlags == 6) {
            final boolean surveyPresented = Boolean.valueOf(syncFetchPreference("on_boarding_survey_presented", "false"));
            final String termsOfUseAccepted = syncFetchPreference("terms_of_use_accepted", "0");
            final boolean isOnBoarding = (this instanceof OnBoardingActivity) || (this instanceof WelcomeActivity);
            final boolean hasQueuedDialogs = dialogQueue.size() > 0;
            // Conditions: the survey is not yet marked presented, no dialog is queued, the
            // accepted terms value is a valid version, and the activity is neither onboarding nor
            // welcome.
            if (!surveyPresented && !hasQueuedDialogs && !termsOfUseAccepted.isEmpty()
                    && VersionParser.isValidVersion(termsOfUseAccepted) && !isOnBoarding) {
                final long now = System.currentTimeMillis();
                final long surveyEpochTime = Long.parseLong(syncFetchPreference("on_boarding_survey_epoch_time", "0"));
                final long elapsed = now - surveyEpochTime;
                // A stored time of 0, or one later than now, is replaced with now, which restarts
                // the wait.
                if ((surveyEpochTime != 0L) && (surveyEpochTime <= now)) {
                    // Offer the survey once a minute has passed since it was first due
                    if (elapsed > 60000L) {
                        final RemoteConfig config = RemoteConfigLoader.getRemoteConfig();
                        if (config.showSurveyToExistingUsers()) {
                            final int surveyId = config.getOnboardingQuestionnaireExistingUserSurveyID();
                            // The survey id is stored before the dialog shows. The presented flag
                            // is written only by the survey dialog's button handlers.
                            preferencesEditor.putInt("OnboardingQuestionnaireSurveyID", surveyId).commit();
                            trackEvent(LeanplumEventsEnum.EVENT_ON_BOARDING_SURVEY_NOTIFY);
                            showDialog(AutoTriggeredNotificationDialog.newInstance(
                                    getString(R.string.AutoTriggeredNotification_Title_Survey),
                                    getString(R.string.Survey_StartPage_Text)), false);
                        }
                    }
                } else {
                    syncUpdatePreference("on_boarding_survey_epoch_time", String.valueOf(now));
                }
            }
        }
    }

    /**
     * Lazily computed from the range end, so the end must be resolvable first.
     */
    protected final Date getRangeStart() {
        if (getSelectedPlan == null) {
            getSelectedPlan = computeRangeStart(getRangeEnd());
        }
        return getSelectedPlan;
    }

    /**
     * A null argument makes computeRangeEnd use the current time.
     */
    protected final Date getRangeEnd() {
        if (endBoundaryDate == null) {
            endBoundaryDate = computeRangeEnd(null);
        }
        return endBoundaryDate;
    }

    /**
     * Null when no plan is selected; it is passed to the engine and to the boundary calculations
     * as the plan start.
     */
    protected final Date getPlanStartDate() {
        final PlanConfig plan = selectedPlan;
        return (plan == null) ? null : plan.getStartDate();
    }

    /** The interval an app usage request sums each app's usage over; the engine lists the apps largest first. */
    protected final IntervalTypeEnum getUsageSortOrder() {
        return currentIntervalType();
    }

    /** Where the intervals of getUsageSortOrder are counted from. */
    protected final Date getUsageDisplayOptions() {
        return getPlanStartDate();
    }

    /**
     * Paging is off while a non-recurring plan is selected. Otherwise an earlier range exists
     * while the range start is after the earliest usage date.
     */
    @Override
    public final boolean hasPreviousRange() {
        return (selectedRecurringPlan() == null) && (getRangeStart().getTime() > getEarliestStartDate().getTime());
    }

    /**
     * A later range exists while the end of the interval holding now lies beyond the displayed
     * range end.
     */
    @Override
    public final boolean hasNextRange() {
        return (selectedRecurringPlan() == null) && (getEndDate().getTime() > getRangeEnd().getTime());
    }

    @Override
    public final int getSelectedIndex() {
        return isEngineConnected() ? getVisiblePlans().size() : 0;
    }

    /**
     * Labels exist only when one or two plans are visible; any other count, an index out of range,
     * or a second-case mode other than Mobile or Roaming returns null.
     */
    @Override
    public final String getIntervalLabel(int index) {
        List<PlanConfig> plans = getVisiblePlans();
        String target = null;
        if ((index >= 0) && (index < plans.size())) {
            int codes = R.string.DateTimeScale_Plan;
            PlanConfig series = plans.get(index);
            switch (plans.size()) {
                case 1:
                    // With a single plan, the label reads as a prepaid period unless the plan
                    // recurs.
                    if (!series.getIsRecurring()) {
                        codes = R.string.DateTimeScale_PrePaid;
                    }
                    target = getString(codes);
                    break;

                case 2:
                    switch (series.getPlanModeType()) {
                        case Mobile:
                            codes = series.getIsRecurring() ? R.string.DateTimeScale_MobilePlan
                                    : R.string.DateTimeScale_MobilePrePaid;
                            target = getString(codes);
                            break;

                        case Roaming:
                            codes = series.getIsRecurring() ? R.string.DateTimeScale_RoamingPlan
                                    : R.string.DateTimeScale_RoaminPrePaid;
                            target = getString(codes);
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return target;
    }

    /**
     * Builds the range title. The variable reference is 1 ms before the range end,
     * referenceLocation is the end recomputed from it, and the variable end holds the range start
     * derived from that. The result is upper-cased.
     */
    @Override
    public final String getDateRangeTitle() {
        final String template;
        final Date reference = oneMillisecondBefore(getRangeEnd());
        final Date referenceLocation = computeRangeEnd(reference);
        final Date end = computeRangeStart(referenceLocation);
        switch (resolveIntervalType()) {
            case Monthly:
            	if (selectedPlan == null) {
            		template = "";
            	} else {
            		template = "";
            	}
                break;
            case Hourly:
                template = "";
                break;
            default:
                template = "";
                break;
        }
        final Format dateFormatter = BestFitDateFormat.getFormat(template);
        final String endText = dateFormatter.format(end);
        final String referenceText = dateFormatter.format(oneMillisecondBefore(referenceLocation));
        String dateText = null;
        // Start and end format the same when the range fits one unit of the template. In that case
        // daily ranges read Today or Yesterday when reference is after the start of today or of
        // yesterday, and hourly ranges get the same prefix before the time.
        if (endText.equals(referenceText)) {
            final Date today = DateUtils.getBoundary(new Date(), IntervalTypeEnum.Daily, 1, null, BillingPeriodBoundary.StartBoundary);
            final Date yesterday = DateUtils.getBoundary(oneMillisecondBefore(today), IntervalTypeEnum.Daily, 1, null, BillingPeriodBoundary.StartBoundary);
            // showToday and showYesterday exclude each other, because the second requires the
            // first to be false.
            final boolean showToday = reference.getTime() - today.getTime() > 0L;
            final boolean showYesterday = !showToday && (reference.getTime() - yesterday.getTime() > 0L);
            if (resolveIntervalType() == IntervalTypeEnum.Daily) {
                if (showToday) {
                    return getString(R.string.DateTimeScale_Today);
                }
                if (showYesterday) {
                    return getString(R.string.DateTimeScale_Yesterday);
                }
                dateText = BestFitDateFormat.getFormat("").format(end);
            } else if (resolveIntervalType() == IntervalTypeEnum.Hourly) {
                final String formattedTime = BestFitDateFormat.getFormat("").format(end);
                if (showToday) {
                    dateText = String.format("", getString(R.string.DateTimeScale_Today), formattedTime);
                } else if (showYesterday) {
                    dateText = String.format("", getString(R.string.DateTimeScale_Yesterday),
                            formattedTime);
                } else {
                    dateText = endText;
                }
            } else {
                dateText = endText;
            }
        } else {
            // For a span, the start is reformatted with a variant of the template when both ends
            // fall in the same calendar year, then joined with the end text.
            final Calendar locationCalendar = Calendar.getInstance();
            locationCalendar.setTime(referenceLocation);
            final int location = locationCalendar.get(Calendar.YEAR);
            locationCalendar.setTime(end);
            final int endYear = locationCalendar.get(Calendar.YEAR);
            String endDate = endText;
            if (endYear == location) {
                final Format formattedEndDate = BestFitDateFormat.getFormat(template.replace("", ""));
                endDate = formattedEndDate.format(end);
            }
            dateText = String.format("", endDate, referenceText);
        }
        return dateText.toUpperCase();
    }

    /**
     * Returns the cached sorted list, rebuilding it from the map in SeriesComparator order when it
     * is null.
     */
    @Override
    public final List<IUsageSeries> getSeries() {
        if (usageSeriesList == null) {
            usageSeriesList = new ArrayList<IUsageSeries>(getUsageSeriesMap().values());
            Collections.sort(usageSeriesList, (seriesComparator != null) ? seriesComparator : (seriesComparator = new SeriesComparator()));
        }
        return usageSeriesList;
    }

    @Override
    public final UsageFilterEnum getFilter() {
        return usageFilter;
    }

    /**
     * Key under which series and their visibility preferences are stored; by default one key per
     * plan mode type.
     */
    protected String getPlanKey(IPlanConfig planConfig) {
        return planConfig.getPlanModeType().name();
    }

    @Override
    public boolean isIntervalSupported(IntervalTypeEnum type) {
        return true;
    }

    protected boolean canRefreshUsage() {
        return true;
    }

    /**
     * Only non-shared plans are requested here, so shared plans get no series unless a subclass
     * overrides this. The returned guid is recorded so the response can be matched.
     */
    protected void requestUsage(IPlanConfig planConfig) {
        if (!planConfig.getIsShared()) {
            //Request Usage for normal plans
            String guid;
            guid = asyncFetchUsage(getRangeStart().getTime(), getRangeEnd().getTime(), Arrays.asList((PlanConfig) planConfig),
                    usageCategory, usageFilter, appUsageMode, false, currentIntervalType(), 1, getPlanStartDate());
            pendingRequests.put(guid, planConfig);
        }
    }

    /**
     * The series is created before parsing, so a plan whose answer is empty or fails still appears
     * with whatever stats were added.
     */
    protected void handleUsageResponse(IPlanConfig plan, UsageResponse response) {

        final IUsageSeries series = getOrCreateSeries(plan);
        try {
            if (response.getContentType() != UsageResponseTypeEnum.Empty) {
                // In app usage mode every entry of getUsage() is added; otherwise only the first
                // value list of the app usage map is read.
                if (appUsageMode) {
                    for (Usage usage : response.getUsage().getUsage().values()) {
                        series.addUsageStat(new UsageStat(usage), response.getFilterType());
                    }
                } else {
                    // Only the first entry of the app usage map is used
                    if (response.getAppUsage().getUsage().entrySet().iterator().hasNext()) {
                        for (Usage u : (List<Usage>) ((Map.Entry) response.getAppUsage().getUsage().entrySet()
                                .iterator().next()).getValue()) {
                            series.addUsageStat(new UsageStat(u), response.getFilterType());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("UsageViewBaseActivity", Logger.log("Error [%s]", ex.getMessage()));
        }

        pendingRequests.remove(response.getGuid());
        notifyIfSeriesLoaded();
    }

    /**
     * Captures range start and end, category, app usage mode, interval type and plan start;
     * isRequestStale compares these with the values in force at the last refetch.
     */
    protected DataSource createDataSource() {
        return new UsageRequest(getRangeStart(), getRangeEnd(), usageCategory, appUsageMode, currentIntervalType(), getPlanStartDate());
    }

    /**
     * Totals are recomputed only once every request has been answered. After refetchAllUsage
     * issues no request at all, this happens at once.
     */
    protected final void notifyIfSeriesLoaded() {
        if (pendingRequests.isEmpty()) {
            refreshSeriesTotals();
        }
    }

    /**
     * A non-recurring selected plan starts at its own start date. Otherwise the engine's earliest
     * usage or location date is cached, and 0 there means none, so the default start date is used.
     */
    private Date getEarliestStartDate() {
        if ((selectedPlan != null) && !selectedPlan.getIsRecurring()) {
            return selectedPlan.getStartDate();
        }
        if (earliestUsageDate == null) {
            final long earliestDate = locationMode ? syncFetchEarliestLocationUsageDate(null) : syncFetchEarliestUsageDate(null);
            earliestUsageDate = (earliestDate == 0) ? DateUtils.getDefaultStartDate() : new Date(earliestDate);
        }
        return earliestUsageDate;
    }

    /**
     * For a non-recurring selected plan the end is its normalized start plus its interval count in
     * its interval unit. For example, a monthly plan with count 1 starting on 15 March ends on 15
     * April. Otherwise it is the end boundary of the interval that holds now. The result is also
     * stored in endDate.
     */
    private Date getEndDate() {
        final PlanConfig selectedPlan = selectedRecurringPlan();
        if (selectedPlan != null) {
            final Calendar c = Calendar.getInstance();
            c.setLenient(true);
            c.setTime(DateUtils.normalize(selectedPlan.getStartDate()));
            final IntervalTypeEnum intervalType = selectedPlan.getIntervalType();
            int interval;
            switch (intervalType) {
                case Hourly:
                    interval = Calendar.HOUR;
                    break;
                case Weekly:
                    interval = Calendar.WEEK_OF_YEAR;
                    break;
                case Monthly:
                    interval = Calendar.MONTH;
                    break;
                default:
                    interval = Calendar.DAY_OF_YEAR;
                    break;
            }
            c.add(interval, selectedPlan.getIntervalCount());
            endDate = c.getTime();
        } else {
            endDate = DateUtils.getBoundary(new Date(), resolveIntervalType(), getIntervalCount(), getPlanStartDate(), BillingPeriodBoundary.EndBoundary);
        }
        return endDate;
    }

    /**
     * Defaults to one interval when no plan is selected.
     */
    private int getIntervalCount() {
        return (selectedPlan == null) ? 1 : selectedPlan.getIntervalCount();
    }

    /**
     * Recomputes the end from the given date and then the start from that end. Only when the date
     * header is visible is the header refreshed and a reload requested; otherwise just the fields
     * change.
     */
    private void setDate(Date date) {
        endBoundaryDate = computeRangeEnd(date);
        getSelectedPlan = computeRangeStart(endBoundaryDate);
        if (dateHeaderVisible) {
            // The header fragment is created and attached on the first visible call only; later
            // calls reuse it.
            if (dateHeaderVisible && (dateHeaderFragment == null)) {
                final DateHeaderFragment fragment = new DateHeaderFragment();
                if (dateHeaderFragment != fragment) {
                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    if (dateHeaderFragment != null) {
                        dateHeaderFragment.setNavigator(null);
                        ft.remove(dateHeaderFragment);
                    }
                    dateHeaderFragment = fragment;
                    if (dateHeaderFragment != null) {
                        dateHeaderFragment.setNavigator(this);
                        ft.replace(R.id.date_header_frame, dateHeaderFragment);
                    }
                    ft.commit();
                }
            }
            dateHeaderFragment.refreshDate();
            setLoading(true);
        }
    }

    /**
     * Uses the given date, or now when it is null, clamped to the available span. With no
     * non-recurring plan selected and the date not after the current end, a date before the first
     * interval moves up to it. A date past the end, or any date while a non-recurring plan is
     * selected, resolves to the current end. The result is finally snapped to its end boundary.
     */
    private Date computeRangeEnd(Date date) {
        final PlanConfig repeating = selectedRecurringPlan();
        // The current end is moved back 1 ms so that an end lying on a boundary maps to the
        // interval it closes.
        final Date end = oneMillisecondBefore(getEndDate());
        if (date == null) {
            date = new Date();
        }
        Date result = end;
        if ((repeating == null) && (end.getTime() >= date.getTime())) {
            final Date earliest = DateUtils.getBoundary(getEarliestStartDate(), resolveIntervalType(), getIntervalCount(), getPlanStartDate(),
                    BillingPeriodBoundary.StartBoundary);
            if (earliest.getTime() <= end.getTime()) {
                result = (earliest.getTime() > date.getTime()) ? earliest : date;
            }
        }
        return DateUtils.getBoundary(result, resolveIntervalType(), getIntervalCount(), getPlanStartDate(), BillingPeriodBoundary.EndBoundary);
    }

    /**
     * A non-recurring selected plan always starts at its start date. Otherwise the start boundary
     * is taken 1 ms before the given end. For a daily range ending at 2 March 00:00, that is 1
     * March 23:59:59.999, which gives 1 March 00:00.
     */
    private Date computeRangeStart(Date date) {
        final PlanConfig repeating = selectedRecurringPlan();
        final Date start = (repeating == null) ? new Date(date.getTime() - 1L) : repeating.getStartDate();
        return DateUtils.getBoundary(start, resolveIntervalType(), getIntervalCount(), getPlanStartDate(), BillingPeriodBoundary.StartBoundary);
    }

    /**
     * A null saved date makes setDate fall back to the range holding now.
     */
    private void restoreOrientationRange() {
        setDate(orientationChangeStartDate);
    }

    /**
     * Re-snaps the current range with the plan and interval now in force.
     */
    private void showCurrentRange() {
        setDate(new Date(getRangeEnd().getTime() - 1));
    }

    /**
     * A non-recurring plan is always shown by day; a recurring plan uses its own interval; with no
     * plan, the stored default applies.
     */
    private IntervalTypeEnum resolveIntervalType() {
        return (selectedRecurringPlan() != null) ? IntervalTypeEnum.Daily : ((selectedPlan != null) ? selectedPlan.getIntervalType()
                : defaultIntervalType);
    }

    IntervalTypeEnum currentIntervalType() {
        return resolveIntervalType();
    }

    /**
     * Hides Wifi and inactive plans. It also hides recurring plans that start daily at hour 0 with
     * count 1, or monthly on day 1 at hour 0 with count 1, and any plan whose billing period
     * matches one already accepted. It reads visiblePlans, so it must only run while
     * getVisiblePlans is building that non-null list.
     */
    private boolean isPlanVisible(PlanConfig plan) {
        if ((plan.getPlanModeType() != PlanModeTypeEnum.Wifi) && plan.isActive()) {
            if (plan.getIsRecurring()) {
                final Calendar c = Calendar.getInstance();
                c.setTime(plan.getStartDate());
                final int day = c.get(Calendar.DATE), hour = c.get(Calendar.HOUR_OF_DAY);
                switch (plan.getIntervalType()) {
                    case Daily:
                        if ((plan.getIntervalCount() == 1) && (hour == 0)) {
                            return false;
                        }
                        break;
                    case Monthly:
                        if ((plan.getIntervalCount() == 1) && (day == 1) && (hour == 0)) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
            for (PlanConfig visible : visiblePlans) {
                if (visible.isBillingPeriodEquivalentTo(plan)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Order follows the engine's plan list; a plan equivalent to an earlier one is dropped.
     */
    private List<PlanConfig> getVisiblePlans() {
        if (visiblePlans == null) {
            visiblePlans = new ArrayList<PlanConfig>();
            for (PlanConfig plan : syncFetchAllPlans()) {
                if (isPlanVisible(plan)) {
                    visiblePlans.add(plan);
                }
            }
        }
        return visiblePlans;
    }

    final PlanSelector getPlanPicker() {
        if (planPicker == null) {
            planPicker = new PlanSelector(this, this);
        }
        return planPicker;
    }

    final IntervalTypeEnum getIntervalTypeField() {
        return defaultIntervalType;
    }

    /**
     * Persisted only when the value changes; the picker is updated unless the type is Unknown.
     */
    private void setIntervalType(IntervalTypeEnum type) {
        if (defaultIntervalType != type) {
            setScopedPreference("Time Scale", (defaultIntervalType = type).name());
        }
        if (planSelectorVisible) {
            final PlanSelector planPicker = getPlanPicker();
            if ((planPicker.intervalType != type) && (type != IntervalTypeEnum.Unknown)) {
                planPicker.intervalType = type;
            }
        }
    }

    final PlanConfig getSelectedPlanField() {
        return selectedPlan;
    }

    /**
     * The plan id, or -1 for none, is stored before visibility is checked. A plan missing from the
     * visible list is therefore remembered in preferences but leaves selectedPlan null and the
     * picker at index -1.
     */
    private void setSelectedPlan(PlanConfig plan) {
        if (selectedPlan != plan) {
            int index = -1;
            if ((selectedPlan = plan) == null) {
                setScopedIntPreference("Aligned Plan Id", -1);
            } else {
                setScopedIntPreference("Aligned Plan Id", plan.getId());
                index = getVisiblePlans().indexOf(selectedPlan);
            }
            if (planSelectorVisible) {
                getPlanPicker().setSelectedIndex(index);
            }
            if (index < 0) {
                selectedPlan = null;
            }
        }
    }

    /**
     * Selects the plan the screen shows; a shared plan, which is not among the visible plans,
     * selects none.
     */
    protected final void setPlanConfig(IPlanConfig planConfig) {
        setSelectedPlan((planConfig instanceof PlanConfig) ? (PlanConfig) planConfig : null);
    }

    final LegendFragment getLegendFragment() {
        ensureDateHeaderFragment();
        return legendFragment;
    }

    /**
     * Returns the selected plan only when it does not recur, and null when none is selected or the
     * plan recurs.
     */
    private PlanConfig selectedRecurringPlan() {
        return ((selectedPlan == null) || selectedPlan.getIsRecurring()) ? null : selectedPlan;
    }

    /**
     * Used throughout to turn an end boundary into an instant inside the interval it closes.
     */
    private static Date oneMillisecondBefore(Date date) {
        return new Date(date.getTime() + -1L);
    }

    /**
     * The new visibility is persisted under a scoped key built from the plan key of the series'
     * first plan config, and getOrCreateSeries reads it back.
     */
    private void setSeriesVisible(IUsageSeries series, boolean visible) {
        if (series.isVisible() != visible) {
            String planKey = getPlanKey((IPlanConfig) series.getPlanConfigs().get(0));
            series.setVisible(visible);
            planKey = String.format("", "Usage Series Visible", planKey);
            setScopedBooleanPreference(planKey, visible);
        }
    }

    /**
     * Hook for subclasses that need a different series type.
     */
    protected IUsageSeries createSeries(IPlanConfig planConfig) {
        return new UsageSeries(planConfig);
    }

    /**
     * Reads "are_google_services_suppressed" from the engine; when the engine is not connected it
     * counts as not suppressed. Only "1" means suppressed.
     */
    protected boolean areServicesSuppressed() {
        final String isSuppressed;
        if (isEngineConnected()) {
            isSuppressed = syncFetchPreference("are_google_services_suppressed", "0");
        } else {
            isSuppressed = "0"; // not suppressed
        }
        return isSuppressed.equals("1");
    }

    /**
     * Returns null for a null plan. A new series takes its persisted visibility, defaulting to
     * visible. An existing series keeps its stats but takes the latest plan config, so with
     * same-key plans the last one wins.
     */
    final IUsageSeries getOrCreateSeries(IPlanConfig planConfig) {
        IUsageSeries series = null;
        if (planConfig != null) {
            final String key = getPlanKey(planConfig);
            if ((series = getUsageSeriesMap().get(key)) == null) {
                series = createSeries(planConfig);
                final String planKey = getPlanKey((IPlanConfig) series.getPlanConfigs().get(0));
                final boolean visible = getScopedBooleanPreference(String.format("", "Usage Series Visible", planKey), true);
                series.setVisible(visible);
                getUsageSeriesMap().put(key, series);
            } else {
                series.setPlanConfig(planConfig);
            }
        }
        return series;
    }

    /**
     * Starting requires a connected engine; stopping is always allowed. A change of state, or a
     * start while already loading with changed parameters, refetches. While loading is already
     * true and the parameters are unchanged, a further start sends nothing. A stop while
     * parameters changed restarts immediately through the recursive call.
     */
    protected final void setLoading(boolean loading) {
        if (!loading || isEngineConnected()) {
            if ((this.loading != loading) || (loading && isRequestStale())) {
                this.loading = loading;
                showProgressBar(loading);
                if (loading) {
                    refetchAllUsage();
                } else if (isRequestStale()) {
                    setLoading(true);
                }
            }
            // The test reads the argument, so the flag is cleared by any stop call that passes the
            // engine check.
            if (returningFromDetail && !loading) {
                returningFromDetail = false;
            }
        }
    }

    /**
     * Does nothing on screens whose hasProgressBar is false.
     */
    private void showProgressBar(boolean loading) {
        if (hasProgressBar) {
            if (loading) {
                getProgressBar().setVisibility(View.VISIBLE);
                getProgressBar().progressiveStart();

            } else {
                getProgressBar().setVisibility(View.GONE);
                getProgressBar().progressiveStop();
            }
        }
    }

    final boolean isLoading() {
        return loading;
    }

    private SmoothProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
        }
        return progressBar;
    }

    protected List<IPlanConfig> getAllPlans() {
        List<IPlanConfig> toReturn = new ArrayList<IPlanConfig>();
        toReturn.addAll(syncFetchAllPlans());
        return toReturn;
    }

    public void refreshView() {
        setLoading(true);
    }

    /**
     * The engine is asked to cancel by guid before the map is cleared, so any response that still
     * arrives is ignored.
     */
    protected void cancelPendingRequests() {
        if (!pendingRequests.isEmpty()) {
            syncCancelRequests(new ArrayList<String>(pendingRequests.keySet()));
            pendingRequests.clear();
        }
    }

    private boolean isRequestStale() {
        return (lastRequestKey != null) && !lastRequestKey.equals(createDataSource());
    }

    /**
     * Order matters: the new key is recorded first so staleness checks compare against it, then
     * old requests are cancelled and series discarded before new requests are issued. The final
     * notify covers the case where no request was made.
     */
    protected void refetchAllUsage() {
        referenceDate = new Date();
        lastRequestKey = createDataSource();
        cancelPendingRequests();
        getUsageSeriesMap().clear();
        usageSeriesList = null;
        for (IPlanConfig planConfig : getAllPlans()) {
            requestUsage(planConfig);
        }
        notifyIfSeriesLoaded();
    }

    /**
     * totalUsage sums all series while the unit follows the largest one. For example, series of 3
     * MB and 500 MB pick the unit for 500 MB. Without seriesExclusive, exactly one series is kept
     * visible, the first in sorted order, whenever the visible count is not 1.
     */
    protected void refreshSeriesTotals() {
        usageSeriesList = null;
        totalUsage = 0L;
        long total = 0L;
        for (IUsageSeries series : getUsageSeriesMap().values()) {
            final long usage = series.getTotalUsage(usageFilter);
            totalUsage += usage;
            total = Math.max(total, usage);
        }

        usageUnit = DataFormatter.fromBytes(total);
        if (!seriesExclusive && (getSeriesVisibleCount() != 1) && !getSeries().isEmpty()) {
            showOnlySeries(getSeries().get(0));
        }
        servicesSuppressed = areServicesSuppressed();
    }

    private HashMap<String, IUsageSeries> getUsageSeriesMap() {
        return (usageSeriesMap != null) ? usageSeriesMap : (usageSeriesMap = new HashMap<String, IUsageSeries>());
    }

    private int getSeriesVisibleCount() {
        int visibleCount = 0;
        for (IUsageSeries series : getUsageSeriesMap().values()) {
            visibleCount = series.isVisible() ? visibleCount + 1 : visibleCount;
        }
        return visibleCount;
    }

    /**
     * Hooks for subclasses; shouldFetchAlerts false skips alert fetching and sets startup flag 4
     * directly.
     */
    protected boolean shouldFetchAlerts() {
        return true;
    }

    protected boolean usesSharedPlanAlerts() {
        return false;
    }

    /**
     * showCurrentRange already reloads when the header is visible. The second call therefore
     * refetches only if the parameters changed.
     */
    final void onAlertDataChanged() {
        showCurrentRange();
        if (dateHeaderVisible) {
            setLoading(true);
        }
    }

    /**
     * Runs when the plan list changes. When the selector is shown and the list had been built, the
     * list is rebuilt and the selection kept only if the plan is still visible, after which the
     * saved range is restored. Both date caches are cleared at the end.
     */
    protected void onPlanChanged() {
        if (planSelectorVisible) {
            final PlanConfig selectedPlan;
            if (visiblePlans != null) {
                selectedPlan = this.selectedPlan;
                visiblePlans = null;
            } else {
                selectedPlan = null;
            }
            if (selectedPlan != null) {
                if (!getVisiblePlans().contains(selectedPlan)) {
                    setSelectedPlan(null);
                    final PlanSelector planPicker = getPlanPicker();
                    if (planPicker.selectedIndex >= 0) {
                        planPicker.setSelectedIndex(-1);
                    }
                }
                restoreOrientationRange();
            }
            getPlanPicker().refresh();
        }
        earliestUsageDate = null;
        endDate = null;
    }

    /**
     * Keys are prefixed with the concrete class name and a space, so each subclass stores its own
     * selection, time scale and series visibility.
     */
    final String getScopedPreference(String key, String defaultValue) {
        return (syncFetchPreference(getClass().getName() + " " + key, defaultValue));
    }

    final void setScopedPreference(String key, String value) {
        syncUpdatePreference(getClass().getName() + " " + key, value);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored value is not a number.
     */
    int getScopedIntPreference(String key, int defaultValue) {
        return Integer.parseInt(getScopedPreference(key, String.valueOf(defaultValue)));
    }

    void setScopedIntPreference(String key, int value) {
        setScopedPreference(key, String.valueOf(value));
    }

    final boolean getScopedBooleanPreference(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getScopedPreference(key, String.valueOf(defaultValue)));
    }

    final void setScopedBooleanPreference(String key, boolean value) {
        setScopedPreference(key, String.valueOf(value));
    }

    /**
     * Unscoped variants read and write the raw key.
     */
    final boolean getBooleanPreference(String key, boolean defaultValue) {
        return Boolean.parseBoolean((syncFetchPreference(key, String.valueOf(defaultValue))));
    }

    final void setBooleanPreference(String key, boolean value) {
        syncUpdatePreference(key, String.valueOf(value));
    }

    @Override
    protected void initOnResume() {

        // Initialize remote config
        if (!RemoteConfigLoader.isInitialized()) {
            final Map<String, String> remoteConfigTags = new HashMap<String, String>();

            // addition of First time User tag
            final boolean isFTU = !isReturningUser();
            remoteConfigTags.put("First Time User", String.valueOf(isFTU));

            // addition of Did opt-in ToS tag
            String currentTermsOfUseVersion = syncFetchPreference("terms_of_use_accepted", "");
            final boolean hasOptedInToTerms = VersionParser.isValidVersion(currentTermsOfUseVersion);
            remoteConfigTags.put("Did Opt-in ToS", String.valueOf(hasOptedInToTerms));

            // addition of did device require App Usage permission to user tags
            final boolean requiresAppUsagePermission = DeviceUtils.requiresAppUsagePermission(this);
            remoteConfigTags.put("Requires App Usage Permission", String.valueOf(requiresAppUsagePermission));

            Application application = this.getApplication();
            DataAssistantApplication.getSyncService();
            RemoteConfigLoader.initialize(application);
        }

        // Initialize AppsFlyer
        if (!AnalyticsTracker.appsFlyerInitialized) {
            final String guid = syncFetchPreference("guid", "");
            AppsFlyerLib.getInstance().setCustomerUserId(guid);

            AppsFlyerLib.getInstance().startTracking(getApplication(), StringUtils2.decodeValue("", RateAppPreference.APPSFLYER_KEY));
            AppsFlyerProperties.getInstance().set("GCM_PROJECT_ID", StringUtils2.decodeValue("", RateAppPreference.GCM_PROJECT_KEY));
            AppsFlyerLib.getInstance().sendDeepLinkData(this);
            AnalyticsTracker.appsFlyerInitialized = true;
        }

        // Each check-in reason in the stored bitmask is sent as an analytics event, then the mask
        // is reset so every reason is reported once.
        final long retentionBitmask = NumberUtils.toLong(syncFetchPreference("retention_bitmask", "0"));
        if (retentionBitmask != 0) {
            for (CheckInReasonEnum entry : StringUtils2.toCheckInReasons(retentionBitmask)) {
                AnalyticsTracker.trackEvent(getApplicationContext(), entry.name(), entry.name());
            }
            syncUpdatePreference("retention_bitmask", "0");
        }

        storeLastActivity();
        // Store the current network type and reset the last viewed summary page when it changes
        if (getConnectivityManager() != null) {
            final NetworkInfo network = getActiveNetworkInfo();
            int endValue;
            final SharedPreferences.Editor edit = getSharedPreferences("mdm_preferences",
                    MODE_PRIVATE).edit();
            final SharedPreferences prefs = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
            // The network state is stored as 1 for no network, 0 for not roaming, 2 for roaming
            // and 3 for roaming with a configured shared mobile plan. The first run starts from
            // -1, so the page value is always written then.
            int currentValue = prefs.getInt("LastPlanNetwork", -1);
            if (network == null) {
                endValue = 1;
            } else {
                final boolean roaming = network.isRoaming();
                if (roaming) {
                    final boolean sharedPlanConfigured = syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getIsConfigured();
                    endValue = 2 + (sharedPlanConfigured ? 1 : 0);
                } else {
                    endValue = 0;
                }
            }
            edit.putInt("LastPlanNetwork", endValue);
            edit.commit();
            // If we have value changed, update Last Viewed Page to match
            if (currentValue != endValue) {
                edit.putInt("SummaryLastPageViewed", endValue);
                edit.commit();
            }
        }

        if (!guidRegistered) {
            final String guid = syncFetchPreference("guid", "-1");
            CrashReporter.setString("guid", guid);
            final Locale locale = Locale.getDefault();
            final String locales = locale.toString();
            CrashReporter.setString("Locale", locales);
            // Only mark this as complete once a real guid has been registered
            if (!"-1".equals(guid)) {
                guidRegistered = true;
            }
        }

        // The two GA preferences are mirrored into the application object: mobile state goes to
        // dataWarningShown when a shared plan is active, otherwise to firstRun, matching
        // updateGaState.
        DataAssistantApplication appSettings = DataAssistantApplication.getInstance();
        appSettings.roamingWarningShown = getBooleanPreference("GaAlertsState", false);
        boolean state = getBooleanPreference("GaMobilePlanState", false);
        if (syncGetIsSharedPlanActive()) {
            appSettings.dataWarningShown = state;
        } else {
            appSettings.firstRun = state;
        }

        // The selection is cleared first, so a stored id no longer among the visible plans leaves
        // no plan selected.
        final int planId = getScopedIntPreference("Aligned Plan Id", -1);
        setSelectedPlan(null);
        for (PlanConfig plan : getVisiblePlans()) {
            if (plan.getId() == planId) {
                setSelectedPlan(plan);
                break;
            }
        }
        // IntervalTypeEnum.valueOf throws IllegalArgumentException if the stored name matches no
        // constant.
        setIntervalType(IntervalTypeEnum.valueOf(getScopedPreference("Time Scale", IntervalTypeEnum.Daily.toString())));
        // Both branches lead to a load: restoreOrientationRange reloads through setDate, which
        // only happens when the header is visible.
        if (dateHeaderVisible) {
            restoreOrientationRange();
        } else {
            setLoading(true);
        }
        ensureDateHeaderFragment();

        // Register for callbacks from Application
        AppEvents.dataChanged.addObserver(noOpObserver);
        AppEvents.alertsChanged.addObserver(alertObserver);
        AppEvents.plansChanged.addObserver(planObserver);

        //get referrer information (utm tracking data) and pass to engine
        {
            final SharedPreferences prefs = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
            String referrer = prefs.getString("install_referrer", null);
            if (!(referrer == null || referrer.equals("mdm_passed_to_engine"))) {
                Logger.log("<--> updateReferrerInstallInformationIfRequired(%s)", referrer);
                syncUpdatePreference("referrer_install", referrer);

                //Prevent the information from being passed to the engine again.
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putString("install_referrer", "mdm_passed_to_engine");
                edit.apply();
            }
        }

        if (shouldFetchAlerts()) {
            asyncFetchAllTriggeredAlerts();
            asyncFetchAllSharedPlanTriggeredAlerts();
        } else {
            setStartupFlag(4, true);
        }

        // Force the Widgets to update once
        if (!DataManagerServiceActivity.widgetsUpdated) {
            syncForceUpdateWidgets();
            DataManagerServiceActivity.widgetsUpdated = true;
        }

        // Show the Data Disabled dialog if required and not already displayed
        if (requiresDataEnabled()) {
            boolean toCheckOnDataDisableDialog = false;
            if (Build.VERSION.SDK_INT < 21) {
                toCheckOnDataDisableDialog = true;
            }

            if (toCheckOnDataDisableDialog) {
                toCheckOnDataDisableDialog =  getSharedPreferences("mdm_preferences", MODE_PRIVATE).getBoolean("data_disabled_msg", true);
            }
            if (toCheckOnDataDisableDialog) {
                if (!getSharedPreferences("mdm_preferences", MODE_PRIVATE).getBoolean("data_disabled_msg_displayed", false)) {
                    final boolean dataEnabled = syncCheckIfDataIsEnabled();
                    if (!dataEnabled) {
                        showDialog(DialogType.EnableDataDialog);
                        setDataDisabledMsgDisplayed(true);
                    }
                }
            }
        }

        //check if we should show the Rate The App dialog
        final long now = System.currentTimeMillis();
        final ISyncService mService = DataAssistantApplication.getSyncService();
        final String packageName = context.getPackageName();
        // The rate prompt is considered only when the sync service is available and this is the
        // only active activity. The app must also come from the store or be side-loaded, and the
        // user must not have chosen never, already rated or dislike.
        if ((mService != null) && (DataAssistantApplication.getActiveActivityCount() == 1)) {
            final InstallSource appInstallSource = StringUtils2.getInstallSource(context, packageName);
            if (appInstallSource == InstallSource.PLAY_STORE || appInstallSource == InstallSource.SIDE_LOADED) {

                final String rateAppUserPreference = syncFetchPreference("rate_app_user_preference", String.valueOf(RateAppPreference.RateAppChoice.UNKNOWN.ordinal()));
                final int rateAppUserPreferenceInteger = Integer.parseInt(rateAppUserPreference);

                if ((rateAppUserPreferenceInteger != RateAppPreference.RateAppChoice.NEVER.ordinal()) &&
                        (rateAppUserPreferenceInteger != RateAppPreference.RateAppChoice.OK.ordinal()) &&
                        (rateAppUserPreferenceInteger != RateAppPreference.RateAppChoice.DONTENJOYAPP.ordinal())) {

                    final String rateAppInstallPreference = syncFetchPreference("rate_app_epoch_time", "0");
                    long installDate = Long.parseLong(rateAppInstallPreference);
                    long diff = now - installDate;
                    // The first check, or a stored time in the future, only records now. More than
                    // a week later the dialog shows if the app was opened at least 4 times in the
                    // last 4 weeks. For example, it shows on day 8 with 5 opens.
                    if ((installDate == 0) || (installDate > now)) {
                        syncUpdatePreference("rate_app_epoch_time", String.valueOf(now));
                    }
                    else {
                        try {
                            if (diff > 604800000L) { // 604800000 = 1 week in milliseconds
                                final long usageStartTime = now - 2419200000L; // 2419200000 = 4 week in milliseconds
                                final int uid = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.uid;
                                final int appOpenCount = mService.fetchAppOpenCountsForUid(uid, usageStartTime, now);

                                if (appOpenCount >= 4){
                                    showDialog(DialogType.RateTheAppDialog);
                                }
                            }
                        }
                        catch (final PackageManager.NameNotFoundException nnfe) {
                            Logger.log("UsageViewBaseActivity", "Caught an Exception: " + nnfe.getMessage());
                        } catch (final RemoteException re) {
                            Logger.log("UsageViewBaseActivity", "Caught an Exception: " + re.getMessage());
                        } catch (final NullPointerException npe){
                            Logger.log("UsageViewBaseActivity", "Caught an Exception: " + npe.getMessage());
                        }

                    }
                }
            }
        }
    }

    /**
     * Progress below 100 shows the migration dialog if absent and updates it once its Dialog
     * exists. Reaching 100 dismisses it and rechecks the engine connection.
     */
    @Override
    public void onDatabaseMigrationProgress(int progress) throws RemoteException {
        Logger.log("onDatabaseMigrationProgress(%d)", progress);
        if (progress < 100) {
            showDialogIfAbsent(DialogType.DatabaseMigrationProgressDialog);
            DialogFragmentBase dialogFragment = getCurrentDialog();
            if (dialogFragment instanceof DatabaseMigrationDialog) {
                if (dialogFragment.getDialog() != null) {
                   ((DatabaseMigrationDialog)dialogFragment).updateProgress(progress);
                }
            }
        } else {
            dismissDialog(DialogType.DatabaseMigrationProgressDialog);
            checkIsConnectedToEngine();
        }

    }

    /**
     * Alerts are fetched again only while the handler is not paused and the subclass allows
     * alerts.
     */
    @Override
    public void onAlertsTriggered() throws RemoteException {
        if (!AsyncHandler.getInstance().getIsPaused() && shouldFetchAlerts()) {
            asyncFetchAllTriggeredAlerts();
            asyncFetchAllSharedPlanTriggeredAlerts();
        }
    }

    @Override
    public void onConfigurationChanged() throws RemoteException {
        PlanConfigDurationCalculator.reset();
    }

    @Override
    public void onAppOpsModeChanged(AppOperationStates appOpsState) throws RemoteException {
        Logger.log("<--> onAppOpsModeChanged(%s, %s, %s)", appOpsState.getOpState(AppOpEnum.GetUsageStats).name(),
                appOpsState.getOpState(AppOpEnum.ReadPhoneState).name(), appOpsState.getOpState(AppOpEnum.CoarseLocation).name());
    }

    /**
     * An Ok answer while no shared plan is active means the device left the group; the dialog
     * shows, then the survey check runs.
     */
    @Override
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum errorCode) throws RemoteException {
        //If User is no longer in the Group, show them the No Longer in Group Dialog
        if (errorCode == ServerResponseCodeEnum.Ok && !syncGetIsSharedPlanActive()) {
            showDialog(DialogType.SharedPlanNoLongerInGroupDialog);
            showSurvey();
        }
    }

    /**
     * Engine usage updates reload unless a subclass blocks it. setLoading skips the request when
     * loading is already true with unchanged parameters.
     */
    @Override
    public void onUsageUpdated() throws RemoteException {
        if (canRefreshUsage()) {
            setLoading(true);
        }
    }

    @Override
    public void onEngineStateChanged(boolean isSuspended)
            throws RemoteException {
    }

    @Override
    public void onLocationSettingsChanged(boolean isEnabled)
            throws RemoteException {
    }

    @Override
    public void onDatabaseAvailable() throws RemoteException {
    }

    @Override
    protected void onSharedPlanRequestComplete(SharedPlanResponse response) {
    }

    /**
     * Only the shared triggered alert response is handled; it shows the first alert while not
     * paused. Unlike the non-shared path, it sets no startup flag.
     */
    @Override
    protected void handleSharedPlanResponse(SharedPlanResponse response) {
        // Handle SharedPlan version of this
        if (response.getRequestType() == SharedPlanRequestTypeEnum.FetchAllSharedPlanTriggeredAlerts) {
            final List<SharedPlanTriggeredAlert> triggeredAlerts = response.getTriggeredAlerts();
            // Take the first triggered alert and display it to the user.
            if (!AsyncHandler.getInstance().getIsPaused() && triggeredAlerts.size() > 0) {
                final DialogFragmentBase alertDialog = AlarmDialog.newInstance(triggeredAlerts.get(0));
                showDialog(alertDialog, false);
            }
        }
    }

    private void setDataDisabledMsgDisplayed(boolean newValue){
        getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit().putBoolean("data_disabled_msg_displayed", newValue).commit();
    }

    protected boolean requiresDataEnabled() {
        return true;
    }

    /**
     * Despite its name, it attaches the legend fragment: once, only when legendVisible, with this
     * activity as host.
     */
    private void ensureDateHeaderFragment() {
        if ((legendFragment == null) && legendVisible) {
            final LegendFragment fragment = LegendFragment.newInstance(dataEnabledFlag);
            if (legendFragment != fragment) {
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (legendFragment != null) {
                    legendFragment.host = null;
                    ft.remove(legendFragment);
                }
                legendFragment = fragment;
                if (legendFragment != null) {
                    legendFragment.host = this;
                    ft.replace(R.id.legend_frame, legendFragment);
                }
                ft.commit();
            }
        }
    }

    /**
     * Marks the triggered alert as handled and either shows the alarms screen or checks for further alerts
     *
     * @param args             The arguments from the calling dialog
     * @param showAlarmsScreen Determines if the alarms screen should be shown
     */
    private void handleTriggeredAlert(Bundle args, boolean showAlarmsScreen) {
        // The alert is acknowledged and saved through the shared or non-shared engine call chosen
        // by its rule's plan.
        final ITriggeredAlert triggeredAlert = (ITriggeredAlert) args.getParcelable("BundledTriggerAlert");
        triggeredAlert.setAcknowledged(true);
        if (triggeredAlert.getAlertRule().getPlanConfig().getIsShared()) {
            final SharedPlanTriggeredAlert sharedPlanTriggeredAlert = (SharedPlanTriggeredAlert) triggeredAlert;
            syncUpdateSharedPlanTriggeredAlert(sharedPlanTriggeredAlert);
        } else {
            syncUpdateTriggeredAlert((TriggeredAlert) triggeredAlert);
        }

        //Should I transition to the alarms screen
        if (showAlarmsScreen) {

            // Automatic rules open the alarms-only screen; other rules open the alarms screen for
            // their plan type and sharing.
            if (AutomaticRuleNames.isAutomatic(triggeredAlert.getAlertRule().getRuleName())) {
                startActivity(new Intent(this, AlarmsOnlyActivity.class));
            } else {
                // transition to alarms screen
                final IPlanConfig planConfig = triggeredAlert.getAlertRule().getPlanConfig();
                openAlarms(planConfig.getPlanModeType(), planConfig.getIsShared());
            }
        } else { //I don't need to transition to the alarms screen, so go ahead and check for other alert dialogs
            // Fetching again lets any other triggered alert the engine returns get its own dialog.
            asyncFetchAllTriggeredAlerts();
            asyncFetchAllSharedPlanTriggeredAlerts();
        }
    }

    protected final void openAlarms(PlanModeTypeEnum planModeTypeEnum, boolean isShared) {
        final Intent openAlarmsIntent = new Intent(this, AlarmsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PlanType", planModeTypeEnum);
        bundle.putBoolean("Shared", isShared);
        openAlarmsIntent.putExtras(bundle);
        startActivity(openAlarmsIntent);
    }

    protected final void openOnBoarding(boolean enableMobile) {
        Intent intent = new Intent(this, OnBoardingActivity.class);
        if (enableMobile) {
            intent.putExtra("PLAN_STATE", OnBoardingActivity.OnBoardingMode.MobileSetup);
        }
        this.startActivity(intent);
    }

    /**
     * A shared plan sets dataWarningShown. When a shared plan is turned off, the mobile preference
     * is written only if there is no mobile plan or the first one is not configured. A non-shared
     * mobile plan sets firstRun. Other modes write nothing.
     */
    protected final void updateGaState(IPlanConfig planConfig, boolean enabled) {
        boolean isMobile = true;
        final String stringState = String.valueOf(enabled);
        if (planConfig.getIsShared()) {
            DataAssistantApplication.getInstance().dataWarningShown = enabled;

            // If GA is being turned off for sharedPlan there is a list of Mobile Plans that we need to check
            if (!enabled) {
                List<PlanConfig> planConfigs = syncFetchPlanByType(PlanModeTypeEnum.Mobile);
                final boolean noSetupPlans = planConfigs.size() > 0 ? !planConfigs.get(0).getIsConfigured() : true;
                isMobile = noSetupPlans;
            } else {
                isMobile = true;
            }
        } else if (planConfig.getPlanModeType() == PlanModeTypeEnum.Mobile) {
            DataAssistantApplication.getInstance().firstRun = enabled;
            isMobile = true;
        } else {
            isMobile = false;
        }

        if (isMobile) {
            syncUpdatePreference("GaMobilePlanState", stringState);
        }
    }

    /**
     * Saves the range start only when it has already been computed, so getRangeStart here never
     * triggers a fresh computation; onCreate reads the saved value back.
     */
    @SuppressLint("CommitPrefEdits")
    protected final void storeOrientationStartDate(){

        // Ensure that we actually have a start date before making any changes
        if(getSelectedPlan != null) {
            // Make a note of the last viewed date before the orientation change for later use
            orientationChangeStartDate = getRangeStart();
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            Logger.log("<--> %s::storeOrientationStartDate(%s)", getClass().getName(), format.format(getRangeStart()));

            final SharedPreferences p = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
            final SharedPreferences.Editor e = p.edit();
            e.putLong("OrientationChangeStartDate", orientationChangeStartDate.getTime());
            e.commit();
        }
    }

    /**
     * The launcher is never recorded. Onboarding clears "last_activity" when an active shared plan
     * or any configured non-Wifi plan exists; otherwise the class name is stored.
     */
    @SuppressLint("CommitPrefEdits")
    protected final void storeLastActivity() {
        if (this instanceof LauncherActivity) {
            return;
        }

        final SharedPreferences p = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        final SharedPreferences.Editor e = p.edit();

        if(this instanceof  OnBoardingActivity) {
            boolean planExists = syncGetIsSharedPlanActive();
            //verify if there is a configured plan
            for (PlanConfig plan : syncFetchAllPlans()) {
                if (plan.getIsConfigured() && (plan.getPlanModeType() != PlanModeTypeEnum.Wifi)) {
                    planExists = true;
                }
            }

            if (planExists) {
                //there is at least 1 configured plan, remove last activity
                e.remove("last_activity");
                e.commit();
                return;
            }
        }

        e.putString("last_activity", getClass().getName());
        e.commit();
    }

    /**
     * Orders series by ascending plan mode code, derived from mode type and sharing. Equal codes
     * compare as 0, and Collections.sort is stable, so such series keep the map's iteration order.
     */
    private final class SeriesComparator implements Comparator<IUsageSeries> {

        @Override
        public final int compare(IUsageSeries series1, IUsageSeries series2) {
            final int value1 = PlanModeCodes.toPlanModeCode(series1.getPlanModeType(), series1.getPlanConfig().getIsShared());
            final int value2 = PlanModeCodes.toPlanModeCode(series2.getPlanModeType(), series2.getPlanConfig().getIsShared());
            return value1 < value2 ? -1
                    : (value1 > value2 ? 1 : 0);
        }
    }

    /**
     * Registered on dataChanged, but its update does nothing.
     */
    private final class NoOpObserver implements Observer {

        @Override
        public final void update(Observable observable, Object data) {
        }
    }

    /**
     * Alert changes rebuild the current range and reload it.
     */
    private final class AlertObserver implements Observer {

        @Override
        public final void update(Observable observable, Object data) {
            onAlertDataChanged();
        }
    }

    /**
     * Plan changes refresh the selection and the plan picker through onPlanChanged.
     */
    private final class RefreshObserver implements Observer {

        @Override
        public final void update(Observable observable, Object data) {
            onPlanChanged();
        }
    }

}
