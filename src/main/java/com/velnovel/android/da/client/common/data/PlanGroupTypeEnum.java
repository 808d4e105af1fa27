package com.velnovel.android.da.client.common.data;

/**
 * How a mobile plan is set up: for this device alone, as a new shared plan, or by joining one.
 */
public enum PlanGroupTypeEnum {
    Individual,
    CreateShared,
    JoinShared
}
