package com.velnovel.android.da.common.sdk.entities;

/**
 * How the devices of a shared plan group split the group's quota: by share of the plan
 * (Relative) or by fixed byte amounts (Absolute).
 */
public enum SharedPlanQuotaTypeEnum
{
    Relative,
    Absolute
}
