package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

/**
 * An alert rule of a subscriber's plan (see BaseAlertRule).
 */
@DatabaseTable(tableName = "alert_rule")
public class AlertRule extends BaseAlertRule
{
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoRefresh = true)
    private PlanConfig mPlanConfig;

    public AlertRule()
    {
    }

    private AlertRule(Parcel in)
    {
        super(in);
    }

    @Override
    public IPlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    /**
     * Takes the plan as IPlanConfig; it must be a PlanConfig.
     */
    @Override
    public void setPlanConfig(IPlanConfig value)
    {
        mPlanConfig = (PlanConfig) value;
    }

    public static final Parcelable.Creator<AlertRule> CREATOR = new Parcelable.Creator<AlertRule>()
    {
        public AlertRule createFromParcel(Parcel in)
        {
            return new AlertRule(in);
        }

        public AlertRule[] newArray(int size)
        {
            return new AlertRule[size];
        }
    };
}
