package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unit of a plan period or of a usage interval.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum IntervalTypeEnum implements Parcelable
{
    Hourly,
    Daily,
    Weekly,
    Monthly,
    Unknown;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<IntervalTypeEnum> CREATOR = new Parcelable.Creator<IntervalTypeEnum>()
    {
        public IntervalTypeEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public IntervalTypeEnum[] newArray(int size)
        {
            return new IntervalTypeEnum[size];
        }
    };
}
