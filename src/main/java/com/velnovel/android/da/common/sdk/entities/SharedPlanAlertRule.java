package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * An alert rule of a shared plan group's plan (see BaseAlertRule).
 */
@DatabaseTable(tableName = "shared_plan_alert_rule")
public class SharedPlanAlertRule extends BaseAlertRule
{
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoRefresh = true)
    private SharedPlanPlanConfig mPlanConfig;

    public SharedPlanAlertRule()
    {
    }

    private SharedPlanAlertRule(Parcel in)
    {
        super(in);
    }

    @Override
    public IPlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    /**
     * Takes the plan as IPlanConfig; it must be a SharedPlanPlanConfig.
     */
    @Override
    public void setPlanConfig(IPlanConfig value)
    {
        mPlanConfig = (SharedPlanPlanConfig) value;
    }

    public static final Parcelable.Creator<SharedPlanAlertRule> CREATOR = new Parcelable.Creator<SharedPlanAlertRule>()
    {
        public SharedPlanAlertRule createFromParcel(Parcel in)
        {
            return new SharedPlanAlertRule(in);
        }

        public SharedPlanAlertRule[] newArray(int size)
        {
            return new SharedPlanAlertRule[size];
        }
    };
}
