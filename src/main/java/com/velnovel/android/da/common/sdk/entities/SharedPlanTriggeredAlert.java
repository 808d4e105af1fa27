package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;

/**
 * One time an alert rule of a shared plan fired (see BaseTriggeredAlert).
 */
@DatabaseTable(tableName = "shared_plan_triggered_alert")
public class SharedPlanTriggeredAlert extends BaseTriggeredAlert
{
    @DatabaseField(columnName = "alert_rule_id", foreign = true, foreignAutoRefresh = true)
    private SharedPlanAlertRule mAlertRule;

    public SharedPlanTriggeredAlert()
    {
    }

    private SharedPlanTriggeredAlert(Parcel in)
    {
        super(in);
    }

    @Override
    public IAlertRule getAlertRule()
    {
        return mAlertRule;
    }

    /**
     * Takes the rule as IAlertRule; it must be a SharedPlanAlertRule.
     */
    @Override
    public void setAlertRule(IAlertRule value)
    {
        mAlertRule = (SharedPlanAlertRule) value;
    }

    public static final Parcelable.Creator<SharedPlanTriggeredAlert> CREATOR = new Parcelable.Creator<SharedPlanTriggeredAlert>()
    {
        public SharedPlanTriggeredAlert createFromParcel(Parcel in)
        {
            return new SharedPlanTriggeredAlert(in);
        }

        public SharedPlanTriggeredAlert[] newArray(int size)
        {
            return new SharedPlanTriggeredAlert[size];
        }
    };
}
