package com.velnovel.android.da.service.engine.core.types;

/** Progress of the legacy database import, stored by name under import_legacy_database_status. */
public enum ImportState {
	NotStarted, NotRequired, DatabaseVersionTooOld, Error, ImportingOperators, ImportingPlans, ImportingContextValues, ImportingLocations, ImportingPackages, ImportingWifiNetworks, SynchronousImportComplete, ImportingHistoricUsage
}
