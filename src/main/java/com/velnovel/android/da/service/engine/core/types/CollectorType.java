package com.velnovel.android.da.service.engine.core.types;

public enum CollectorType {
	DataUsageCollector, AppScreenTimeCollector, AppInstallationEventCollector
}
