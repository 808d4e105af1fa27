package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of plan: home mobile data, mobile data while roaming, or Wi-Fi.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum PlanModeTypeEnum implements Parcelable
{
    Mobile,
    Roaming,
    Wifi;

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

    public static final Parcelable.Creator<PlanModeTypeEnum> CREATOR = new Parcelable.Creator<PlanModeTypeEnum>()
    {
        public PlanModeTypeEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public PlanModeTypeEnum[] newArray(int size)
        {
            return new PlanModeTypeEnum[size];
        }
    };
}
