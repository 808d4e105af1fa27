package com.velnovel.android.da.common.util;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;

import java.util.List;

public final class SharedPlanUtils {
    private SharedPlanUtils() {
    }

    /** True when any device has a quota allocated. */
    public static boolean hasQuotas(List<SharedPlanDevice> devices) {
        for (SharedPlanDevice device : devices) {
            if (device.getQuota() > 0) {
                return true;
            }
        }
        return false;
    }

    /** True when the devices' quotas add up to no more than the limit. */
    public static boolean isWithinLimit(List<SharedPlanDevice> devices, long limit) {
        long total = 0;
        for (SharedPlanDevice device : devices) {
            total += device.getQuota();
        }
        return total <= limit;
    }
}
