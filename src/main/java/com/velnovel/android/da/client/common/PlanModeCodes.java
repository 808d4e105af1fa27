package com.velnovel.android.da.client.common;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * The order usage series are listed in: Mobile, Roaming, Wi-Fi, each plan before its shared plan.
 */
public final class PlanModeCodes {
    private PlanModeCodes() {
    }

    public static int toPlanModeCode(PlanModeTypeEnum planModeType, boolean shared) {
        return planModeType.ordinal() * 2 + (shared ? 1 : 0);
    }
}
