package com.velnovel.android.da.service.engine.persistentStore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.persistentStore.cache.CacheKey;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's SQLite database. The file opens on first use, so settings can be read before
 * open(); open() makes sure the schema is current and then reports the store ready.
 */
public class PersistentStoreConnection {

	/** Schema version. Upgrades from 69 on finish in IncrementalUpgrader. */
	public static final int DATABASE_VERSION = 72;

	/** Every table of the database. */
	static final Class<?>[] TABLES = {
		MobileNetwork.class, MobileSubscriber.class, PlanConfig.class, SharedPlanGroup.class, SharedPlanPlanConfig.class,
		App.class, AppVersion.class, Location.class, WifiNetwork.class, ScreenSession.class, Usage.class,
		SharedPlanUser.class, SharedPlanDevice.class, ZeroRatedAppRule.class, ZeroRatedTimeSlot.class, AlertRule.class,
		SharedPlanAlertRule.class, TriggeredAlert.class, SharedPlanTriggeredAlert.class,
		Carrier.class, WidgetConfig.class, PersistentContext.class, ReporterCheckIn.class, AppInstallationEvent.class
	};

	/** Cached query results; entries whose key is no longer valid are pruned hourly. */
	public final Map<CacheKey, Object> caches = new HashMap<>();

	private final Context context;
	private final String databaseName;
	private DatabaseHelper helper;

	public PersistentStoreConnection(Context context, String databaseName) {
		this.context = context;
		this.databaseName = databaseName;
	}

	public synchronized DatabaseHelper getHelper() {
		if (helper == null) {
			helper = new DatabaseHelper(context, databaseName);
		}
		return helper;
	}

	/** The database file. */
	public java.io.File getDatabaseFile() {
		return context.getDatabasePath(databaseName);
	}

	/**
	 * Opens the database (creating or upgrading the schema) and reports the store ready.
	 */
	public void open() {
		getHelper().getWritableDatabase();
		PersistentStore.getInstance().notifyReady();
	}

	/**
	 * Drops cached results, so that what is read next comes from the database.
	 */
	public void reload() {
		synchronized (caches) {
			caches.clear();
		}
	}

	/**
	 * ORMLite helper: creates the tables and gives the DAOs.
	 */
	public static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

		DatabaseHelper(Context context, String databaseName) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			createTables(connectionSource);
		}

		/**
		 * Adds the tables a version lacks. From version 69 on, the rest of the upgrade is left to
		 * IncrementalUpgrader, which the engine runs before it starts.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
			Logger.log("--> onUpgrade(%d, %d)", oldVersion, newVersion);
			createTables(connectionSource);
			if (oldVersion >= 68) {
				database.execSQL("INSERT OR REPLACE INTO persistent_context (`key`, `value`) VALUES (?, ?)",
						new Object[] { "async_upgrade_version", String.valueOf(oldVersion + 1) });
			}
		}

		static void createTables(ConnectionSource connectionSource) {
			try {
				for (Class<?> table : TABLES) {
					TableUtils.createTableIfNotExists(connectionSource, table);
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot create the tables", e);
			}
		}

		public RuntimeExceptionDao<ReporterCheckIn, Integer> getReporterCheckInDao() {
			return getRuntimeExceptionDao(ReporterCheckIn.class);
		}
	}
}
