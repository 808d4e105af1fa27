package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A member of a shared plan group; one user may own several devices.
 */
@DatabaseTable(tableName = "shared_plan_user")
public class SharedPlanUser implements Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int             mId;
    @DatabaseField(columnName = "display_name")
    private String          mDisplayName;
    @DatabaseField(columnName = "shared_plan_group_id", foreign = true, foreignAutoRefresh = true)
    private SharedPlanGroup mSharedPlanGroup;

    public SharedPlanUser()
    {
    }

    private SharedPlanUser(Parcel in)
    {
        mId = in.readInt();
        mDisplayName = in.readString();
        mSharedPlanGroup = in.readParcelable(SharedPlanGroup.class.getClassLoader());
    }

    public int getId()
    {
        return mId;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public SharedPlanGroup getSharedPlanGroup()
    {
        return mSharedPlanGroup;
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
        out.writeString(mDisplayName);
        out.writeParcelable(mSharedPlanGroup, flags);
    }

    public static final Parcelable.Creator<SharedPlanUser> CREATOR = new Parcelable.Creator<SharedPlanUser>()
    {
        public SharedPlanUser createFromParcel(Parcel in)
        {
            return new SharedPlanUser(in);
        }

        public SharedPlanUser[] newArray(int size)
        {
            return new SharedPlanUser[size];
        }
    };
}
