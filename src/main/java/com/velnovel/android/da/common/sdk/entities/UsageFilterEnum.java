package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which usage a fetch counts; both filters leave zero-rated usage out. The per-app
 * fetches of the summary use NonZeroRatedWithUsagePermission.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum UsageFilterEnum implements Parcelable
{
    NonZeroRatedOnly,
    NonZeroRatedWithUsagePermission;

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

    public static final Parcelable.Creator<UsageFilterEnum> CREATOR = new Parcelable.Creator<UsageFilterEnum>()
    {
        public UsageFilterEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public UsageFilterEnum[] newArray(int size)
        {
            return new UsageFilterEnum[size];
        }
    };
}
