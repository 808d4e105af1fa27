package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Objects;

/**
 * A device in a shared plan group, with its share of the group quota (bytes, or a share of the
 * plan for a Relative group). Two devices are equal when their local and server ids are, so a
 * device keeps its place as a map key after crossing a binder.
 */
@DatabaseTable(tableName = "shared_plan_device")
public class SharedPlanDevice implements Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int            mId;
    @DatabaseField(columnName = "server_device_id")
    private String         mServerDeviceId;
    @DatabaseField(columnName = "device_full_name")
    private String         mDeviceFullName;
    @DatabaseField(columnName = "is_admin")
    private boolean        mIsAdmin;
    @DatabaseField(columnName = "quota")
    private long           mQuota;
    @DatabaseField(columnName = "last_update_timestamp", dataType = DataType.DATE_LONG)
    private Date           mLastUpdateTimestamp;
    @DatabaseField(columnName = "shared_plan_user_id", foreign = true, foreignAutoRefresh = true)
    private SharedPlanUser mSharedPlanUser;

    public SharedPlanDevice()
    {
    }

    private SharedPlanDevice(Parcel in)
    {
        mId = in.readInt();
        mServerDeviceId = in.readString();
        mDeviceFullName = in.readString();
        mIsAdmin = Parcels.readBoolean(in);
        mQuota = in.readLong();
        mLastUpdateTimestamp = Parcels.readDate(in);
        mSharedPlanUser = in.readParcelable(SharedPlanUser.class.getClassLoader());
    }

    public int getId()
    {
        return mId;
    }

    public String getServerDeviceId()
    {
        return mServerDeviceId;
    }

    public String getDeviceFullName()
    {
        return mDeviceFullName;
    }

    public boolean getIsAdmin()
    {
        return mIsAdmin;
    }

    public long getQuota()
    {
        return mQuota;
    }

    public void setQuota(long quota)
    {
        mQuota = quota;
    }

    public Date getLastUpdateTimestamp()
    {
        return mLastUpdateTimestamp;
    }

    public SharedPlanUser getSharedPlanUser()
    {
        return mSharedPlanUser;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof SharedPlanDevice) && mId == ((SharedPlanDevice) other).mId
                && Objects.equals(mServerDeviceId, ((SharedPlanDevice) other).mServerDeviceId);
    }

    @Override
    public int hashCode()
    {
        return mId * 31 + (mServerDeviceId == null ? 0 : mServerDeviceId.hashCode());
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
        out.writeString(mServerDeviceId);
        out.writeString(mDeviceFullName);
        Parcels.writeBoolean(out, mIsAdmin);
        out.writeLong(mQuota);
        Parcels.writeDate(out, mLastUpdateTimestamp);
        out.writeParcelable(mSharedPlanUser, flags);
    }

    public static final Parcelable.Creator<SharedPlanDevice> CREATOR = new Parcelable.Creator<SharedPlanDevice>()
    {
        public SharedPlanDevice createFromParcel(Parcel in)
        {
            return new SharedPlanDevice(in);
        }

        public SharedPlanDevice[] newArray(int size)
        {
            return new SharedPlanDevice[size];
        }
    };
}
