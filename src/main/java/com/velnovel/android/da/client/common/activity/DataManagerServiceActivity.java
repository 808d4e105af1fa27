package com.velnovel.android.da.client.common.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.DataManagerActivityContract;
import com.velnovel.android.da.client.common.interfaces.IAbstractBaseDialogDelegate;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.implementation.Callback;
import com.velnovel.android.da.common.sdk.implementation.EngineEventListener;
import com.velnovel.android.da.common.util.AnalyticsTracker;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.VersionParser;
import com.velnovel.android.daq.R;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A screen that talks to the engine. Sync calls go straight to ISyncService; async calls go to
 * IAsyncService with the process' Callback, and their answers come back through AsyncHandler,
 * which this screen registers with while it is resumed. Once both services are bound,
 * initOnResume and onScreenShown run, once per resume.
 * <p>
 * Dialogs are shown one at a time: a dialog asked for while another is up, or while the screen is
 * paused, waits in dialogQueue. The dialogs report back through IAbstractBaseDialogDelegate: the
 * left (positive) button as onRemoved, the right (negative) one as onUpdated and a dismissal as
 * onAdded, which this class turns into onDialogPositiveClick, onDialogNegativeClick and
 * onDialogDismissed.
 */
public abstract class DataManagerServiceActivity extends BaseActivity
        implements DataManagerActivityContract, IAbstractBaseDialogDelegate {

    private static final String TAG = "DataManagerServiceActivity";

    /** Set once the widgets were forced to update in this process. */
    protected static boolean widgetsUpdated = false;

    protected SharedPreferences.Editor preferencesEditor;
    protected Context appContext;

    /** Start-up steps done since the last resume: 2 = engine connected, 4 = alerts fetched. */
    protected int startupFlags;

    /** Dialogs waiting for the current one to go, or for the screen to resume. */
    protected final LinkedList<DialogFragmentBase> dialogQueue = new LinkedList<DialogFragmentBase>();

    private DialogFragmentBase currentDialog;
    private boolean engineConnected;
    private boolean resumed;

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        preferencesEditor = prefsEditor;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        final AsyncHandler handler = AsyncHandler.getInstance();
        handler.setActivity(this);
        handler.setPaused(false);
        checkIsConnectedToEngine();
        showNextDialog();
    }

    @Override
    protected void onPause() {
        resumed = false;
        engineConnected = false;
        startupFlags = 0;
        AsyncHandler.getInstance().setPaused(true);
        super.onPause();
    }

    /**
     * Runs the start-up once per resume, when both services are bound. The application calls this
     * when a service connects; a finished database migration calls it again.
     */
    @Override
    public void checkIsConnectedToEngine() {
        if (resumed && !engineConnected && DataAssistantApplication.isSyncServiceBound()
                && DataAssistantApplication.isAsyncServiceBound()) {
            engineConnected = true;
            setStartupFlag(2, true);
            init();
        }
    }

    /**
     * Runs the engine-dependent start-up of the screen, if the engine is connected.
     */
    protected final void init() {
        if (engineConnected) {
            initOnResume();
            onScreenShown();
        }
    }

    /** First hook once the engine is connected. */
    protected void initOnResume() {
    }

    /** Runs after initOnResume. */
    protected void onScreenShown() {
    }

    protected final void setStartupFlag(int flag, boolean on) {
        startupFlags = on ? (startupFlags | flag) : (startupFlags & ~flag);
    }

    protected final boolean isEngineConnected() {
        return engineConnected;
    }

    /** True when an earlier version of the engine ran on this device before this one. */
    protected final boolean isReturningUser() {
        return !TextUtils.isEmpty(syncFetchPreference("last_mdmversion", ""));
    }

    /**
     * Keeps the local record of the terms acceptance in step with the engine's, which holds the
     * accepted terms version.
     */
    protected final void refreshTermsState() {
        final boolean accepted = VersionParser.isValidVersion(syncFetchPreference("terms_of_use_accepted", ""));
        preferencesEditor.putBoolean("SENT_ACCEPTED_TERMS_OF_USE", accepted).commit();
    }

    /** Links and page loads are ignored while the screen is not in the foreground. */
    public final boolean isNavigationBlocked() {
        return !resumed;
    }

    /** Overridden by screens without a drawer. */
    protected boolean hasDrawer() {
        return true;
    }

    /** Overridden by screens without an action bar. */
    protected boolean hasActionBar() {
        return true;
    }

    /** Overridden by screens that take no part in shared plans. */
    protected boolean isSharedPlanSupported() {
        return true;
    }

    protected final float getToolbarElevation() {
        return resources.getDimension(R.dimen.toolbar_elevation);
    }

    protected final NetworkInfo getActiveNetworkInfo() {
        return getConnectivityManager().getActiveNetworkInfo();
    }

    protected final void setContentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
    }

    /** The server id of the shared plan group this device is in, as group updates need it. */
    protected final String getSharedPlanDevice() {
        final SharedPlanPlanConfig config = syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        if (config == null) {
            return null;
        }
        return config.getSharedPlanGroup().getServerGroupId();
    }

    int getPreferenceInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    void setPreferenceInt(String key, int value) {
        preferencesEditor.putInt(key, value).commit();
    }

    public final void trackEvent(LeanplumEventsEnum event) {
        AnalyticsTracker.trackEvent(appContext, event.name(), event.name());
    }

    // ---------------------------------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows the dialog now if the screen is resumed and no other dialog is up (or when asked to
     * show it immediately); otherwise it waits in the queue.
     */
    public final void showDialog(DialogFragmentBase dialog, boolean immediately) {
        if (resumed && (immediately || currentDialog == null)) {
            currentDialog = dialog;
            dialog.show(getSupportFragmentManager(), dialog.getDialogType().name());
        } else {
            dialogQueue.add(dialog);
        }
    }

    public final void showDialog(DialogType type) {
        showDialog(DialogFragmentBase.create(type), false);
    }

    /** Shows a dialog of the type unless one is up or waiting. */
    public final void showDialogIfAbsent(DialogType type) {
        boolean present = (currentDialog != null) && (currentDialog.getDialogType() == type);
        for (DialogFragmentBase queued : dialogQueue) {
            present |= queued.getDialogType() == type;
        }
        if (!present) {
            showDialog(type);
        }
    }

    /** Drops waiting dialogs of the type and dismisses the current one if it is of the type. */
    public final void dismissDialog(DialogType type) {
        for (Iterator<DialogFragmentBase> it = dialogQueue.iterator(); it.hasNext(); ) {
            if (it.next().getDialogType() == type) {
                it.remove();
            }
        }
        final DialogFragmentBase dialog = currentDialog;
        if ((dialog != null) && (dialog.getDialogType() == type)) {
            final boolean created = dialog.getDialog() != null;
            dialog.dismissAllowingStateLoss();
            // A dialog dismissed before it was created reports no dismissal of its own
            if (!created) {
                onDialogDismissed(dialog);
            }
        }
    }

    public final DialogFragmentBase getCurrentDialog() {
        return currentDialog;
    }

    private void showNextDialog() {
        if (resumed && (currentDialog == null) && !dialogQueue.isEmpty()) {
            showDialog(dialogQueue.poll(), false);
        }
    }

    /** The dialog's left (positive) button. */
    @Override
    public void onRemoved(DialogFragmentBase dialog) {
        onDialogPositiveClick(dialog);
    }

    /** The dialog's right (negative) button. */
    @Override
    public void onUpdated(DialogFragmentBase dialog) {
        onDialogNegativeClick(dialog);
    }

    /** The dialog went away, whichever way. */
    @Override
    public void onAdded(DialogFragmentBase dialog) {
        onDialogDismissed(dialog);
    }

    public void onDialogPositiveClick(DialogFragmentBase dialog) {
    }

    public void onDialogNegativeClick(DialogFragmentBase dialog) {
    }

    /** Lets the next waiting dialog show. */
    public void onDialogDismissed(DialogFragmentBase dialog) {
        dialogQueue.remove(dialog);
        if (dialog == currentDialog) {
            currentDialog = null;
            showNextDialog();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Shared plan answers
    // ---------------------------------------------------------------------------------------------

    /**
     * A shared plan request came back. The answer carries no error, so one that arrives while the
     * device is offline is taken as a failure.
     */
    @Override
    public void onSharedPlanResponse(SharedPlanResponse response) {
        if (isNetworkUnavailable()) {
            onNoInternetOrFailure(response);
        } else {
            handleSharedPlanResponse(response);
            onSendGroupUpdateResponse(response);
        }
        onSharedPlanRequestComplete(response);
    }

    protected void handleSharedPlanResponse(SharedPlanResponse response) {
    }

    protected void onSendGroupUpdateResponse(SharedPlanResponse response) {
    }

    /** A shared plan request failed, or (with null) could not be sent for want of a network. */
    protected void onNoInternetOrFailure(SharedPlanResponse response) {
    }

    protected void onSharedPlanRequestComplete(SharedPlanResponse response) {
    }

    // ---------------------------------------------------------------------------------------------
    // Answers and engine events (screens override what they use)
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> triggeredAlerts) {
    }

    @Override
    public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> triggeredAlerts) {
    }

    @Override
    public void onCheckedDatabaseConnection(boolean isConnected) {
    }

    @Override
    public void onFetchedUsageInRegion(UsageResponse response) {
    }

    @Override
    public void onFetchedUsage(UsageResponse response) {
    }

    @Override
    public void onFetchedRawUsage(UsageResponse response) {
    }

    @Override
    public void onFetchedTotalUsage(UsageResponse response) {
    }

    @Override
    public void onFetchedEarliestUsageDate(TimestampResponse response) {
    }

    @Override
    public void onFetchedCarrierDetails(List<Carrier> carriers) {
    }

    @Override
    public void onFetchedDatabaseExtract(String extract) {
    }

    @Override
    public void onFetchedDebugPackage(String debugPackage) {
    }

    @Override
    public void onImportedDatabase(ImportExportResponse response) {
    }

    @Override
    public void onExportedDatabase(ImportExportResponse response) {
    }

    @Override
    public void onAlertsTriggered() throws RemoteException {
    }

    @Override
    public void onAppOpsModeChanged(AppOperationStates states) throws RemoteException {
    }

    @Override
    public void onAutomationHelper(AutomationTaskEnum task) throws RemoteException {
    }

    @Override
    public void onConfigurationChanged() throws RemoteException {
    }

    @Override
    public void onDatabaseAvailable() throws RemoteException {
    }

    @Override
    public void onDatabaseMigrationProgress(int progress) throws RemoteException {
    }

    @Override
    public void onEngineStateChanged(boolean state) throws RemoteException {
    }

    @Override
    public void onLocationSettingsChanged(boolean enabled) throws RemoteException {
    }

    @Override
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode) throws RemoteException {
    }

    @Override
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum responseCode) throws RemoteException {
    }

    /** The engine events reach this screen through the process' listener binder. */
    @Override
    public IBinder asBinder() {
        return EngineEventListener.getInstance();
    }

    // ---------------------------------------------------------------------------------------------
    // Sync calls: with no service bound, or on a failed call, the fallback value is returned
    // ---------------------------------------------------------------------------------------------

    private interface SyncCall<T> {
        T call(ISyncService service) throws RemoteException;
    }

    private static <T> T sync(T fallback, SyncCall<T> call) {
        final ISyncService service = DataAssistantApplication.getSyncService();
        if (service != null) {
            try {
                return call.call(service);
            } catch (RemoteException e) {
                Logger.log(TAG, "Sync call failed: " + e.getMessage());
            }
        }
        return fallback;
    }

    @Override
    public boolean syncUpdateTriggeredAlert(TriggeredAlert triggeredAlert) {
        return sync(false, s -> s.updateTriggeredAlert(triggeredAlert));
    }

    @Override
    public boolean syncUpdatePlan(PlanConfig planConfig) {
        return sync(false, s -> s.updatePlan(planConfig));
    }

    @Override
    public List<PlanConfig> syncFetchAllPlans() {
        return sync(Collections.<PlanConfig>emptyList(), s -> s.fetchAllPlans());
    }

    @Override
    public PlanConfig syncFetchActivePlan() {
        return sync(null, s -> s.fetchActivePlan());
    }

    @Override
    public MobileSubscriber syncFetchActiveSubscriber() {
        return sync(null, s -> s.fetchActiveSubscriber());
    }

    @Override
    public List<AlertRule> syncFetchAlertRulesForPlan(PlanConfig planConfig) {
        return sync(Collections.<AlertRule>emptyList(), s -> s.fetchAlertRulesForPlan(planConfig));
    }

    @Override
    public AlertRule syncFetchAlertRuleForPlanByName(PlanConfig planConfig, String key, boolean isLocal) {
        return sync(null, s -> s.fetchAlertRuleForPlanByName(planConfig, key, isLocal));
    }

    @Override
    public boolean syncAddAlertRuleToPlan(AlertRule alertRule) {
        return sync(false, s -> s.addAlertRuleToPlan(alertRule));
    }

    @Override
    public boolean syncUpdateAlertRuleForPlan(AlertRule alertRule) {
        return sync(false, s -> s.updateAlertRuleForPlan(alertRule));
    }

    @Override
    public boolean syncRemoveAlertRuleFromPlan(AlertRule alertRule) {
        return sync(false, s -> s.removeAlertRuleFromPlan(alertRule));
    }

    @Override
    public List<PlanConfig> syncFetchPlanByType(PlanModeTypeEnum planModeType) {
        return sync(Collections.<PlanConfig>emptyList(), s -> s.fetchPlanByType(planModeType));
    }

    @Override
    public long syncFetchTotalUsage(long startTime, long endTime, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) {
        return sync(0L, s -> s.fetchTotalUsage(startTime, endTime, planConfigs, usageCategory, usageFilter));
    }

    @Override
    public long syncFetchEarliestUsageDate(List<PlanConfig> planConfigs) {
        return sync(0L, s -> s.fetchEarliestUsageDate(planConfigs));
    }

    @Override
    public long syncFetchEarliestLocationUsageDate(List<PlanConfig> planConfigs) {
        return sync(0L, s -> s.fetchEarliestLocationUsageDate(planConfigs));
    }

    @Override
    public void syncRegisterEventListener(IEngineEventListener eventListener) {
        sync(null, s -> { s.registerEventListener(eventListener); return null; });
    }

    @Override
    public void syncUnregisterEventListener(IEngineEventListener eventListener) {
        sync(null, s -> { s.unregisterEventListener(eventListener); return null; });
    }

    @Override
    public boolean syncCheckDatabaseConnection() {
        return sync(false, s -> s.checkDatabaseConnection());
    }

    @Override
    public boolean syncCancelRequest(String messageId) {
        return sync(false, s -> s.cancelRequest(messageId));
    }

    @Override
    public boolean syncCancelRequests(List<String> messageIds) {
        return sync(false, s -> s.cancelRequests(messageIds));
    }

    @Override
    public void syncAcknowledgeDeviceRemoved() {
        sync(null, s -> { s.acknowledgeDeviceRemoved(); return null; });
    }

    @Override
    public PlanConfig syncResetPlan(PlanConfig planConfig) {
        return sync(null, s -> s.resetPlan(planConfig));
    }

    @Override
    public boolean syncEnableOrDisableAlerts(boolean doEnable) {
        return sync(false, s -> s.enableOrDisableAlerts(doEnable));
    }

    @Override
    public boolean syncEnableOrDisableNotifications(boolean doEnable) {
        return sync(false, s -> s.enableOrDisableNotifications(doEnable));
    }

    @Override
    public boolean syncCheckIfDataIsEnabled() {
        return sync(false, s -> s.checkIfDataIsEnabled());
    }

    @Override
    public boolean syncIsPhoneInRoamingOnly() {
        return sync(false, s -> s.isPhoneInRoamingOnly());
    }

    @Override
    public boolean syncUpdateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule alertRule) {
        return sync(false, s -> s.updateSharedPlanAlertRuleForSharedPlan(alertRule));
    }

    @Override
    public boolean syncUpdateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) {
        return sync(false, s -> s.updateSharedPlanTriggeredAlert(triggeredAlert));
    }

    @Override
    public boolean syncUpdateSharedPlanDeviceAndUserDisplayName(String name) {
        return sync(false, s -> s.updateSharedPlanDeviceAndUserDisplayName(name));
    }

    @Override
    public boolean updateSharedPlanAllocations(long largestAllocation, long smallestAllocation) {
        return sync(false, s -> s.updateSharedPlanAllocations(largestAllocation, smallestAllocation));
    }

    @Override
    public SharedPlanPlanConfig syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeType) {
        return sync(null, s -> s.fetchSharedPlanConfigForPlanModeType(planModeType));
    }

    @Override
    public boolean syncUpdateSharedPlanConfig(SharedPlanPlanConfig planConfig) {
        return sync(false, s -> s.updateSharedPlanConfig(planConfig));
    }

    @Override
    public boolean syncGetIsSharedPlanActive() {
        return sync(false, s -> s.getIsSharedPlanActive());
    }

    @Override
    public List<AppVersion> syncFetchAllAppVersions() {
        return sync(Collections.<AppVersion>emptyList(), s -> s.fetchAllAppVersions());
    }

    @Override
    public SharedPlanDevice syncFetchSharedPlanDevice() {
        return sync(null, s -> s.fetchSharedPlanDevice());
    }

    @Override
    public List<SharedPlanDevice> syncFetchAllSharedPlanDevices() {
        return sync(Collections.<SharedPlanDevice>emptyList(), s -> s.fetchAllSharedPlanDevices());
    }

    @Override
    public boolean syncGetReportingEnabled() {
        return sync(false, s -> s.getReportingEnabled());
    }

    @Override
    public void syncSetReportingEnabled(boolean isEnabled) {
        sync(null, s -> { s.setReportingEnabled(isEnabled); return null; });
    }

    @Override
    public void syncSetPersistentNotificationState(PersistentNotificationComponentEnum component, boolean isEnabled) {
        sync(null, s -> { s.setPersistentNotificationState(component, isEnabled); return null; });
    }

    @Override
    public void syncAcceptTermsOfService(boolean isAccepted) {
        sync(null, s -> { s.acceptTermsOfService(isAccepted); return null; });
    }

    @Override
    public int syncFetchAppOpenCountsForUid(long uid, long startTime, long endTime) {
        return sync(0, s -> s.fetchAppOpenCountsForUid(uid, startTime, endTime));
    }

    @Override
    public String syncFetchPreference(String key, String defaultValue) {
        return sync(defaultValue, s -> s.fetchPreference(key, defaultValue));
    }

    @Override
    public boolean syncUpdatePreference(String key, String value) {
        return sync(false, s -> s.updatePreference(key, value));
    }

    @Override
    public List<SharedPlanAlertRule> syncFetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig planConfig) {
        return sync(Collections.<SharedPlanAlertRule>emptyList(), s -> s.fetchSharedPlanAlertRulesForSharedPlan(planConfig));
    }

    @Override
    public SharedPlanAlertRule syncFetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig planConfig, String key, boolean isLocal) {
        return sync(null, s -> s.fetchSharedPlanAlertRuleForSharedPlanByName(planConfig, key, isLocal));
    }

    @Override
    public boolean syncCreateOrUpdateZeroRatedAppRule(ZeroRatedAppRule zeroRatedAppRule, boolean forceUpdate) {
        return sync(false, s -> s.createOrUpdateZeroRatedAppRule(zeroRatedAppRule, forceUpdate));
    }

    @Override
    public List<ZeroRatedAppRule> syncFetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) {
        return sync(Collections.<ZeroRatedAppRule>emptyList(), s -> s.fetchZeroRatedAppRulesForPlanConfig(planConfig));
    }

    @Override
    public List<ZeroRatedTimeSlot> syncFetchZeroRatedTimeSlotsForPlanConfig(PlanConfig planConfig) {
        return sync(Collections.<ZeroRatedTimeSlot>emptyList(), s -> s.fetchZeroRatedTimeSlotsForPlanConfig(planConfig));
    }

    @Override
    public boolean syncCreateOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot, boolean forceUpdate) {
        return sync(false, s -> s.createOrUpdateZeroRatedTimeSlot(zeroRatedTimeSlot, forceUpdate));
    }

    @Override
    public int syncCreateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot) {
        return sync(0, s -> s.createZeroRatedTimeSlot(zeroRatedTimeSlot));
    }

    @Override
    public void syncSendCheckInWithReason(CheckInReasonEnum reason) {
        syncSendCheckInWithReason(reason, false);
    }

    @Override
    public void syncSendCheckInWithReason(CheckInReasonEnum reason, boolean force) {
        sync(null, s -> { s.sendCheckInWithReason(reason, force); return null; });
    }

    @Override
    public void syncForceUpdateWidgets() {
        sync(null, s -> { s.forceUpdateWidgets(); return null; });
    }

    @Override
    public void syncSetLocationMonitoringEnabled(boolean enabled) {
        sync(null, s -> { s.setLocationMonitoringEnabled(enabled); return null; });
    }

    // ---------------------------------------------------------------------------------------------
    // Async calls: the answer comes back through Callback and AsyncHandler. The returned request
    // id is the one the answer carries; it is null when no service is bound or the call failed.
    // ---------------------------------------------------------------------------------------------

    private interface AsyncCall<T> {
        T call(IAsyncService service) throws RemoteException;
    }

    private static <T> T async(AsyncCall<T> call) {
        final IAsyncService service = DataAssistantApplication.getAsyncService();
        if (service != null) {
            try {
                return call.call(service);
            } catch (RemoteException e) {
                Logger.log(TAG, "Async call failed: " + e.getMessage());
            }
        }
        return null;
    }

    private static Callback callback() {
        return Callback.getInstance();
    }

    @Override
    public void asyncFetchAllTriggeredAlerts() {
        async(a -> { a.fetchAllTriggeredAlerts(callback()); return null; });
    }

    @Override
    public void asyncFetchTriggeredAlertsForPlan(PlanConfig planConfig) {
        async(a -> { a.fetchTriggeredAlertsForPlan(callback(), planConfig); return null; });
    }

    @Override
    public void asyncCheckDatabaseConnection() {
        async(a -> { a.checkDatabaseConnection(callback()); return null; });
    }

    @Override
    public String asyncFetchUsageInRegion(long startDate, long endDate, GeoRegion region, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated) {
        return async(a -> a.fetchUsageInRegion(callback(), startDate, endDate, region, configsInUse, usageCategory, usageFilter, isAggregated));
    }

    @Override
    public String asyncFetchUsage(long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isAggregated, boolean inMilliSecondsFormat, IntervalTypeEnum includedInterval, int startFromLastCycleLength, Date customIncludeStartDate) {
        final long includeStart = (customIncludeStartDate == null) ? 0L : customIncludeStartDate.getTime();
        return async(a -> a.fetchUsage(callback(), startDate, endDate, configsInUse, usageCategory, usageFilter, isAggregated, inMilliSecondsFormat, includedInterval, startFromLastCycleLength, includeStart));
    }

    @Override
    public String asyncFetchRawUsage(long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) {
        return async(a -> a.fetchRawUsage(callback(), startDate, endDate, configsInUse, usageCategory, usageFilter));
    }

    @Override
    public String asyncFetchTotalUsage(long startDate, long endDate, List<PlanConfig> configsInUse, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) {
        return async(a -> a.fetchTotalUsage(callback(), startDate, endDate, configsInUse, usageCategory, usageFilter));
    }

    @Override
    public String asyncFetchEarliestUsageDate(List<PlanConfig> configsToBeUsedInCalculation) {
        return async(a -> a.fetchEarliestUsageDate(callback(), configsToBeUsedInCalculation));
    }

    @Override
    public String asyncFetchEarliestLocationUsageDate(List<PlanConfig> configsToBeUsedInCalculation) {
        return async(a -> a.fetchEarliestLocationUsageDate(callback(), configsToBeUsedInCalculation));
    }

    @Override
    public void asyncFetchDatabaseExtract(long interval, long threshold) {
        async(a -> { a.fetchDatabaseExtract(callback(), interval, threshold); return null; });
    }

    @Override
    public void asyncFetchDebugPackage(long runs, long spacing) {
        async(a -> { a.fetchDebugPackage(callback(), runs, spacing); return null; });
    }

    @Override
    public void asyncExportDatabase(String exportPath) {
        async(a -> { a.exportDatabase(callback(), exportPath); return null; });
    }

    @Override
    public void asyncImportDatabase(String importPath, long fileSize) {
        async(a -> { a.importDatabase(callback(), importPath, fileSize); return null; });
    }

    @Override
    public void asyncSendGenericSyncRequest() {
        asyncSendGenericSyncRequest(false);
    }

    @Override
    public void asyncSendGenericSyncRequest(boolean withServiceStateChange) {
        async(a -> { a.sendGenericSyncRequest(callback(), withServiceStateChange); return null; });
    }

    @Override
    public String asyncFetchUsageForSharedPlanGroup(SharedPlanGroup group, long startTime, long endTime) {
        return async(a -> a.fetchUsageForSharedPlanGroup(callback(), group, startTime, endTime));
    }

    @Override
    public String asyncFetchUsageForSharedPlanUser(SharedPlanUser user, long startTime, long endTime) {
        return async(a -> a.fetchUsageForSharedPlanUser(callback(), user, startTime, endTime));
    }

    @Override
    public String asyncFetchUsageForSharedPlanDevice(SharedPlanDevice device, long startTime, long endTime) {
        return async(a -> a.fetchUsageForSharedPlanDevice(callback(), device, startTime, endTime));
    }

    @Override
    public void asyncFetchAllSharedPlanTriggeredAlerts() {
        async(a -> { a.fetchAllSharedPlanTriggeredAlerts(callback()); return null; });
    }

    @Override
    public void asyncFetchCarrierDetails() {
        async(a -> { a.fetchCarrierDetails(callback()); return null; });
    }

    @Override
    public void asyncSendGroupCreateRequest(String name) {
        async(a -> { a.sendGroupCreateRequest(callback(), name); return null; });
    }

    @Override
    public void asyncSendGroupJoinRequest() {
        async(a -> { a.sendGroupJoinRequest(callback()); return null; });
    }

    @Override
    public void asyncSendCombinedJoinAndRegisterRequest() {
        async(a -> { a.sendCombinedJoinAndRegisterRequest(callback()); return null; });
    }

    @Override
    public void asyncSendGroupUpdateRequest(String groupId, String name, SharedPlanPlanConfig sharedPlanPlanConfig, boolean changeServiceState, boolean allowReadd) {
        asyncSendGroupUpdateRequest(groupId, name, sharedPlanPlanConfig, changeServiceState, null, allowReadd);
    }

    @Override
    public void asyncSendGroupUpdateRequest(String groupId, String name, SharedPlanPlanConfig sharedPlanPlanConfig, boolean changeServiceState, List<SharedPlanDevice> newDevices) {
        asyncSendGroupUpdateRequest(groupId, name, sharedPlanPlanConfig, changeServiceState, newDevices, false);
    }

    @Override
    public void asyncSendGroupUpdateRequest(String groupId, String name, SharedPlanPlanConfig sharedPlanPlanConfig, boolean changeServiceState, List<SharedPlanDevice> newDevices, boolean allowReadd) {
        async(a -> { a.sendGroupUpdateRequest(callback(), groupId, name, sharedPlanPlanConfig, changeServiceState, newDevices, allowReadd); return null; });
    }

    @Override
    public void asyncSendGroupPinUpdateRequest(String groupPin, SharedPlanPinRequestTypeEnum requestType) {
        async(a -> { a.sendGroupPinUpdateRequest(callback(), groupPin, requestType); return null; });
    }

    @Override
    public void asyncSendGroupFetchRequestWithPin(String pin) {
        async(a -> { a.sendGroupFetchRequestWithPin(callback(), pin); return null; });
    }

    @Override
    public void asyncSendGroupFetchServerIdOnlyRequestWithPin(String pin) {
        async(a -> { a.sendGroupFetchServerIdOnlyRequestWithPin(callback(), pin); return null; });
    }

    @Override
    public void asyncSendGroupLeaveRequest(String pin) {
        async(a -> { a.sendGroupLeaveRequest(callback(), pin); return null; });
    }

    @Override
    public void asyncSendGroupDeleteRequest(String pin) {
        async(a -> { a.sendGroupDeleteRequest(callback(), pin); return null; });
    }

    @Override
    public void asyncSendDeviceDeletionRequest(String groupPin, SharedPlanDevice deviceToDelete) {
        async(a -> { a.sendDeviceDeletionRequest(callback(), groupPin, deviceToDelete); return null; });
    }

    @Override
    public void asyncSendStatsReportRequest() {
        async(a -> { a.sendStatsReportRequest(callback()); return null; });
    }

    @Override
    public void asyncSendStatsFetchRequest(long startTime, long endTime) {
        async(a -> { a.sendStatsFetchRequest(callback(), startTime, endTime); return null; });
    }

    @Override
    public void asyncSendStatsDetailFetchRequest(SharedPlanDevice device, long startTime, long endTime) {
        async(a -> { a.sendStatsDetailFetchRequest(callback(), device, startTime, endTime); return null; });
    }

    @Override
    public void asyncSendGroupSyncRequest() {
        async(a -> { a.sendGroupSyncRequest(callback()); return null; });
    }

    @Override
    public void asyncSendDeviceRegisterRequest() {
        async(a -> { a.sendDeviceRegisterRequest(callback()); return null; });
    }
}
