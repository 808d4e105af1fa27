package com.velnovel.android.da.service.engine.persistentStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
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
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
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
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.collector.DataUsageCollector;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.repository.EngineStore;
import com.velnovel.android.da.service.engine.core.types.ImportState;
import com.velnovel.android.da.service.engine.monitor.packages.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.persistentStore.cache.CacheKey;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's store: SQLite through ORMLite, one table per entity, settings as key/value rows.
 */
public class PersistentStore implements EngineStore {

	/** Usage flags of zero-rated rows: zero-rated app (0x8) or zero-rated time slot (0x20). */
	private static final int ZERO_RATED_FLAGS = 0x8 | 0x20;

	private static final PersistentStore instance = new PersistentStore();

	public Engine engine;
	public PersistentStoreConnection connection;

	private final List<PersistentStoreCallbacks> callbacks = new CopyOnWriteArrayList<>();

	private PersistentStore() {
	}

	public static PersistentStore getInstance() {
		return instance;
	}

	private interface Query<T> {
		T run() throws SQLException;
	}

	private static <T> T sql(Query<T> query) {
		try {
			return query.run();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private <T, ID> RuntimeExceptionDao<T, ID> dao(Class<T> table) {
		return connection.getHelper().getRuntimeExceptionDao(table);
	}

	private static <T> T first(List<T> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** column = value, or column IS NULL for a null value. */
	private static <T, ID> Where<T, ID> eq(Where<T, ID> where, String column, Object value) throws SQLException {
		return value == null ? where.isNull(column) : where.eq(column, value);
	}

	// ---------------------------------------------------------------------------------------------
	// Lifecycle
	// ---------------------------------------------------------------------------------------------

	@Override
	public void registerCallbacks(PersistentStoreCallbacks callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	@Override
	public void unregisterCallbacks(PersistentStoreCallbacks callback) {
		callbacks.remove(callback);
	}

	void notifyReady() {
		for (PersistentStoreCallbacks callback : callbacks) {
			callback.onPersistentStoreReady();
		}
	}

	void notifyMigrationProgress(int progress) {
		for (PersistentStoreCallbacks callback : callbacks) {
			callback.onPersistentStoreMigrationProgress(progress);
		}
	}

	/**
	 * Ends the legacy import and opens the store.
	 */
	public void markImportDone() {
		putString("import_legacy_database_status", ImportState.NotRequired.name());
		connection.open();
	}

	/**
	 * Replaces the database with a backup from the backup folder, if there is one by that name.
	 */
	public void restoreFrom(String name) {
		restoreFrom(new File(Environment.getExternalStorageDirectory() + "/mdm/backup", name));
	}

	/**
	 * Replaces the rows of the database with those of the given file, if it exists, in one
	 * transaction on the open database, so the workers reading it go on, and lets the running
	 * engine go on from them: the collector drops the usage rows it adds to, the app versions known
	 * are looked up again, and the usage views and alerts are redone.
	 *
	 * @return whether the rows were replaced
	 */
	public boolean restoreFrom(File backup) {
		if (!backup.exists()) {
			Logger.warn("PersistentStore", "No backup " + backup);
			return false;
		}
		final SQLiteDatabase database = connection.getHelper().getWritableDatabase();
		database.beginTransaction();
		try (SQLiteDatabase source = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			for (Class<?> table : PersistentStoreConnection.TABLES) {
				final String name = dao(table).getTableName();
				database.execSQL("DELETE FROM `" + name + "`");
				try (Cursor rows = source.rawQuery("SELECT * FROM `" + name + "`", null);
						SQLiteStatement insert = database.compileStatement("INSERT INTO `" + name + "` (`" + TextUtils.join("`, `", rows.getColumnNames())
								+ "`) VALUES (" + TextUtils.join(", ", Collections.nCopies(rows.getColumnCount(), "?")) + ")")) {
					while (rows.moveToNext()) {
						for (int i = 0; i < rows.getColumnCount(); i++) {
							switch (rows.getType(i)) {
								case Cursor.FIELD_TYPE_NULL: insert.bindNull(i + 1); break;
								case Cursor.FIELD_TYPE_INTEGER: insert.bindLong(i + 1, rows.getLong(i)); break;
								case Cursor.FIELD_TYPE_FLOAT: insert.bindDouble(i + 1, rows.getDouble(i)); break;
								case Cursor.FIELD_TYPE_BLOB: insert.bindBlob(i + 1, rows.getBlob(i)); break;
								default: insert.bindString(i + 1, rows.getString(i));
							}
						}
						insert.executeInsert();
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			Logger.error("PersistentStore", "Restore failed: " + e.getMessage());
			return false;
		} finally {
			database.endTransaction();
		}
		connection.reload();
		final Handler collector = DataUsageCollector.getInstance().getHandler();
		collector.sendMessageAtFrontOfQueue(collector.obtainMessage(DataUsageCollector.MSG_STORE_RESTORED));
		InstalledPackageMonitor.getInstance().clearCache(null);
		engine.reset();
		return true;
	}

	/**
	 * Writes a copy of the database holding only the usage of [startDate, endDate).
	 *
	 * @return the path of the copy, where no file is left if it could not be written
	 */
	public static String getBackupPath(long startDate, long endDate) {
		final File database = instance.connection.getDatabaseFile();
		final File extract = new File(database.getParentFile(), "extract.db");
		try {
			Files.copy(database.toPath(), extract.toPath(), StandardCopyOption.REPLACE_EXISTING);
			final SQLiteDatabase copy = SQLiteDatabase.openDatabase(extract.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			copy.execSQL("DELETE FROM `usage` WHERE usage_timestamp < ? OR usage_timestamp >= ?", new Object[] { startDate, endDate });
			copy.close();
		} catch (IOException e) {
			Logger.error("PersistentStore", "Extract failed: " + e.getMessage());
			extract.delete();
		}
		return extract.getAbsolutePath();
	}

	// ---------------------------------------------------------------------------------------------
	// Settings
	// ---------------------------------------------------------------------------------------------

	@Override
	public String getString(String key, String defaultValue) {
		final PersistentContext context = getPersistentContext(key);
		return context == null || context.getValue() == null ? defaultValue : context.getValue();
	}

	@Override
	public void putString(String key, String value) {
		setPersistentContext(key, value);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(getString(key, null));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong(getString(key, null));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		final String value = getString(key, null);
		return value == null ? defaultValue : ("1".equals(value) || "true".equalsIgnoreCase(value));
	}

	@Override
	public PersistentContext getPersistentContext(String key) {
		return this.<PersistentContext, String>dao(PersistentContext.class).queryForId(key);
	}

	@Override
	public PersistentContext setPersistentContext(String key, String value) {
		final PersistentContext context = new PersistentContext(key, value);
		dao(PersistentContext.class).createOrUpdate(context);
		return context;
	}

	// ---------------------------------------------------------------------------------------------
	// Check-ins
	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean scheduleCheckIn(final CheckInReasonEnum reason) {
		final RuntimeExceptionDao<ReporterCheckIn, Integer> checkIns = dao(ReporterCheckIn.class);
		final boolean pending = sql(() -> checkIns.queryBuilder().where().eq("reason", reason).and().eq("status", CheckInStatusEnum.Pending).countOf()) > 0;
		return !pending && forceScheduleCheckIn(reason);
	}

	@Override
	public boolean forceScheduleCheckIn(CheckInReasonEnum reason) {
		return dao(ReporterCheckIn.class).create(new ReporterCheckIn(reason, new Date())) == 1;
	}

	/**
	 * State check-ins come in families (PersistentNotificationOn/Off, ...PermissionGranted/
	 * NotGranted, LocationOn/Off): one is scheduled only when the state differs from the last one
	 * tried in its family.
	 */
	@Override
	public boolean tryScheduleCheckIn(CheckInReasonEnum reason) {
		final String key = "last_check_in_state_" + reason.name().replaceAll("(NotGranted|Granted|On|Off)$", "");
		if (reason.name().equals(getString(key, null))) {
			return false;
		}
		putString(key, reason.name());
		return forceScheduleCheckIn(reason);
	}

	@Override
	public CheckInReasonEnum getCheckInReason() {
		final String reason = getString("stats_check_in_reason", null);
		return reason == null ? null : CheckInReasonEnum.valueOf(reason);
	}

	@Override
	public void setCheckInReason(CheckInReasonEnum reason) {
		if (reason != getCheckInReason()) {
			putString("stats_check_in_reason", reason.name());
			scheduleCheckIn(reason);
		}
	}

	@Override
	public List<ReporterCheckIn> getUnsentCheckIns() {
		final RuntimeExceptionDao<ReporterCheckIn, Integer> checkIns = dao(ReporterCheckIn.class);
		return sql(() -> checkIns.queryBuilder().orderBy("timestamp", true).where().ne("status", CheckInStatusEnum.Sent).query());
	}

	@Override
	public void updateCheckIn(ReporterCheckIn checkIn) {
		dao(ReporterCheckIn.class).update(checkIn);
	}

	@Override
	public PersistentStoreConnection.DatabaseHelper getDatabaseHelper() {
		return connection.getHelper();
	}

	// ---------------------------------------------------------------------------------------------
	// Usage
	// ---------------------------------------------------------------------------------------------

	@Override
	public void saveUsage(Usage usage) {
		dao(Usage.class).create(usage);
	}

	@Override
	public void updateUsage(Usage usage) {
		dao(Usage.class).update(usage);
	}

	@Override
	public void insertScreenSession(ScreenSession session) {
		dao(ScreenSession.class).create(session);
	}

	@Override
	public long getTotalUsage(long start, long end) {
		return sumUsage(start, end, null, null);
	}

	@Override
	public long getPlanUsage(long start, long end, List<PlanConfig> planConfigs, UsageFilterEnum filter) {
		final CacheKey key = new CacheKey("usage:" + start + ":" + end + ":" + planIds(planConfigs) + ":" + filter,
				System.currentTimeMillis() + 3600000L);
		// Only windows that ended before the current hour, which no collection changes any more
		final boolean cacheable = end <= startOfHour();
		if (cacheable) {
			synchronized (connection.caches) {
				final Object cached = connection.caches.get(key);
				if (cached != null) {
					return (Long) cached;
				}
			}
		}
		final long usage = sumUsage(start, end, planConfigs, filter);
		if (cacheable) {
			synchronized (connection.caches) {
				connection.caches.put(key, usage);
			}
		}
		return usage;
	}

	/**
	 * The data usage this device counts towards the group's shared plan: that of the group
	 * subscriber's mobile plan.
	 */
	@Override
	public long getSharedPlanUsage(long start, long end, SharedPlanGroup group) {
		final List<PlanConfig> plans = new ArrayList<>();
		for (PlanConfig planConfig : getPlanConfigs(group.getMobileSubscriber())) {
			if (planConfig.getPlanModeType() == PlanModeTypeEnum.Mobile && !planConfig.getIsRoaming()) {
				plans.add(planConfig);
			}
		}
		return plans.isEmpty() ? 0 : getPlanUsage(start, end, plans, UsageFilterEnum.NonZeroRatedOnly);
	}

	@Override
	public List<Usage> getUsages(final long start, final long end) {
		final RuntimeExceptionDao<Usage, Integer> usages = dao(Usage.class);
		return sql(() -> usages.queryBuilder().orderBy("usage_timestamp", true)
				.where().ge("usage_timestamp", new Date(start)).and().lt("usage_timestamp", new Date(end)).query());
	}

	@Override
	public List<Usage> getUsages(final long start, final long end, final List<PlanConfig> planConfigs,
			final UsageCategoryEnum category, final UsageFilterEnum filter, final GeoRegion region) {
		final RuntimeExceptionDao<Usage, Integer> usages = dao(Usage.class);
		final RuntimeExceptionDao<Location, Integer> locations = dao(Location.class);
		return sql(() -> {
			final QueryBuilder<Usage, Integer> query = usages.queryBuilder().orderBy("usage_timestamp", true);
			final Where<Usage, Integer> where = query.where().ge("usage_timestamp", new Date(start)).and().lt("usage_timestamp", new Date(end));
			if (category != null) {
				where.and().eq("usage_category", category);
			}
			if (planConfigs != null) {
				final List<Integer> ids = new ArrayList<>();
				for (PlanConfig planConfig : planConfigs) {
					ids.add(planConfig.getId());
				}
				where.and().in("plan_config_id", ids);
			}
			if (filter != null) {
				where.and().raw("(flags & ?) = 0", new SelectArg(SqlType.INTEGER, ZERO_RATED_FLAGS));
			}
			if (region != null) {
				final QueryBuilder<Location, Integer> located = locations.queryBuilder();
				located.where().between("latitude_e6", region.getSouthE6(), region.getNorthE6())
						.and().between("longitude_e6", region.getWestE6(), region.getEastE6());
				query.join(located);
			}
			return query.query();
		});
	}

	@Override
	public Date getEarliestLocationUsageDate(List<PlanConfig> planConfigs) {
		final List<String> args = new ArrayList<>();
		final String sql = "SELECT MIN(usage_timestamp) FROM `usage` WHERE " + usageConditions(planConfigs, null, args)
				+ " AND location_id IS NOT NULL";
		final long earliest = sql(() -> dao(Usage.class).queryRawValue(sql, args.toArray(new String[0])));
		return earliest == 0 ? null : new Date(earliest);
	}

	@Override
	public Date getEarliestUsageDate(List<PlanConfig> planConfigs, boolean includeZeroRated) {
		final List<String> args = new ArrayList<>();
		final String sql = "SELECT MIN(usage_timestamp) FROM `usage` WHERE " + usageConditions(planConfigs,
				includeZeroRated ? null : UsageFilterEnum.NonZeroRatedOnly, args) + " AND usage_timestamp IS NOT NULL";
		final long earliest = sql(() -> dao(Usage.class).queryRawValue(sql, args.toArray(new String[0])));
		return earliest == 0 ? null : new Date(earliest);
	}

	private long sumUsage(long start, long end, List<PlanConfig> planConfigs, UsageFilterEnum filter) {
		final List<String> args = new ArrayList<>();
		final String sql = "SELECT SUM(ingress_usage + egress_usage) FROM `usage` WHERE " + usageConditions(planConfigs, filter, args)
				+ " AND usage_timestamp >= ? AND usage_timestamp < ?";
		args.add(String.valueOf(start));
		args.add(String.valueOf(end));
		return sql(() -> dao(Usage.class).queryRawValue(sql, args.toArray(new String[0])));
	}

	/**
	 * Data rows, of the given plans (all if null), without zero-rated rows if filtered; the values
	 * of the conditions' parameters are added to args.
	 */
	private static String usageConditions(List<PlanConfig> planConfigs, UsageFilterEnum filter, List<String> args) {
		String conditions = "usage_category = ?";
		args.add(UsageCategoryEnum.Data.name());
		if (planConfigs != null) {
			final StringBuilder ids = new StringBuilder();
			for (PlanConfig planConfig : planConfigs) {
				ids.append(ids.length() == 0 ? "?" : ",?");
				args.add(String.valueOf(planConfig.getId()));
			}
			conditions += " AND plan_config_id IN (" + ids + ")";
		}
		if (filter != null) {
			conditions += " AND (flags & ?) = 0";
			args.add(String.valueOf(ZERO_RATED_FLAGS));
		}
		return conditions;
	}

	private static String planIds(List<PlanConfig> planConfigs) {
		final StringBuilder ids = new StringBuilder();
		if (planConfigs != null) {
			for (PlanConfig planConfig : planConfigs) {
				ids.append(ids.length() == 0 ? "" : ",").append(planConfig.getId());
			}
		}
		return ids.toString();
	}

	private static long startOfHour() {
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	// ---------------------------------------------------------------------------------------------
	// Plans, subscribers, networks, locations
	// ---------------------------------------------------------------------------------------------

	@Override
	public List<PlanConfig> getPlanConfigs(final MobileSubscriber subscriber) {
		final RuntimeExceptionDao<PlanConfig, Integer> plans = dao(PlanConfig.class);
		return sql(() -> eq(plans.queryBuilder().where(), "mobile_subscriber_id", subscriber).query());
	}

	@Override
	public void updatePlanConfig(PlanConfig planConfig) {
		dao(PlanConfig.class).update(planConfig);
		for (PersistentStoreCallbacks callback : callbacks) {
			callback.onPlanConfigChanged(planConfig);
		}
	}

	@Override
	public MobileSubscriber findMobileSubscriber(String hashedImsi) {
		return first(this.<MobileSubscriber, Integer>dao(MobileSubscriber.class).queryForEq("hashed_imsi", hashedImsi));
	}

	@Override
	public void saveMobileSubscriber(MobileSubscriber subscriber, boolean createPlans) {
		dao(MobileSubscriber.class).create(subscriber);
		if (createPlans) {
			// One plan per way the engine looks plans up: mobile, roaming, Wi-Fi at home and abroad
			createPlan(subscriber, PlanModeTypeEnum.Mobile, false);
			createPlan(subscriber, PlanModeTypeEnum.Roaming, true);
			createPlan(subscriber, PlanModeTypeEnum.Wifi, false);
			createPlan(subscriber, PlanModeTypeEnum.Wifi, true);
		}
	}

	private void createPlan(MobileSubscriber subscriber, PlanModeTypeEnum planModeType, boolean roaming) {
		final PlanConfig planConfig = new PlanConfig();
		planConfig.setSubscriber(subscriber);
		planConfig.setPlanModeType(planModeType);
		planConfig.setIsRoaming(roaming);
		dao(PlanConfig.class).create(planConfig);
		for (PersistentStoreCallbacks callback : callbacks) {
			callback.onPlanConfigChanged(planConfig);
		}
	}

	@Override
	public void updateMobileSubscriber(MobileSubscriber subscriber) {
		dao(MobileSubscriber.class).update(subscriber);
	}

	@Override
	public MobileNetwork findMobileNetwork(final String mcc, final String mnc) {
		final RuntimeExceptionDao<MobileNetwork, Integer> networks = dao(MobileNetwork.class);
		return first(sql(() -> eq(eq(networks.queryBuilder().where(), "mcc", mcc).and(), "mnc", mnc).query()));
	}

	@Override
	public void insertMobileNetwork(MobileNetwork network) {
		dao(MobileNetwork.class).create(network);
	}

	@Override
	public void updateMobileNetwork(MobileNetwork network) {
		dao(MobileNetwork.class).update(network);
	}

	@Override
	public WifiNetwork findWifiNetwork(final String bssid, final String ssid) {
		final RuntimeExceptionDao<WifiNetwork, Integer> networks = dao(WifiNetwork.class);
		return first(sql(() -> eq(eq(networks.queryBuilder().where(), "bssid", bssid).and(), "ssid", ssid).query()));
	}

	@Override
	public WifiNetwork findWifiNetwork(final String ssid) {
		final RuntimeExceptionDao<WifiNetwork, Integer> networks = dao(WifiNetwork.class);
		return first(sql(() -> eq(networks.queryBuilder().where(), "ssid", ssid).and().eq("is_public", true).query()));
	}

	@Override
	public void insertWifiNetwork(WifiNetwork network) {
		dao(WifiNetwork.class).create(network);
	}

	@Override
	public void updateWifiNetwork(WifiNetwork network) {
		dao(WifiNetwork.class).update(network);
	}

	@Override
	public Location findLocation(final int latitudeE6, final int longitudeE6) {
		final RuntimeExceptionDao<Location, Integer> locations = dao(Location.class);
		return first(sql(() -> locations.queryBuilder().where().eq("latitude_e6", latitudeE6).and().eq("longitude_e6", longitudeE6).query()));
	}

	@Override
	public boolean insertLocation(Location location) {
		return dao(Location.class).create(location) == 1;
	}

	// ---------------------------------------------------------------------------------------------
	// Apps and installs
	// ---------------------------------------------------------------------------------------------

	@Override
	public List<AppVersion> getAppVersions() {
		return this.<AppVersion, Integer>dao(AppVersion.class).queryForAll();
	}

	@Override
	public void addAppVersion(AppVersion appVersion) {
		final App app = appVersion.getApp();
		if (app != null && app.getId() == 0) {
			dao(App.class).create(app);
		}
		dao(AppVersion.class).create(appVersion);
	}

	@Override
	public AppInstallationEvent getLatestInstallationEvent(final long time, final AppVersion appVersion) {
		final RuntimeExceptionDao<AppInstallationEvent, Integer> events = dao(AppInstallationEvent.class);
		return sql(() -> events.queryBuilder().orderBy("event_date", false)
				.where().eq("app_version_id", appVersion.getId()).and().le("event_date", new Date(time)).queryForFirst());
	}

	@Override
	public void addInstallationEvent(AppInstallationEvent event) {
		dao(AppInstallationEvent.class).create(event);
	}

	@Override
	public void removeInstallationEvent(AppInstallationEvent event) {
		dao(AppInstallationEvent.class).delete(event);
	}

	// ---------------------------------------------------------------------------------------------
	// Carriers
	// ---------------------------------------------------------------------------------------------

	@Override
	public List<Carrier> getCarriers(MobileSubscriber subscriber) {
		if (subscriber == null || subscriber.getHomeNetwork() == null) {
			return new ArrayList<>();
		}
		return this.<Carrier, Integer>dao(Carrier.class).queryForEq("mobile_network_id", subscriber.getHomeNetwork());
	}

	@Override
	public boolean insertCarrier(Carrier carrier) {
		return dao(Carrier.class).create(carrier) == 1;
	}

	@Override
	public boolean updateCarrier(Carrier carrier) {
		return dao(Carrier.class).update(carrier) == 1;
	}

	// ---------------------------------------------------------------------------------------------
	// Zero rating
	// ---------------------------------------------------------------------------------------------

	@Override
	public List<ZeroRatedTimeSlot> getZeroRatedTimeSlots(PlanConfig planConfig) {
		return this.<ZeroRatedTimeSlot, Integer>dao(ZeroRatedTimeSlot.class).queryForEq("plan_config_id", planConfig);
	}

	@Override
	public ZeroRatedAppRule getZeroRatedApp(final App app, final PlanConfig planConfig) {
		final RuntimeExceptionDao<ZeroRatedAppRule, Integer> rules = dao(ZeroRatedAppRule.class);
		return sql(() -> rules.queryBuilder().where().eq("app_id", app).and().eq("plan_config_id", planConfig).queryForFirst());
	}

	// ---------------------------------------------------------------------------------------------
	// Widgets
	// ---------------------------------------------------------------------------------------------

	@Override
	public List<WidgetConfig> getWidgetConfigs() {
		return new ArrayList<>(this.<WidgetConfig, Integer>dao(WidgetConfig.class).queryForAll());
	}

	@Override
	public WidgetConfig getWidgetConfig(int id) {
		return this.<WidgetConfig, Integer>dao(WidgetConfig.class).queryForId(id);
	}

	@Override
	public void insertWidgetConfig(WidgetConfig config) {
		dao(WidgetConfig.class).createOrUpdate(config);
	}

	@Override
	public void updateWidgetConfig(WidgetConfig config) {
		dao(WidgetConfig.class).update(config);
	}

	@Override
	public void deleteWidgetConfigs(List<WidgetConfig> configs) {
		final RuntimeExceptionDao<WidgetConfig, Integer> widgets = dao(WidgetConfig.class);
		for (WidgetConfig config : configs) {
			widgets.deleteById(config.getId());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Alert rules and triggered alerts
	// ---------------------------------------------------------------------------------------------

	@Override
	public List<AlertRule> getAlertRules(PlanConfig planConfig) {
		return this.<AlertRule, Integer>dao(AlertRule.class).queryForEq("plan_config_id", planConfig);
	}

	@Override
	public AlertRule getAlertRule(final PlanConfig planConfig, final String ruleName) {
		final RuntimeExceptionDao<AlertRule, Integer> rules = dao(AlertRule.class);
		return sql(() -> rules.queryBuilder().where().eq("plan_config_id", planConfig).and().eq("rule_name", ruleName).queryForFirst());
	}

	@Override
	public void createAlertRule(AlertRule rule) {
		dao(AlertRule.class).create(rule);
		alertRuleChanged(rule);
	}

	@Override
	public void updateAlertRule(AlertRule rule) {
		dao(AlertRule.class).update(rule);
		alertRuleChanged(rule);
	}

	@Override
	public void deleteAlertRule(final AlertRule rule) {
		final RuntimeExceptionDao<TriggeredAlert, Integer> alerts = dao(TriggeredAlert.class);
		sql(() -> {
			final com.j256.ormlite.stmt.DeleteBuilder<TriggeredAlert, Integer> delete = alerts.deleteBuilder();
			delete.where().eq("alert_rule_id", rule);
			return delete.delete();
		});
		dao(AlertRule.class).delete(rule);
		alertRuleChanged(rule);
	}

	@Override
	public SharedPlanAlertRule getSharedPlanAlertRule(final SharedPlanPlanConfig planConfig, final String ruleName) {
		final RuntimeExceptionDao<SharedPlanAlertRule, Integer> rules = dao(SharedPlanAlertRule.class);
		return sql(() -> rules.queryBuilder().where().eq("plan_config_id", planConfig).and().eq("rule_name", ruleName).queryForFirst());
	}

	@Override
	public void createSharedPlanAlertRule(SharedPlanAlertRule rule) {
		dao(SharedPlanAlertRule.class).create(rule);
		alertRuleChanged(rule);
	}

	@Override
	public void updateSharedPlanAlertRule(SharedPlanAlertRule rule) {
		dao(SharedPlanAlertRule.class).update(rule);
		alertRuleChanged(rule);
	}

	@Override
	public void deleteSharedPlanAlertRule(SharedPlanAlertRule rule) {
		dao(SharedPlanAlertRule.class).delete(rule);
		alertRuleChanged(rule);
	}

	private void alertRuleChanged(IAlertRule rule) {
		for (PersistentStoreCallbacks callback : callbacks) {
			callback.onAlertRuleChanged(rule);
		}
	}

	@Override
	public TriggeredAlert getLatestTriggeredAlert(final AlertRule rule) {
		final RuntimeExceptionDao<TriggeredAlert, Integer> alerts = dao(TriggeredAlert.class);
		return sql(() -> alerts.queryBuilder().orderBy("trigger_timestamp", false).where().eq("alert_rule_id", rule).queryForFirst());
	}

	@Override
	public List<TriggeredAlert> getUnacknowledgedAlerts() {
		return this.<TriggeredAlert, Integer>dao(TriggeredAlert.class).queryForEq("acknowledged", false);
	}

	@Override
	public void createTriggeredAlert(TriggeredAlert alert) {
		dao(TriggeredAlert.class).create(alert);
		for (PersistentStoreCallbacks callback : callbacks) {
			callback.onTriggeredAlertChanged(alert);
		}
	}

	@Override
	public void updateTriggeredAlert(TriggeredAlert alert) {
		dao(TriggeredAlert.class).update(alert);
		for (PersistentStoreCallbacks callback : callbacks) {
			callback.onTriggeredAlertChanged(alert);
		}
	}
}
