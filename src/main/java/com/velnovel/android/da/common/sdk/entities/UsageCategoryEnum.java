package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a Usage row measures: Data counts bytes, FaceTime counts foreground (screen) time.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum UsageCategoryEnum implements Parcelable
{
    Data,
    FaceTime;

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

    public static final Parcelable.Creator<UsageCategoryEnum> CREATOR = new Parcelable.Creator<UsageCategoryEnum>()
    {
        public UsageCategoryEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public UsageCategoryEnum[] newArray(int size)
        {
            return new UsageCategoryEnum[size];
        }
    };
}
