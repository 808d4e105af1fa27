package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;

import java.util.EnumMap;
import java.util.Map;

/**
 * The state the widgets and the persistent notification draw: one series per plan mode, taken at
 * timestamp, and the network state around it.
 */
public class WidgetData implements Parcelable
{
    private final Map<PlanModeTypeEnum, WidgetSeries> mSeriesMap = new EnumMap<PlanModeTypeEnum, WidgetSeries>(PlanModeTypeEnum.class);
    private long    mTimestamp;
    private boolean mIsMobileDataDisabled;
    private boolean mCurrentlyRoaming;
    private boolean mIsWifiAlignedToPlan;

    public WidgetData()
    {
    }

    private WidgetData(Parcel in)
    {
        mTimestamp = in.readLong();
        mIsMobileDataDisabled = Parcels.readBoolean(in);
        mCurrentlyRoaming = Parcels.readBoolean(in);
        mIsWifiAlignedToPlan = Parcels.readBoolean(in);
        int count = in.readInt();
        for (int i = 0; i < count; i++)
        {
            mSeriesMap.put(PlanModeTypeEnum.CREATOR.createFromParcel(in), WidgetSeries.CREATOR.createFromParcel(in));
        }
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp)
    {
        mTimestamp = timestamp;
    }

    public void setIsMobileDataDisabled(boolean isMobileDataDisabled)
    {
        mIsMobileDataDisabled = isMobileDataDisabled;
    }

    public void setCurrentlyRoaming(boolean currentlyRoaming)
    {
        mCurrentlyRoaming = currentlyRoaming;
    }

    public void setIsWifiAlignedToPlan(boolean isWifiAlignedToPlan)
    {
        mIsWifiAlignedToPlan = isWifiAlignedToPlan;
    }

    public Map<PlanModeTypeEnum, WidgetSeries> getSeriesMap()
    {
        return mSeriesMap;
    }

    /**
     * The series of a plan mode, created empty on first use.
     */
    public WidgetSeries getSeries(PlanModeTypeEnum planModeType)
    {
        WidgetSeries series = mSeriesMap.get(planModeType);
        if (series == null)
        {
            series = new WidgetSeries();
            mSeriesMap.put(planModeType, series);
        }
        return series;
    }

    /**
     * True when a visible series of a configured, limited plan has used more than its limit.
     */
    public boolean getIsInOverage()
    {
        for (WidgetSeries series : mSeriesMap.values())
        {
            IPlanConfig base = series.getBasePlanConfig();
            long limit = series.getUsageLimit();
            if (series.getIsVisible() && base != null && base.getIsConfigured() && limit >= 0 && series.getTotalUsage() > limit)
            {
                return true;
            }
        }
        return false;
    }

    public boolean getHasUnacknowledgedAlerts()
    {
        for (WidgetSeries series : mSeriesMap.values())
        {
            for (ITriggeredAlert alert : series.getTriggeredAlerts())
            {
                if (!alert.getAcknowledged())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return "timestamp=" + mTimestamp + " mobileDataDisabled=" + mIsMobileDataDisabled + " roaming=" + mCurrentlyRoaming
                + " wifiAligned=" + mIsWifiAlignedToPlan + " series=" + mSeriesMap;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(mTimestamp);
        Parcels.writeBoolean(out, mIsMobileDataDisabled);
        Parcels.writeBoolean(out, mCurrentlyRoaming);
        Parcels.writeBoolean(out, mIsWifiAlignedToPlan);
        out.writeInt(mSeriesMap.size());
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : mSeriesMap.entrySet())
        {
            entry.getKey().writeToParcel(out, flags);
            entry.getValue().writeToParcel(out, flags);
        }
    }

    public static final Parcelable.Creator<WidgetData> CREATOR = new Parcelable.Creator<WidgetData>()
    {
        public WidgetData createFromParcel(Parcel in)
        {
            return new WidgetData(in);
        }

        public WidgetData[] newArray(int size)
        {
            return new WidgetData[size];
        }
    };
}
