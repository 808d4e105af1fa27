package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.PlanModeCodes;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A plan's usage stats as fetched for a screen, kept per usage filter. Series sort in
 * PlanModeCodes order; stats are handed out smallest first.
 */
public class UsageSeries implements IUsageSeries {
    private final List<IPlanConfig> planConfigs = new ArrayList<>();
    private final Map<UsageFilterEnum, List<IUsageStat>> stats = new EnumMap<>(UsageFilterEnum.class);
    private boolean visible = true;

    public UsageSeries(IPlanConfig planConfig) {
        planConfigs.add(planConfig);
    }

    protected UsageSeries(Parcel in) {
        visible = in.readByte() != 0;
        int plans = in.readInt();
        for (int i = 0; i < plans; i++) {
            planConfigs.add((IPlanConfig) in.readParcelable(getClass().getClassLoader()));
        }
        int filters = in.readInt();
        for (int i = 0; i < filters; i++) {
            UsageFilterEnum filter = UsageFilterEnum.values()[in.readInt()];
            int count = in.readInt();
            List<IUsageStat> list = new ArrayList<>(count);
            for (int j = 0; j < count; j++) {
                list.add((IUsageStat) in.readParcelable(getClass().getClassLoader()));
            }
            stats.put(filter, list);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public PlanModeTypeEnum getPlanModeType() {
        return getPlanConfig().getPlanModeType();
    }

    @Override
    public void addUsageStat(IUsageStat usageStat, UsageFilterEnum usageFilter) {
        List<IUsageStat> list = stats.get(usageFilter);
        if (list == null) {
            list = new ArrayList<>();
            stats.put(usageFilter, list);
        }
        list.add(usageStat);
    }

    /** Bytes of all stats fetched with the filter. */
    @Override
    public long getTotalUsage(UsageFilterEnum usageFilter) {
        long total = 0L;
        for (IUsageStat stat : getUsageStats(usageFilter)) {
            total += (long) stat.getUsage();
        }
        return total;
    }

    @Override
    public List<IUsageStat> getUsageStats(UsageFilterEnum usageFilter) {
        List<IUsageStat> list = stats.get(usageFilter);
        if (list == null) {
            return Collections.emptyList();
        }
        Collections.sort(list);
        return list;
    }

    /** Makes the plan the series' only plan. */
    @Override
    public void setPlanConfig(IPlanConfig planConfig) {
        planConfigs.clear();
        planConfigs.add(planConfig);
    }

    @Override
    public IPlanConfig getPlanConfig() {
        return planConfigs.get(0);
    }

    @Override
    public List<IPlanConfig> getPlanConfigs() {
        return planConfigs;
    }

    @Override
    public int compareTo(IUsageSeries other) {
        return Integer.compare(PlanModeCodes.toPlanModeCode(getPlanModeType(), getPlanConfig().getIsShared()),
                PlanModeCodes.toPlanModeCode(other.getPlanModeType(), other.getPlanConfig().getIsShared()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (visible ? 1 : 0));
        out.writeInt(planConfigs.size());
        for (IPlanConfig planConfig : planConfigs) {
            out.writeParcelable((Parcelable) planConfig, flags);
        }
        out.writeInt(stats.size());
        for (Map.Entry<UsageFilterEnum, List<IUsageStat>> entry : stats.entrySet()) {
            out.writeInt(entry.getKey().ordinal());
            out.writeInt(entry.getValue().size());
            for (IUsageStat stat : entry.getValue()) {
                out.writeParcelable(stat, flags);
            }
        }
    }

    public static final Parcelable.Creator<UsageSeries> CREATOR = new Parcelable.Creator<UsageSeries>() {
        @Override
        public UsageSeries createFromParcel(Parcel in) {
            return new UsageSeries(in);
        }

        @Override
        public UsageSeries[] newArray(int size) {
            return new UsageSeries[size];
        }
    };
}
