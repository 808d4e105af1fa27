package com.velnovel.android.da.service.engine.persistentStore.entities;

/**
 * Where a check-in is on its way to the report server.
 */
public enum CheckInStatusEnum {
	Pending, Sending, Sent
}
