package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.content.Context;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.service.engine.core.types.ImportState;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStore;

/**
 * Decides whether a database of the app's earlier generation (mbm.db) has to be imported. This
 * build cannot read that format, so a database found there is reported too old and left alone.
 */
public class LegacyImportChecker {

	static final String LEGACY_DATABASE = "mbm.db";

	private static final LegacyImportChecker instance = new LegacyImportChecker();

	private LegacyImportChecker() {
	}

	public static LegacyImportChecker getInstance() {
		return instance;
	}

	/**
	 * Checks for a legacy database and stores the outcome as import_legacy_database_status.
	 */
	public ImportState checkImportStatus(Context context) {
		ImportState state = ImportState.NotRequired;
		if (context.getDatabasePath(LEGACY_DATABASE).exists()) {
			Logger.log("Legacy database [%s] cannot be imported", LEGACY_DATABASE);
			state = ImportState.DatabaseVersionTooOld;
		}
		PersistentStore.getInstance().putString("import_legacy_database_status", state.name());
		return state;
	}
}
