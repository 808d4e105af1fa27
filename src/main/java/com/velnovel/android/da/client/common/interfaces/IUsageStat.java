/*
 * Describes one parcelable, comparable usage record. It carries a name, App, Location and Date,
 * settable start and stop tick counts, a long value stored per PlanModeTypeEnum, and a double
 * usage figure.
 */
package com.velnovel.android.da.client.common.interfaces;

import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

import java.util.Date;

public interface IUsageStat
extends Parcelable, Comparable<IUsageStat>
{
	String getName();
	
	App getApp();
	
	Location getLocation();
	
	Date getDate();
	
	void setStartTicks(long startTicks);
	
	long getStartTicks();
	
	void setStopTicks(long stopTicks);
	
	long getStopTicks();
	
	long getPlanModeValue(PlanModeTypeEnum planMode);
	
	void setPlanModeValue(PlanModeTypeEnum planModeType, long planModeValue);
	
	double getUsage();
}
