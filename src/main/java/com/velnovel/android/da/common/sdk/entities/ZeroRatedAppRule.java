package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Marks an app as zero-rated on a plan: its usage does not count towards the plan.
 */
@DatabaseTable(tableName = "zero_rated_app_rule")
public class ZeroRatedAppRule implements Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int        mId;
    @DatabaseField(columnName = "app_id", canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private App        mApp;
    @DatabaseField(columnName = "plan_config_id", canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private PlanConfig mPlanConfig;

    public ZeroRatedAppRule()
    {
    }

    private ZeroRatedAppRule(Parcel in)
    {
        mId = in.readInt();
        mApp = in.readParcelable(App.class.getClassLoader());
        mPlanConfig = in.readParcelable(PlanConfig.class.getClassLoader());
    }

    public App getApp()
    {
        return mApp;
    }

    public void setApp(App app)
    {
        mApp = app;
    }

    public void setPlanConfig(PlanConfig planConfig)
    {
        mPlanConfig = planConfig;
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
        out.writeParcelable(mApp, flags);
        out.writeParcelable(mPlanConfig, flags);
    }

    public static final Parcelable.Creator<ZeroRatedAppRule> CREATOR = new Parcelable.Creator<ZeroRatedAppRule>()
    {
        public ZeroRatedAppRule createFromParcel(Parcel in)
        {
            return new ZeroRatedAppRule(in);
        }

        public ZeroRatedAppRule[] newArray(int size)
        {
            return new ZeroRatedAppRule[size];
        }
    };
}
