package com.velnovel.android.da.common.sdk.entities;

/**
 * How an alert rule's threshold is read: a byte count (AbsoluteThreshold), or a point in time in
 * epoch milliseconds (Time).
 */
public enum RuleTypeEnum
{
    AbsoluteThreshold,
    Time
}
