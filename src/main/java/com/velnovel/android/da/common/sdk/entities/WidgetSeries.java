package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;

import java.util.ArrayList;
import java.util.List;

/**
 * What a widget or the persistent notification shows for one plan mode: the usage of the mode's
 * plans in their current period against the limit of the first plan added (the base plan), plus
 * the data rolled over into this period.
 */
public class WidgetSeries implements Parcelable
{
    private final List<IPlanConfig>     mPlanConfigs = new ArrayList<IPlanConfig>();
    private List<ITriggeredAlert>       mTriggeredAlerts = new ArrayList<ITriggeredAlert>();
    private boolean                     mIsVisible;
    private long                        mTotalUsage;
    private long                        mRolloverAdjustment;

    public WidgetSeries()
    {
    }

    private WidgetSeries(Parcel in)
    {
        in.readList(mPlanConfigs, WidgetSeries.class.getClassLoader());
        in.readList(mTriggeredAlerts, WidgetSeries.class.getClassLoader());
        mIsVisible = Parcels.readBoolean(in);
        mTotalUsage = in.readLong();
        mRolloverAdjustment = in.readLong();
    }

    public void addPlanConfig(IPlanConfig planConfig)
    {
        mPlanConfigs.add(planConfig);
    }

    public List<IPlanConfig> getPlanConfigs()
    {
        return mPlanConfigs;
    }

    public IPlanConfig getBasePlanConfig()
    {
        return mPlanConfigs.isEmpty() ? null : mPlanConfigs.get(0);
    }

    public boolean getIsVisible()
    {
        return mIsVisible;
    }

    public void setIsVisible(boolean isVisible)
    {
        mIsVisible = isVisible;
    }

    public long getTotalUsage()
    {
        return mTotalUsage;
    }

    public void setTotalUsage(long totalUsage)
    {
        mTotalUsage = totalUsage;
    }

    List<ITriggeredAlert> getTriggeredAlerts()
    {
        return mTriggeredAlerts;
    }

    public void setTriggeredAlerts(List<ITriggeredAlert> triggeredAlerts)
    {
        mTriggeredAlerts = triggeredAlerts;
    }

    public void setRolloverAdjustment(long rolloverAdjustment)
    {
        mRolloverAdjustment = rolloverAdjustment;
    }

    /**
     * The base plan's limit plus the rolled-over data; -1 when the plan is unlimited or there is
     * no plan.
     */
    public long getUsageLimit()
    {
        IPlanConfig base = getBasePlanConfig();
        if (base == null || base.getUsageLimit() < 0)
        {
            return -1;
        }
        return base.getUsageLimit() + mRolloverAdjustment;
    }

    @Override
    public String toString()
    {
        return "visible=" + mIsVisible + " usage=" + mTotalUsage + " limit=" + getUsageLimit();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Both lists hold Parcelable entities, which writeList writes with their class names.
        out.writeList(mPlanConfigs);
        out.writeList(mTriggeredAlerts);
        Parcels.writeBoolean(out, mIsVisible);
        out.writeLong(mTotalUsage);
        out.writeLong(mRolloverAdjustment);
    }

    public static final Parcelable.Creator<WidgetSeries> CREATOR = new Parcelable.Creator<WidgetSeries>()
    {
        public WidgetSeries createFromParcel(Parcel in)
        {
            return new WidgetSeries(in);
        }

        public WidgetSeries[] newArray(int size)
        {
            return new WidgetSeries[size];
        }
    };
}
