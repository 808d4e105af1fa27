package com.velnovel.android.da.service.engine.core.types;

public enum MonitorType {
	ForegroundAppMonitor, ScreenStateMonitor, NetworkContextMonitor, LocationMonitor, InstalledPackageMonitor, SystemTimeMonitor
}
