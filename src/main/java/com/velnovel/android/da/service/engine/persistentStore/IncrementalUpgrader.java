package com.velnovel.android.da.service.engine.persistentStore;

import android.os.AsyncTask;

import com.velnovel.android.da.common.util.Logger;

/**
 * Finishes a database upgrade away from the engine's start: one step per schema version from
 * the stored async_upgrade_version up to the current one, reporting progress, then opens the
 * store.
 */
public class IncrementalUpgrader {

	private static final IncrementalUpgrader instance = new IncrementalUpgrader();

	private IncrementalUpgrader() {
	}

	public static IncrementalUpgrader getInstance() {
		return instance;
	}

	public class UpgradeTask extends AsyncTask<PersistentStoreConnection, Integer, PersistentStoreConnection> {

		@Override
		protected PersistentStoreConnection doInBackground(PersistentStoreConnection... connections) {
			final PersistentStoreConnection connection = connections[0];
			final PersistentStore store = PersistentStore.getInstance();
			final int first = store.getInt("async_upgrade_version", PersistentStoreConnection.DATABASE_VERSION);
			final int steps = PersistentStoreConnection.DATABASE_VERSION - first + 1;
			for (int version = first; version <= PersistentStoreConnection.DATABASE_VERSION; version++) {
				Logger.log("--> upgradeTo(%d)", version);
				PersistentStoreConnection.DatabaseHelper.createTables(connection.getHelper().getConnectionSource());
				publishProgress(100 * (version - first + 1) / Math.max(1, steps));
			}
			store.putString("async_upgrade_version", "-1");
			return connection;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			PersistentStore.getInstance().notifyMigrationProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(PersistentStoreConnection connection) {
			connection.open();
		}
	}
}
