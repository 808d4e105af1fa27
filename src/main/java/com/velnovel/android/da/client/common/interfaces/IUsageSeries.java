/*
 * Describes a parcelable, sortable series of IUsageStat entries for one plan mode. Stats are added
 * and read back per UsageFilterEnum, and getTotalUsage reports a long per filter. The series holds
 * a current IPlanConfig, a list of configs and a visibility flag.
 */
package com.velnovel.android.da.client.common.interfaces;

import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.List;

public interface IUsageSeries
extends Parcelable, Comparable<IUsageSeries>
{
	boolean isVisible();
	
	PlanModeTypeEnum getPlanModeType();
	
	void addUsageStat(IUsageStat usageStat, UsageFilterEnum usageFilter);
	
	long getTotalUsage(UsageFilterEnum usageFilter);
	
	List<IUsageStat> getUsageStats(UsageFilterEnum usageFilter);
	
	void setPlanConfig(IPlanConfig planConfig);
	
	IPlanConfig getPlanConfig();
	
	List<IPlanConfig> getPlanConfigs();
	
	void setVisible(boolean visible);
}
