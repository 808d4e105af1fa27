package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * One app's usage in one interval, as the engine returned it. Usage fetched through the binder
 * carries no location, so getLocation is null. Stats sort by usage, smallest first.
 */
public class UsageStat implements IUsageStat {
    private final String name;
    private final App app;
    private final Date date;
    private final long usage;
    private long startTicks;
    private long stopTicks;
    private final Map<PlanModeTypeEnum, Long> planModeValues = new EnumMap<>(PlanModeTypeEnum.class);

    public UsageStat(Usage usage) {
        this.app = (usage.getAppVersion() == null) ? null : usage.getAppVersion().getApp();
        this.name = (usage.getAppVersion() == null) ? null : usage.getAppVersion().getLocalizedDisplayName();
        this.date = usage.getUsageTimestamp();
        this.usage = usage.getTotalUsage();
        this.startTicks = (date == null) ? 0L : date.getTime();
        this.stopTicks = startTicks;
    }

    protected UsageStat(Parcel in) {
        name = in.readString();
        app = in.readParcelable(App.class.getClassLoader());
        long time = in.readLong();
        date = (time < 0) ? null : new Date(time);
        usage = in.readLong();
        startTicks = in.readLong();
        stopTicks = in.readLong();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            planModeValues.put(PlanModeTypeEnum.values()[in.readInt()], in.readLong());
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public App getApp() {
        return app;
    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setStartTicks(long startTicks) {
        this.startTicks = startTicks;
    }

    @Override
    public long getStartTicks() {
        return startTicks;
    }

    @Override
    public void setStopTicks(long stopTicks) {
        this.stopTicks = stopTicks;
    }

    @Override
    public long getStopTicks() {
        return stopTicks;
    }

    /** The part of the usage counted against the plan mode; 0 when none was set. */
    @Override
    public long getPlanModeValue(PlanModeTypeEnum planMode) {
        Long value = planModeValues.get(planMode);
        return (value == null) ? 0L : value;
    }

    @Override
    public void setPlanModeValue(PlanModeTypeEnum planModeType, long planModeValue) {
        planModeValues.put(planModeType, planModeValue);
    }

    /** Bytes received and sent. */
    @Override
    public double getUsage() {
        return usage;
    }

    @Override
    public int compareTo(IUsageStat other) {
        return Double.compare(getUsage(), other.getUsage());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeParcelable(app, flags);
        out.writeLong((date == null) ? -1L : date.getTime());
        out.writeLong(usage);
        out.writeLong(startTicks);
        out.writeLong(stopTicks);
        out.writeInt(planModeValues.size());
        for (Map.Entry<PlanModeTypeEnum, Long> entry : planModeValues.entrySet()) {
            out.writeInt(entry.getKey().ordinal());
            out.writeLong(entry.getValue());
        }
    }

    public static final Parcelable.Creator<UsageStat> CREATOR = new Parcelable.Creator<UsageStat>() {
        @Override
        public UsageStat createFromParcel(Parcel in) {
            return new UsageStat(in);
        }

        @Override
        public UsageStat[] newArray(int size) {
            return new UsageStat[size];
        }
    };
}
