package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a shared-plan request, tagged with the request's guid and type, with what the
 * request fetched: a device's usage, or the group's triggered alerts.
 */
public class SharedPlanResponse implements Parcelable
{
    private final String                    mGuid;
    private final SharedPlanRequestTypeEnum mRequestType;
    private long                            mUsage;
    private SharedPlanDevice                mSharedPlanDevice;
    private List<SharedPlanTriggeredAlert>  mTriggeredAlerts = new ArrayList<SharedPlanTriggeredAlert>();

    public SharedPlanResponse(String guid, SharedPlanRequestTypeEnum requestType)
    {
        mGuid = guid;
        mRequestType = requestType;
    }

    private SharedPlanResponse(Parcel in)
    {
        mGuid = in.readString();
        mRequestType = Parcels.readEnum(in, SharedPlanRequestTypeEnum.class);
        mUsage = in.readLong();
        mSharedPlanDevice = in.readParcelable(SharedPlanDevice.class.getClassLoader());
        mTriggeredAlerts = in.createTypedArrayList(SharedPlanTriggeredAlert.CREATOR);
    }

    public String getGuid()
    {
        return mGuid;
    }

    public SharedPlanRequestTypeEnum getRequestType()
    {
        return mRequestType;
    }

    public long getUsage()
    {
        return mUsage;
    }

    public void setUsage(long usage)
    {
        mUsage = usage;
    }

    public SharedPlanDevice getSharedPlanDevice()
    {
        return mSharedPlanDevice;
    }

    public void setSharedPlanDevice(SharedPlanDevice sharedPlanDevice)
    {
        mSharedPlanDevice = sharedPlanDevice;
    }

    public List<SharedPlanTriggeredAlert> getTriggeredAlerts()
    {
        return mTriggeredAlerts;
    }

    public void setTriggeredAlerts(List<SharedPlanTriggeredAlert> triggeredAlerts)
    {
        mTriggeredAlerts = triggeredAlerts;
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
        Parcels.writeEnum(out, mRequestType);
        out.writeLong(mUsage);
        out.writeParcelable(mSharedPlanDevice, flags);
        out.writeTypedList(mTriggeredAlerts);
    }

    public static final Parcelable.Creator<SharedPlanResponse> CREATOR = new Parcelable.Creator<SharedPlanResponse>()
    {
        public SharedPlanResponse createFromParcel(Parcel in)
        {
            return new SharedPlanResponse(in);
        }

        public SharedPlanResponse[] newArray(int size)
        {
            return new SharedPlanResponse[size];
        }
    };
}
