package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.util.BillingPeriodBoundary;
import com.velnovel.android.da.common.util.PlanPeriodHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One plan's summary at a reference date (seriesDate): the usage of the period containing it,
 * today's usage, past averaging windows for the forecast (historyPeriods[i] ms with
 * historyUsages[i] bytes), each shared-plan device's usage and the recently used apps.
 */
public class SummarySeries extends UsageSeries {
    /** What the forecast rests on: nothing yet, or the averaging windows in the history. */
    public enum ForecastType {
        None,
        History
    }

    public long dailyUsage;
    public List<Long> historyPeriods = new ArrayList<>();
    public List<Long> historyUsages = new ArrayList<>();
    public Map<SharedPlanDevice, Long> deviceUsage = new HashMap<>();
    public List<Usage> recentApps = new ArrayList<>();
    public Date earliestUsageDate;
    public Date seriesDate;
    private long periodUsage;

    public SummarySeries(IPlanConfig planConfig, Date referenceDate) {
        super(planConfig);
        seriesDate = referenceDate;
    }

    protected SummarySeries(Parcel in) {
        super(in);
        dailyUsage = in.readLong();
        periodUsage = in.readLong();
        in.readList(historyPeriods, Long.class.getClassLoader());
        in.readList(historyUsages, Long.class.getClassLoader());
        int devices = in.readInt();
        for (int i = 0; i < devices; i++) {
            SharedPlanDevice device = in.readParcelable(SharedPlanDevice.class.getClassLoader());
            deviceUsage.put(device, in.readLong());
        }
        in.readTypedList(recentApps, Usage.CREATOR);
        earliestUsageDate = readDate(in);
        seriesDate = readDate(in);
    }

    /** Adds tracked usage of the period containing seriesDate. */
    public void addUsage(long usage) {
        periodUsage += usage;
    }

    /** The period's usage: what was tracked plus what the user entered as already used. */
    public long getCycleUsage() {
        return periodUsage + getPlanConfig().getPlanAdjustmentValueAtTime(seriesDate);
    }

    public long getTimeRemainingInPlanPeriod() {
        return PlanPeriodHelper.getTimeRemainingInPeriod(getPlanConfig(), seriesDate);
    }

    public ForecastType getForecastType() {
        return historyPeriods.isEmpty() ? ForecastType.None : ForecastType.History;
    }

    public Date getBoundary(BillingPeriodBoundary boundary) {
        return getPlanConfig().clampToPeriodBoundary(seriesDate, boundary);
    }

    /** The part of the current period before usage was first tracked. */
    public MissingData getMissingData() {
        MissingData missingData = new MissingData();
        if (earliestUsageDate != null) {
            missingData.earliestUsageTime = earliestUsageDate.getTime();
        }
        IPlanConfig planConfig = getPlanConfig();
        if (planConfig.getIsConfigured() && planConfig.isActiveAtTime(seriesDate)) {
            missingData.periodStartTime = getBoundary(BillingPeriodBoundary.StartBoundary).getTime();
        }
        return missingData;
    }

    /** The shared-plan devices whose usage is known. */
    public List<SharedPlanDevice> getDevices() {
        return new ArrayList<>(deviceUsage.keySet());
    }

    /**
     * Each device's limit in bytes: its quota, which for a relative quota is a percentage of the
     * plan's limit; -1 where the device or the plan has no limit.
     */
    public Map<SharedPlanDevice, Long> getDeviceLimits() {
        Map<SharedPlanDevice, Long> limits = new HashMap<>();
        IPlanConfig planConfig = getPlanConfig();
        boolean relative = (planConfig instanceof SharedPlanPlanConfig)
                && ((SharedPlanPlanConfig) planConfig).getSharedPlanGroup() != null
                && ((SharedPlanPlanConfig) planConfig).getSharedPlanGroup().getQuotaType() == SharedPlanQuotaTypeEnum.Relative;
        for (SharedPlanDevice device : deviceUsage.keySet()) {
            long quota = device.getQuota();
            long limit;
            if (quota <= 0) {
                limit = -1L;
            } else if (relative) {
                limit = (planConfig.getUsageLimit() == -1L) ? -1L : planConfig.getUsageLimit() * quota / 100L;
            } else {
                limit = quota;
            }
            limits.put(device, limit);
        }
        return limits;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(dailyUsage);
        out.writeLong(periodUsage);
        out.writeList(historyPeriods);
        out.writeList(historyUsages);
        out.writeInt(deviceUsage.size());
        for (Map.Entry<SharedPlanDevice, Long> entry : deviceUsage.entrySet()) {
            out.writeParcelable(entry.getKey(), flags);
            out.writeLong(entry.getValue());
        }
        out.writeTypedList(recentApps);
        writeDate(out, earliestUsageDate);
        writeDate(out, seriesDate);
    }

    private static void writeDate(Parcel out, Date date) {
        out.writeLong((date == null) ? -1L : date.getTime());
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return (time < 0) ? null : new Date(time);
    }

    public static final Parcelable.Creator<SummarySeries> CREATOR = new Parcelable.Creator<SummarySeries>() {
        @Override
        public SummarySeries createFromParcel(Parcel in) {
            return new SummarySeries(in);
        }

        @Override
        public SummarySeries[] newArray(int size) {
            return new SummarySeries[size];
        }
    };
}
