package com.velnovel.android.da.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

import java.util.Date;

/**
 * An install, upgrade or removal of an app version, seen by the installation collector.
 */
@DatabaseTable(tableName = "app_installation_event")
public class AppInstallationEvent {

	@DatabaseField(columnName = "id", generatedId = true)
	public int id;

	@DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoRefresh = true)
	public PlanConfig planConfig;

	@DatabaseField(columnName = "app_version_id", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	public AppVersion appVersion;

	@DatabaseField(columnName = "event_type", canBeNull = false)
	public AppInstallationEventTypeEnum eventType;

	@DatabaseField(columnName = "event_date", dataType = DataType.DATE_LONG, canBeNull = false)
	public Date eventDate;

	public AppInstallationEvent() {
	}
}
