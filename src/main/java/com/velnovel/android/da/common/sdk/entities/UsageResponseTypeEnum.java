package com.velnovel.android.da.common.sdk.entities;

/**
 * What a UsageResponse holds: nothing, a total (getTotalUsage), usage per app (getUsage) or
 * usage per interval and app (getAppUsage).
 */
public enum UsageResponseTypeEnum
{
    Empty,
    TotalUsage,
    Usage,
    AppUsage
}
