package com.velnovel.android.da.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.market.ZeroRatedCache;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.notification.NotificationWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ISyncService on the engine: each call reads or changes the engine's store and tells the
 * engine's parts that depend on what changed. Calls are answered only usefully while the engine
 * runs, which checkDatabaseConnection reports.
 */
class SyncServiceBinder extends ISyncService.Stub {

    private final Context context;
    private final MobileDataEngine engine;
    private final AsyncServiceBinder asyncService;

    SyncServiceBinder(Context context, MobileDataEngine engine, AsyncServiceBinder asyncService) {
        this.context = context;
        this.engine = engine;
        this.asyncService = asyncService;
    }

    private EngineStore store() {
        return engine.getPlanManager();
    }

    private <T> RuntimeExceptionDao<T, Integer> dao(Class<T> table) {
        return store().getDatabaseHelper().getRuntimeExceptionDao(table);
    }

    private NetworkContextMonitor networkMonitor() {
        return (NetworkContextMonitor) engine.getMonitor(MonitorType.NetworkContextMonitor);
    }

    private SharedPlanPlanConfig sharedPlanConfig() {
        return engine.getSharedPlanProvider().getSharedPlanConfig();
    }

    // ---------------------------------------------------------------------------------------------
    // Engine and plans
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean checkDatabaseConnection() {
        return engine.isRunning();
    }

    @Override
    public MobileSubscriber fetchActiveSubscriber() {
        return engine.getSubscriber();
    }

    /** The plan of the network the phone uses now: roaming or mobile. */
    @Override
    public PlanConfig fetchActivePlan() {
        final boolean roaming = networkMonitor().isRoaming();
        return engine.createPlanConfig(engine.getSubscriber(), roaming ? PlanModeTypeEnum.Roaming : PlanModeTypeEnum.Mobile, roaming);
    }

    @Override
    public List<PlanConfig> fetchAllPlans() {
        return store().getPlanConfigs(engine.getSubscriber());
    }

    @Override
    public List<PlanConfig> fetchPlanByType(PlanModeTypeEnum type) {
        final List<PlanConfig> plans = new ArrayList<PlanConfig>();
        for (PlanConfig plan : fetchAllPlans()) {
            if (plan.getPlanModeType() == type) {
                plans.add(plan);
            }
        }
        return plans;
    }

    @Override
    public boolean updatePlan(PlanConfig plan) {
        store().updatePlanConfig(plan);
        return true;
    }

    /** Puts the plan back to an unconfigured plan of its subscriber, mode and roaming flag. */
    @Override
    public PlanConfig resetPlan(PlanConfig config) {
        final PlanConfig reset = new PlanConfig();
        reset.setId(config.getId());
        reset.setSubscriber(config.getSubscriber());
        reset.setPlanModeType(config.getPlanModeType());
        reset.setIsRoaming(config.getIsRoaming());
        store().updatePlanConfig(reset);
        return reset;
    }

    // ---------------------------------------------------------------------------------------------
    // Alert rules and triggered alerts
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean addAlertRuleToPlan(AlertRule rule) {
        store().createAlertRule(rule);
        return true;
    }

    @Override
    public boolean removeAlertRuleFromPlan(AlertRule rule) {
        store().deleteAlertRule(rule);
        return true;
    }

    @Override
    public boolean updateAlertRuleForPlan(AlertRule rule) {
        store().updateAlertRule(rule);
        return true;
    }

    /** Returns whether alerts were enabled before. */
    @Override
    public boolean enableOrDisableAlerts(boolean doEnable) {
        final boolean enabled = store().getBoolean("alerts_enabled", true);
        store().putString("alerts_enabled", String.valueOf(doEnable));
        return enabled;
    }

    /** Shows or hides the persistent notification; returns whether it was shown before. */
    @Override
    public boolean enableOrDisableNotifications(boolean doEnable) {
        final boolean enabled = store().getInt("notif_check_box_state", 1) == 1;
        setPersistentNotificationState(PersistentNotificationComponentEnum.Notification, doEnable);
        return enabled;
    }

    @Override
    public List<AlertRule> fetchAlertRulesForPlan(PlanConfig config) {
        return store().getAlertRules(config);
    }

    @Override
    public AlertRule fetchAlertRuleForPlanByName(PlanConfig config, String alertName, boolean setReporting) {
        return store().getAlertRule(config, alertName);
    }

    @Override
    public boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) {
        store().updateTriggeredAlert(triggeredAlert);
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Preferences and settings
    // ---------------------------------------------------------------------------------------------

    @Override
    public String fetchPreference(String preference, String value) {
        return store().getString(preference, value);
    }

    @Override
    public boolean updatePreference(String preference, String value) {
        store().putString(preference, value);
        return true;
    }

    @Override
    public boolean checkIfDataIsEnabled() {
        return networkMonitor().isMobileDataEnabled();
    }

    @Override
    public boolean isPhoneInRoamingOnly() {
        return networkMonitor().isMobileRoamingWithoutWifi();
    }

    @Override
    public boolean cancelRequest(String requestId) {
        return asyncService.cancel(requestId);
    }

    /** True when every request was still waiting and is now cancelled. */
    @Override
    public boolean cancelRequests(List<String> requestIds) {
        boolean cancelled = true;
        for (String requestId : requestIds) {
            cancelled &= asyncService.cancel(requestId);
        }
        return cancelled;
    }

    /** Stores the version of the app whose terms were accepted, or "0" when they are declined. */
    @Override
    public void acceptTermsOfService(boolean accepted) {
        String version = "0";
        if (accepted) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            engine.getReportManager().scheduleCheckIn(CheckInReasonEnum.TosAccepted, false);
        }
        store().putString("terms_of_use_accepted", version);
    }

    @Override
    public boolean getReportingEnabled() {
        return store().getBoolean("reporting_enabled", true);
    }

    @Override
    public void setReportingEnabled(boolean enabled) {
        store().putString("reporting_enabled", String.valueOf(enabled));
    }

    @Override
    public void setLocationMonitoringEnabled(boolean enabled) {
        store().putString("map_location", enabled ? "1" : "0");
        ((LocationMonitor) engine.getMonitor(MonitorType.LocationMonitor)).updateEnabledState();
    }

    @Override
    public void setPersistentNotificationState(PersistentNotificationComponentEnum component, boolean enabled) {
        final NotificationWidgetManager manager = engine.getWidgetManager();
        final String key;
        switch (component) {
            case StatusIcon:
                manager.statusIconEnabled = enabled;
                key = "status_icon";
                break;
            case Notification:
                manager.notifCheckBoxState = enabled;
                key = "notif_check_box_state";
                break;
            case Roaming:
                manager.roamCheckBoxState = enabled;
                key = "roam_check_box_state";
                break;
            default:
                manager.wifiCheckBoxState = enabled;
                key = "wifi_check_box_state";
                break;
        }
        manager.writeBooleanSetting(key, enabled);
        if (component == PersistentNotificationComponentEnum.Notification) {
            manager.updateForegroundState();
        }
        manager.sendMessage(1, null);
    }

    @Override
    public void registerEventListener(IEngineEventListener listener) {
        engine.addEventListener(listener);
    }

    @Override
    public void unregisterEventListener(IEngineEventListener listener) {
        engine.removeEventListener(listener);
    }

    // ---------------------------------------------------------------------------------------------
    // Shared plan, as SharedPlanManager keeps it
    // ---------------------------------------------------------------------------------------------

    @Override
    public SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum config) {
        return sharedPlanConfig();
    }

    /** SharedPlanManager keeps no shared plan of its own to change. */
    @Override
    public boolean updateSharedPlanConfig(SharedPlanPlanConfig config) {
        return false;
    }

    /** This device among those of the shared plan's group: none without a group. */
    @Override
    public SharedPlanDevice fetchSharedPlanDevice() {
        final List<SharedPlanDevice> devices = fetchAllSharedPlanDevices();
        final String guid = store().getString("guid", "");
        for (SharedPlanDevice device : devices) {
            if (guid.equals(device.getServerDeviceId())) {
                return device;
            }
        }
        return null;
    }

    /** SharedPlanManager keeps no shared plan of its own to change. */
    @Override
    public boolean updateSharedPlanDeviceAndUserDisplayName(String displayName) {
        return false;
    }

    @Override
    public List<SharedPlanDevice> fetchAllSharedPlanDevices() {
        final List<SharedPlanDevice> devices = new ArrayList<SharedPlanDevice>();
        final SharedPlanGroup group = sharedPlanConfig().getSharedPlanGroup();
        if (group != null) {
            for (SharedPlanDevice device : dao(SharedPlanDevice.class).queryForAll()) {
                if (device.getSharedPlanUser() != null && device.getSharedPlanUser().getSharedPlanGroup() != null
                        && device.getSharedPlanUser().getSharedPlanGroup().getId() == group.getId()) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    @Override
    public boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule alertRule) {
        store().updateSharedPlanAlertRule(alertRule);
        return true;
    }

    @Override
    public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig config) {
        return dao(SharedPlanAlertRule.class).queryForEq("plan_config_id", config);
    }

    @Override
    public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig config, String alertName, boolean setReporting) {
        return store().getSharedPlanAlertRule(config, alertName);
    }

    @Override
    public boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) {
        return dao(SharedPlanTriggeredAlert.class).update(triggeredAlert) == 1;
    }

    @Override
    public boolean getIsSharedPlanActive() {
        return sharedPlanConfig().getIsConfigured();
    }

    /** SharedPlanManager keeps no shared plan of its own to change. */
    @Override
    public boolean updateSharedPlanAllocations(long monthlyQuota, long monthlyRollover) {
        return false;
    }

    /** The device was removed from its group: the shared plan is no longer in use. */
    @Override
    public void acknowledgeDeviceRemoved() {
        sharedPlanConfig().setIsConfigured(false);
    }

    // ---------------------------------------------------------------------------------------------
    // Usage, apps, reporting
    // ---------------------------------------------------------------------------------------------

    @Override
    public void forceUpdateWidgets() {
        engine.getWidgetManager().sendMessage(1, null);
    }

    /** The times the app came to the foreground: its screen-time rows, one per screen-on period. */
    @Override
    public int fetchAppOpenCountsForUid(long uid, long fromTimestamp, long toTimestamp) {
        int count = 0;
        for (Usage usage : store().getUsages(fromTimestamp, toTimestamp, null, UsageCategoryEnum.FaceTime, null, null)) {
            if (usage.getAppVersion() != null && usage.getAppVersion().getApp() != null
                    && usage.getAppVersion().getApp().getUid() == uid) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void sendCheckInWithReason(CheckInReasonEnum reason, boolean forceCheckIn) {
        engine.getReportManager().scheduleCheckIn(reason, forceCheckIn);
    }

    @Override
    public long fetchEarliestUsageDate(List<PlanConfig> plans) {
        return UsageQueries.earliestUsageDate(store(), plans);
    }

    @Override
    public long fetchEarliestLocationUsageDate(List<PlanConfig> plans) {
        return UsageQueries.earliestLocationUsageDate(store(), plans);
    }

    @Override
    public long fetchTotalUsage(long startTimestamp, long stopTimestamp, List<PlanConfig> plans, UsageCategoryEnum category, UsageFilterEnum filter) {
        return UsageQueries.totalUsage(store(), startTimestamp, stopTimestamp, plans, category, filter);
    }

    @Override
    public List<AppVersion> fetchAllAppVersions() {
        return store().getAppVersions();
    }

    // ---------------------------------------------------------------------------------------------
    // Zero rating and widgets
    // ---------------------------------------------------------------------------------------------

    @Override
    public List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig config) {
        return dao(ZeroRatedAppRule.class).queryForEq("plan_config_id", config);
    }

    /** Stores the rule when the app is to be zero-rated, removes it otherwise. */
    @Override
    public boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean exists) {
        final RuntimeExceptionDao<ZeroRatedAppRule, Integer> rules = dao(ZeroRatedAppRule.class);
        final int changed = exists ? rules.createOrUpdate(rule).getNumLinesChanged() : rules.delete(rule);
        ZeroRatedCache.clearCaches();
        return changed > 0;
    }

    @Override
    public List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig config) {
        return store().getZeroRatedTimeSlots(config);
    }

    /** Returns the new slot's id. */
    @Override
    public int createZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot) {
        dao(ZeroRatedTimeSlot.class).create(timeSlot);
        ZeroRatedCache.clearCaches();
        engine.getReportManager().scheduleCheckIn(CheckInReasonEnum.ZeroRateTimeSlotSet, false);
        return timeSlot.getId();
    }

    /** Updates the slot when it is kept, removes it otherwise. */
    @Override
    public boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot, boolean setReporting) {
        final RuntimeExceptionDao<ZeroRatedTimeSlot, Integer> slots = dao(ZeroRatedTimeSlot.class);
        final int changed = setReporting ? slots.update(timeSlot) : slots.delete(timeSlot);
        ZeroRatedCache.clearCaches();
        return changed > 0;
    }

    @Override
    public boolean addWidgetConfig(WidgetConfig config) {
        store().insertWidgetConfig(config);
        engine.getWidgetManager().updateWidget(config.getId());
        return true;
    }
}
