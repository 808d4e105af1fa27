package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;

import java.util.Date;

/**
 * The triggered-alert fields shared by TriggeredAlert and SharedPlanTriggeredAlert, stored
 * through ORMLite by both. The description carries the figure the alert reports (for example the
 * forecast usage in bytes).
 */
public abstract class BaseTriggeredAlert implements ITriggeredAlert, Parcelable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int     mId;
    @DatabaseField(columnName = "acknowledged")
    private boolean mAcknowledged;
    @DatabaseField(columnName = "trigger_timestamp", dataType = DataType.DATE_LONG)
    private Date    mTriggerTimestamp;
    @DatabaseField(columnName = "timestamp_offset")
    private int     mTimestampOffset;
    @DatabaseField(columnName = "description")
    private String  mDescription;

    protected BaseTriggeredAlert()
    {
    }

    protected BaseTriggeredAlert(Parcel in)
    {
        mId = in.readInt();
        mAcknowledged = Parcels.readBoolean(in);
        mTriggerTimestamp = Parcels.readDate(in);
        mTimestampOffset = in.readInt();
        mDescription = in.readString();
        // The subclass' rule field has no initializer, so this survives its construction.
        setAlertRule((IAlertRule) in.readParcelable(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Same order as the Parcel constructor.
        out.writeInt(mId);
        Parcels.writeBoolean(out, mAcknowledged);
        Parcels.writeDate(out, mTriggerTimestamp);
        out.writeInt(mTimestampOffset);
        out.writeString(mDescription);
        out.writeParcelable((Parcelable) getAlertRule(), flags);
    }

    /**
     * The same stored alert, however often it was loaded (the notification manager compares the
     * alerts it reloads with the ones it has shown).
     */
    @Override
    public boolean equals(Object other)
    {
        return (other != null) && (other.getClass() == getClass()) && (((BaseTriggeredAlert) other).mId == mId);
    }

    @Override
    public int hashCode()
    {
        return mId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int getId()
    {
        return mId;
    }

    @Override
    public void setId(int value)
    {
        mId = value;
    }

    @Override
    public boolean getAcknowledged()
    {
        return mAcknowledged;
    }

    @Override
    public void setAcknowledged(boolean value)
    {
        mAcknowledged = value;
    }

    @Override
    public Date getTriggerTimestamp()
    {
        return mTriggerTimestamp;
    }

    @Override
    public void setTriggerTimestamp(Date value)
    {
        mTriggerTimestamp = value;
    }

    @Override
    public int getTimestampOffset()
    {
        return mTimestampOffset;
    }

    @Override
    public void setTimestampOffset(int value)
    {
        mTimestampOffset = value;
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public void setDescription(String value)
    {
        mDescription = value;
    }
}
