package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer to a usage fetch, tagged with the request's guid. The content type says which part is
 * filled: the total, the usage per app (getUsage, keyed by app id) or the usage per interval
 * (getAppUsage, keyed by interval start in epoch milliseconds, each with the usage per app).
 */
public class UsageResponse implements Parcelable
{
    /**
     * Usage keyed by a long, in the order it was added.
     */
    public static final class UsageMap<V>
    {
        private final Map<Long, V> mUsage = new LinkedHashMap<Long, V>();

        public Map<Long, V> getUsage()
        {
            return mUsage;
        }
    }

    private String                    mGuid;
    private UsageResponseTypeEnum     mContentType = UsageResponseTypeEnum.Empty;
    private UsageFilterEnum           mFilterType;
    private long                      mTotalUsage;
    private SharedPlanDevice          mDevice;
    private final UsageMap<Usage>       mUsage = new UsageMap<Usage>();
    private final UsageMap<List<Usage>> mAppUsage = new UsageMap<List<Usage>>();

    public UsageResponse()
    {
    }

    private UsageResponse(Parcel in)
    {
        mGuid = in.readString();
        mContentType = Parcels.readEnum(in, UsageResponseTypeEnum.class);
        mFilterType = Parcels.readEnum(in, UsageFilterEnum.class);
        mTotalUsage = in.readLong();
        mDevice = in.readParcelable(SharedPlanDevice.class.getClassLoader());
        for (int count = in.readInt(); count > 0; count--)
        {
            mUsage.getUsage().put(in.readLong(), Usage.CREATOR.createFromParcel(in));
        }
        for (int count = in.readInt(); count > 0; count--)
        {
            long key = in.readLong();
            mAppUsage.getUsage().put(key, in.createTypedArrayList(Usage.CREATOR));
        }
    }

    public String getGuid()
    {
        return mGuid;
    }

    public void setGuid(String guid)
    {
        mGuid = guid;
    }

    public UsageResponseTypeEnum getContentType()
    {
        return mContentType;
    }

    public void setContentType(UsageResponseTypeEnum contentType)
    {
        mContentType = contentType;
    }

    public UsageFilterEnum getFilterType()
    {
        return mFilterType;
    }

    public void setFilterType(UsageFilterEnum filterType)
    {
        mFilterType = filterType;
    }

    public long getTotalUsage()
    {
        return mTotalUsage;
    }

    public void setTotalUsage(long totalUsage)
    {
        mTotalUsage = totalUsage;
    }

    public SharedPlanDevice getDevice()
    {
        return mDevice;
    }

    public void setDevice(SharedPlanDevice device)
    {
        mDevice = device;
    }

    public UsageMap<Usage> getUsage()
    {
        return mUsage;
    }

    public UsageMap<List<Usage>> getAppUsage()
    {
        return mAppUsage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mGuid);
        Parcels.writeEnum(out, mContentType);
        Parcels.writeEnum(out, mFilterType);
        out.writeLong(mTotalUsage);
        out.writeParcelable(mDevice, flags);
        out.writeInt(mUsage.getUsage().size());
        for (Map.Entry<Long, Usage> entry : mUsage.getUsage().entrySet())
        {
            out.writeLong(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
        out.writeInt(mAppUsage.getUsage().size());
        for (Map.Entry<Long, List<Usage>> entry : mAppUsage.getUsage().entrySet())
        {
            out.writeLong(entry.getKey());
            out.writeTypedList(entry.getValue());
        }
    }

    public static final Parcelable.Creator<UsageResponse> CREATOR = new Parcelable.Creator<UsageResponse>()
    {
        public UsageResponse createFromParcel(Parcel in)
        {
            return new UsageResponse(in);
        }

        public UsageResponse[] newArray(int size)
        {
            return new UsageResponse[size];
        }
    };
}
