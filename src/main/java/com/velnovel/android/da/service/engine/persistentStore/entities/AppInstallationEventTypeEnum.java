package com.velnovel.android.da.service.engine.persistentStore.entities;

public enum AppInstallationEventTypeEnum {
	Unknown, Install, Upgrade, Reinstall, UninstallPending, Uninstall, Present
}
