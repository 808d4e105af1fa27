package com.velnovel.android.da.service.engine.report;

/**
 * Device fields at the head of every report.
 */
public enum ReportField {
	GUID, IMEI, DEVICEID, HARDWAREID, MAC_ADDR, PROTOCOL, OSTYPEID, OSVERSION, MDMVERSION, BRANDEDVERSION, MANUFACTURER, MODEL, SCREEN_SIZE
}
