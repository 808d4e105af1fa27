package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;

/**
 * One time an alert rule of a subscriber's plan fired (see BaseTriggeredAlert).
 */
@DatabaseTable(tableName = "triggered_alert")
public class TriggeredAlert extends BaseTriggeredAlert
{
    @DatabaseField(columnName = "alert_rule_id", foreign = true, foreignAutoRefresh = true)
    private AlertRule mAlertRule;

    public TriggeredAlert()
    {
    }

    private TriggeredAlert(Parcel in)
    {
        super(in);
    }

    @Override
    public IAlertRule getAlertRule()
    {
        return mAlertRule;
    }

    /**
     * Takes the rule as IAlertRule; it must be a AlertRule.
     */
    @Override
    public void setAlertRule(IAlertRule value)
    {
        mAlertRule = (AlertRule) value;
    }

    public static final Parcelable.Creator<TriggeredAlert> CREATOR = new Parcelable.Creator<TriggeredAlert>()
    {
        public TriggeredAlert createFromParcel(Parcel in)
        {
            return new TriggeredAlert(in);
        }

        public TriggeredAlert[] newArray(int size)
        {
            return new TriggeredAlert[size];
        }
    };
}
