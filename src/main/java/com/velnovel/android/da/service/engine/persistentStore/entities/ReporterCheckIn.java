package com.velnovel.android.da.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;

import java.util.Date;

/**
 * A check-in for the report server. The timestamp is stored in ms so that SQL can compare it.
 */
@DatabaseTable(tableName = "reporter_check_in")
public class ReporterCheckIn {

	@DatabaseField(columnName = "id", generatedId = true)
	public int id;

	@DatabaseField(columnName = "reason", canBeNull = false)
	public CheckInReasonEnum reason;

	@DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, canBeNull = false)
	public Date timestamp;

	@DatabaseField(columnName = "status", canBeNull = false)
	public CheckInStatusEnum checkInStatus;

	public ReporterCheckIn() {
	}

	public ReporterCheckIn(CheckInReasonEnum reason, Date timestamp) {
		this.reason = reason;
		this.timestamp = timestamp;
		this.checkInStatus = CheckInStatusEnum.Pending;
	}
}
