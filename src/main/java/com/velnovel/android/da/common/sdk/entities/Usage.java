package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Usage of one app in one network context from usageTimestamp on: bytes in and out for the Data
 * category, foreground time in the ingress field for FaceTime. The collectors keep one row per
 * app and snapshot and add to it; the last add of each direction is kept as the delta.
 *
 * Across a binder only the app, time, amounts, category, radio technology and flags travel; the
 * plan, networks, location and screen session stay in the engine.
 */
@DatabaseTable(tableName = "usage")
public class Usage implements Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int               mId;
    @DatabaseField(columnName = "app_version_id", foreign = true, foreignAutoRefresh = true)
    private AppVersion        mAppVersion;
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoRefresh = true)
    private PlanConfig        mPlanConfig;
    @DatabaseField(columnName = "mobile_network_id", foreign = true)
    private MobileNetwork     mMobileNetwork;
    @DatabaseField(columnName = "wifi_network_id", foreign = true)
    private WifiNetwork       mWifiNetwork;
    @DatabaseField(columnName = "location_id", foreign = true)
    private Location          mLocation;
    @DatabaseField(columnName = "screen_session_id", foreign = true)
    private ScreenSession     mScreenSession;
    @DatabaseField(columnName = "usage_timestamp", dataType = DataType.DATE_LONG)
    private Date              mUsageTimestamp;
    @DatabaseField(columnName = "time_zone_offset")
    private int               mTimeZoneOffset;
    @DatabaseField(columnName = "ingress_usage")
    private long              mIngressUsage;
    @DatabaseField(columnName = "egress_usage")
    private long              mEgressUsage;
    @DatabaseField(columnName = "usage_category")
    private UsageCategoryEnum mUsageCategory;
    @DatabaseField(columnName = "radio_access_technology")
    private RatEnum           mRadioAccessTechnology;
    @DatabaseField(columnName = "flags")
    private byte              mFlags;

    private long              mIngressDelta;
    private long              mEgressDelta;

    public Usage()
    {
    }

    private Usage(Parcel in)
    {
        mId = in.readInt();
        mAppVersion = in.readParcelable(AppVersion.class.getClassLoader());
        mUsageTimestamp = Parcels.readDate(in);
        mTimeZoneOffset = in.readInt();
        mIngressUsage = in.readLong();
        mEgressUsage = in.readLong();
        mUsageCategory = Parcels.readEnum(in, UsageCategoryEnum.class);
        mRadioAccessTechnology = Parcels.readEnum(in, RatEnum.class);
        mFlags = in.readByte();
    }

    public int getId()
    {
        return mId;
    }

    public AppVersion getAppVersion()
    {
        return mAppVersion;
    }

    public void setAppVersion(AppVersion appVersion)
    {
        mAppVersion = appVersion;
    }

    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    public void setPlanConfig(PlanConfig planConfig)
    {
        mPlanConfig = planConfig;
    }

    public void setMobileNetwork(MobileNetwork mobileNetwork)
    {
        mMobileNetwork = mobileNetwork;
    }

    public void setWifiNetwork(WifiNetwork wifiNetwork)
    {
        mWifiNetwork = wifiNetwork;
    }

    public void setLocation(Location location)
    {
        mLocation = location;
    }

    public ScreenSession getScreenSession()
    {
        return mScreenSession;
    }

    public void setScreenSession(ScreenSession screenSession)
    {
        mScreenSession = screenSession;
    }

    public Date getUsageTimestamp()
    {
        return mUsageTimestamp;
    }

    public void setUsageTimestamp(Date usageTimestamp)
    {
        mUsageTimestamp = usageTimestamp;
    }

    public void setTimeZoneOffset(int timeZoneOffset)
    {
        mTimeZoneOffset = timeZoneOffset;
    }

    public long getIngressUsage()
    {
        return mIngressUsage;
    }

    public void setIngressUsage(long ingressUsage)
    {
        mIngressUsage = ingressUsage;
    }

    public long getEgressUsage()
    {
        return mEgressUsage;
    }

    public void setEgressUsage(long egressUsage)
    {
        mEgressUsage = egressUsage;
    }

    public void addIngressUsage(long delta)
    {
        mIngressUsage += delta;
        mIngressDelta = delta;
    }

    public void addEgressUsage(long delta)
    {
        mEgressUsage += delta;
        mEgressDelta = delta;
    }

    /**
     * What the last addIngressUsage and addEgressUsage added.
     */
    public long getTotalDeltaUsage()
    {
        return mIngressDelta + mEgressDelta;
    }

    public long getTotalUsage()
    {
        return mIngressUsage + mEgressUsage;
    }

    public UsageCategoryEnum getUsageCategory()
    {
        return mUsageCategory;
    }

    public void setUsageCategory(UsageCategoryEnum usageCategory)
    {
        mUsageCategory = usageCategory;
    }

    public void setRadioAccessTechnology(RatEnum radioAccessTechnology)
    {
        mRadioAccessTechnology = radioAccessTechnology;
    }

    public void setFlags(byte flags)
    {
        mFlags = flags;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mId);
        out.writeParcelable(mAppVersion, flags);
        Parcels.writeDate(out, mUsageTimestamp);
        out.writeInt(mTimeZoneOffset);
        out.writeLong(mIngressUsage);
        out.writeLong(mEgressUsage);
        Parcels.writeEnum(out, mUsageCategory);
        Parcels.writeEnum(out, mRadioAccessTechnology);
        out.writeByte(mFlags);
    }

    public static final Parcelable.Creator<Usage> CREATOR = new Parcelable.Creator<Usage>()
    {
        public Usage createFromParcel(Parcel in)
        {
            return new Usage(in);
        }

        public Usage[] newArray(int size)
        {
            return new Usage[size];
        }
    };
}
