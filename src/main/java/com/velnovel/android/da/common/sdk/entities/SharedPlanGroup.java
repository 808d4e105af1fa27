package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IGroup;

import java.io.Serializable;
import java.util.Date;

/**
 * A shared plan group as the server knows it. Other devices join it with its pin until the pin
 * expires.
 */
@DatabaseTable(tableName = "shared_plan_group")
public class SharedPlanGroup implements IGroup, Parcelable, Serializable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int                     mId;
    @DatabaseField(columnName = "mobile_subscriber_id", foreign = true, foreignAutoRefresh = true)
    private MobileSubscriber        mMobileSubscriber;
    @DatabaseField(columnName = "server_group_id")
    private String                  mServerGroupId;
    @DatabaseField(columnName = "group_pin")
    private String                  mGroupPin;
    @DatabaseField(columnName = "pin_expiry_timestamp", dataType = DataType.DATE_LONG)
    private Date                    mPinExpiryTimestamp;
    @DatabaseField(columnName = "hashed_admin_password")
    private String                  mHashedAdminPassword;
    @DatabaseField(columnName = "quota_type")
    private SharedPlanQuotaTypeEnum mQuotaType;

    public SharedPlanGroup()
    {
    }

    private SharedPlanGroup(Parcel in)
    {
        mId = in.readInt();
        mMobileSubscriber = in.readParcelable(MobileSubscriber.class.getClassLoader());
        mServerGroupId = in.readString();
        mGroupPin = in.readString();
        mPinExpiryTimestamp = Parcels.readDate(in);
        mHashedAdminPassword = in.readString();
        mQuotaType = Parcels.readEnum(in, SharedPlanQuotaTypeEnum.class);
    }

    @Override
    public int getId()
    {
        return mId;
    }

    @Override
    public MobileSubscriber getMobileSubscriber()
    {
        return mMobileSubscriber;
    }

    @Override
    public String getServerGroupId()
    {
        return mServerGroupId;
    }

    @Override
    public Date getPinExpiryTimestamp()
    {
        return mPinExpiryTimestamp;
    }

    @Override
    public String getHashedAdminPassword()
    {
        return mHashedAdminPassword;
    }

    @Override
    public String getGroupPin()
    {
        return mGroupPin;
    }

    public SharedPlanQuotaTypeEnum getQuotaType()
    {
        return mQuotaType;
    }

    /**
     * A group without a pin counts as expired; a pin without an expiry time does not expire.
     */
    public boolean getHasPinExpired()
    {
        return mGroupPin == null || (mPinExpiryTimestamp != null && !mPinExpiryTimestamp.after(new Date()));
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
        out.writeParcelable(mMobileSubscriber, flags);
        out.writeString(mServerGroupId);
        out.writeString(mGroupPin);
        Parcels.writeDate(out, mPinExpiryTimestamp);
        out.writeString(mHashedAdminPassword);
        Parcels.writeEnum(out, mQuotaType);
    }

    public static final Parcelable.Creator<SharedPlanGroup> CREATOR = new Parcelable.Creator<SharedPlanGroup>()
    {
        public SharedPlanGroup createFromParcel(Parcel in)
        {
            return new SharedPlanGroup(in);
        }

        public SharedPlanGroup[] newArray(int size)
        {
            return new SharedPlanGroup[size];
        }
    };
}
