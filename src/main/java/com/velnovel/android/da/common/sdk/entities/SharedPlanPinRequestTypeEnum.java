package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a group pin update asks for: a new pin, or the expiry of the current one.
 * Crosses binders and Bundles as its ordinal, so the declaration order is part of the wire
 * format.
 */
public enum SharedPlanPinRequestTypeEnum implements Parcelable
{
    Renew,
    Expire;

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

    public static final Parcelable.Creator<SharedPlanPinRequestTypeEnum> CREATOR = new Parcelable.Creator<SharedPlanPinRequestTypeEnum>()
    {
        public SharedPlanPinRequestTypeEnum createFromParcel(Parcel in)
        {
            return values()[in.readInt()];
        }

        public SharedPlanPinRequestTypeEnum[] newArray(int size)
        {
            return new SharedPlanPinRequestTypeEnum[size];
        }
    };
}
