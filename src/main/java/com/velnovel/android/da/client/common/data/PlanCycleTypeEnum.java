package com.velnovel.android.da.client.common.data;

/**
 * The plan cycles offered in set-up: daily, a recurring n-day period (Daily30), weekly, monthly,
 * and a prepaid (non-recurring) n-day plan.
 */
public enum PlanCycleTypeEnum {
    Daily,
    Daily30,
    Weekly,
    Monthly,
    PrePaid
}
