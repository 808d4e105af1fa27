package com.velnovel.android.da.common.util;

/**
 * Which edge of a billing period a date is clamped to. EndBoundary is exclusive: it is the start
 * of the following period.
 */
public enum BillingPeriodBoundary {
    StartBoundary,
    EndBoundary
}
