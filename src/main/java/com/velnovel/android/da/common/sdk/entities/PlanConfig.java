package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IGroup;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * A plan of one subscriber (see BasePlanConfig for the plan rules). Each subscriber has one per
 * plan mode and roaming flag; it is never shared.
 */
@DatabaseTable(tableName = "plan_config")
public class PlanConfig extends BasePlanConfig
{
    public PlanConfig()
    {
    }

    private PlanConfig(Parcel in)
    {
        super(in);
    }

    @Override
    public boolean getIsShared()
    {
        return false;
    }

    @Override
    public IGroup getGroup()
    {
        return null;
    }

    @Override
    public IPlanConfig copy()
    {
        PlanConfig copy = new PlanConfig();
        copy.copyFrom(this);
        return copy;
    }

    public static final Parcelable.Creator<PlanConfig> CREATOR = new Parcelable.Creator<PlanConfig>()
    {
        public PlanConfig createFromParcel(Parcel in)
        {
            return new PlanConfig(in);
        }

        public PlanConfig[] newArray(int size)
        {
            return new PlanConfig[size];
        }
    };
}
