/*
 * Holds one app uid's totals for a screen-on period. It keeps the first networks, time zone and
 * session seen, the best location and fastest radio technology, and foreground milliseconds split
 * by active plan.
 */
package com.velnovel.android.da.service.engine.screentime;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class UsageSnapshot 
{
	AppVersion appVersion;
	Map<PlanConfig, Long> planTimes; //Plan, Time in milis
	/**
	 * This always equals the sum of the planTimes values, because both grow by the same amount in
	 * each sample.
	 */
	long foregroundTime; //in milis
	WifiNetwork wifiNetwork;
	MobileNetwork mobileNetwork;
	RatEnum rat;
	Location location;
	Date firstSeen;
	Date lastSeen;
	int timeZoneOffset;
	ScreenSession screenSession;
	
	public UsageSnapshot() {
		planTimes = new HashMap<PlanConfig, Long>();
	}
	
}
