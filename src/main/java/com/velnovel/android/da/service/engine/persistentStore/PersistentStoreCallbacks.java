package com.velnovel.android.da.service.engine.persistentStore;

import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;

/**
 * Store events. Each listener overrides the ones it needs.
 */
public interface PersistentStoreCallbacks {

	default void onPlanConfigChanged(IPlanConfig planConfig) {
	}

	default void onAlertRuleChanged(IAlertRule alertRule) {
	}

	default void onTriggeredAlertChanged(ITriggeredAlert triggeredAlert) {
	}

	/** Triggered alerts were cleared. */
	default void onAlertsReset() {
	}

	/** The database is open. */
	default void onPersistentStoreReady() {
	}

	/** Progress (percent) of a database upgrade. */
	default void onPersistentStoreMigrationProgress(int progress) {
	}
}
