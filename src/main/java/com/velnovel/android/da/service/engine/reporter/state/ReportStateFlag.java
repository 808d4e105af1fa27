package com.velnovel.android.da.service.engine.reporter.state;

/**
 * One-time milestones the reporter tells the server about.
 */
public enum ReportStateFlag {
	INSTALLED_28D, PLAN_24HOUR, PLAN_3D, ROAMING_PLAN_24HOUR, ROAMING_PLAN_3D, SP_CONFIG_24H, SP_CONFIG_3D, SP_CONVERT, RETURNED_7D
}
