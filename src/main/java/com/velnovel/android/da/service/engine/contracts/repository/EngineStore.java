package com.velnovel.android.da.service.engine.contracts.repository;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreCallbacks;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreConnection;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;

import java.util.Date;
import java.util.List;

/**
 * The engine's persistent store: the SQLite database and its key/value settings.
 */
public interface EngineStore {

	// Key/value settings (one table; values are text)
	String getString(String key, String defaultValue);

	void putString(String key, String value);

	/** A value that is missing or not a number gives the default. */
	int getInt(String key, int defaultValue);

	long getLong(String key, long defaultValue);

	/** "true" and "1" are true. */
	boolean getBoolean(String key, boolean defaultValue);

	/** The stored row, or null. */
	PersistentContext getPersistentContext(String key);

	PersistentContext setPersistentContext(String key, String value);

	// Change callbacks
	void registerCallbacks(PersistentStoreCallbacks callbacks);

	void unregisterCallbacks(PersistentStoreCallbacks callbacks);

	// Check-ins
	/** Adds a pending check-in unless one with the same reason is already pending. */
	boolean scheduleCheckIn(CheckInReasonEnum reason);

	/** Adds a pending check-in. */
	boolean forceScheduleCheckIn(CheckInReasonEnum reason);

	/** Adds a pending check-in if the reason differs from the last one tried for the same state. */
	boolean tryScheduleCheckIn(CheckInReasonEnum reason);

	/** The app-stats attribution last reported. */
	CheckInReasonEnum getCheckInReason();

	/** Records the app-stats attribution and checks in when it changes. */
	void setCheckInReason(CheckInReasonEnum reason);

	List<ReporterCheckIn> getUnsentCheckIns();

	void updateCheckIn(ReporterCheckIn checkIn);

	PersistentStoreConnection.DatabaseHelper getDatabaseHelper();

	// Usage
	void saveUsage(Usage usage);

	void updateUsage(Usage usage);

	/** Stores a new screen session (one screen-on period). */
	void insertScreenSession(ScreenSession session);

	/** Data usage of every plan in [start, end). */
	long getTotalUsage(long start, long end);

	/** Data usage of the given plans in [start, end). */
	long getPlanUsage(long start, long end, List<PlanConfig> planConfigs, UsageFilterEnum filter);

	long getSharedPlanUsage(long start, long end, SharedPlanGroup group);

	/** Every usage row (data and screen time) in [start, end), oldest first. */
	List<Usage> getUsages(long start, long end);

	/**
	 * The rows of the category (all if null) of the given plans (all if null) in [start, end),
	 * oldest first; without zero-rated rows if filtered, and only those located in the region if
	 * one is given.
	 */
	List<Usage> getUsages(long start, long end, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, GeoRegion region);

	/** The time of the first data usage of the given plans, or null if none. */
	Date getEarliestUsageDate(List<PlanConfig> planConfigs, boolean includeZeroRated);

	/** The time of the first data usage with a location of the given plans, or null if none. */
	Date getEarliestLocationUsageDate(List<PlanConfig> planConfigs);

	// Plans, subscribers, networks, locations
	List<PlanConfig> getPlanConfigs(MobileSubscriber subscriber);

	/** Stores the plan's settings and tells the callbacks. */
	void updatePlanConfig(PlanConfig planConfig);

	MobileSubscriber findMobileSubscriber(String hashedImsi);

	/** Stores a new subscriber, with a plan of each mode when createPlans is set. */
	void saveMobileSubscriber(MobileSubscriber subscriber, boolean createPlans);

	void updateMobileSubscriber(MobileSubscriber subscriber);

	MobileNetwork findMobileNetwork(String mcc, String mnc);

	void insertMobileNetwork(MobileNetwork network);

	void updateMobileNetwork(MobileNetwork network);

	WifiNetwork findWifiNetwork(String bssid, String ssid);

	/** A public network with this SSID, or null. */
	WifiNetwork findWifiNetwork(String ssid);

	void insertWifiNetwork(WifiNetwork network);

	void updateWifiNetwork(WifiNetwork network);

	Location findLocation(int latitudeE6, int longitudeE6);

	boolean insertLocation(Location location);

	// Apps and installs
	List<AppVersion> getAppVersions();

	void addAppVersion(AppVersion appVersion);

	/** The latest event of the app version at or before the given time, or null. */
	AppInstallationEvent getLatestInstallationEvent(long time, AppVersion appVersion);

	void addInstallationEvent(AppInstallationEvent event);

	void removeInstallationEvent(AppInstallationEvent event);

	// Carriers
	List<Carrier> getCarriers(MobileSubscriber subscriber);

	boolean insertCarrier(Carrier carrier);

	boolean updateCarrier(Carrier carrier);

	// Zero rating
	List<ZeroRatedTimeSlot> getZeroRatedTimeSlots(PlanConfig planConfig);

	/** The app's zero-rating rule in the plan, or null. */
	ZeroRatedAppRule getZeroRatedApp(App app, PlanConfig planConfig);

	// Widgets
	List<WidgetConfig> getWidgetConfigs();

	WidgetConfig getWidgetConfig(int id);

	void insertWidgetConfig(WidgetConfig config);

	void updateWidgetConfig(WidgetConfig config);

	void deleteWidgetConfigs(List<WidgetConfig> configs);

	// Alert rules and triggered alerts
	List<AlertRule> getAlertRules(PlanConfig planConfig);

	AlertRule getAlertRule(PlanConfig planConfig, String ruleName);

	void createAlertRule(AlertRule rule);

	void updateAlertRule(AlertRule rule);

	void deleteAlertRule(AlertRule rule);

	SharedPlanAlertRule getSharedPlanAlertRule(SharedPlanPlanConfig planConfig, String ruleName);

	void createSharedPlanAlertRule(SharedPlanAlertRule rule);

	void updateSharedPlanAlertRule(SharedPlanAlertRule rule);

	void deleteSharedPlanAlertRule(SharedPlanAlertRule rule);

	/** The alert the rule last triggered, or null. */
	TriggeredAlert getLatestTriggeredAlert(AlertRule rule);

	List<TriggeredAlert> getUnacknowledgedAlerts();

	void createTriggeredAlert(TriggeredAlert alert);

	/** Stores the alert (its acknowledgement) and tells the callbacks. */
	void updateTriggeredAlert(TriggeredAlert alert);
}
