package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IGroup;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * The plan of a shared plan group (see BasePlanConfig for the plan rules); its usage limit is the
 * group's quota.
 */
@DatabaseTable(tableName = "shared_plan_config")
public class SharedPlanPlanConfig extends BasePlanConfig
{
    @DatabaseField(columnName = "shared_plan_group_id", foreign = true, foreignAutoRefresh = true)
    private SharedPlanGroup mSharedPlanGroup;

    public SharedPlanPlanConfig()
    {
    }

    private SharedPlanPlanConfig(Parcel in)
    {
        super(in);
        mSharedPlanGroup = in.readParcelable(SharedPlanGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeParcelable(mSharedPlanGroup, flags);
    }

    public SharedPlanGroup getSharedPlanGroup()
    {
        return mSharedPlanGroup;
    }

    @Override
    public boolean getIsShared()
    {
        return true;
    }

    @Override
    public IGroup getGroup()
    {
        return mSharedPlanGroup;
    }

    @Override
    public IPlanConfig copy()
    {
        SharedPlanPlanConfig copy = new SharedPlanPlanConfig();
        copy.copyFrom(this);
        copy.mSharedPlanGroup = mSharedPlanGroup;
        return copy;
    }

    public static final Parcelable.Creator<SharedPlanPlanConfig> CREATOR = new Parcelable.Creator<SharedPlanPlanConfig>()
    {
        public SharedPlanPlanConfig createFromParcel(Parcel in)
        {
            return new SharedPlanPlanConfig(in);
        }

        public SharedPlanPlanConfig[] newArray(int size)
        {
            return new SharedPlanPlanConfig[size];
        }
    };
}
